package dravetro.ext;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import dravetro.context.LDICColorHint;
import dravetro.context.LDICColorHintSource;

/**
 * Reads colours and part images from Rebrickable's API v3. The base address comes from the system
 * property ldi.rebrickable.url (default the real service), the API key from ldi.rebrickable.key,
 * which has no default: without it every call throws an IOException.
 */
public class LDIRebrickable {
	private static final String DEFAULT_URL = "https://rebrickable.com";
	// the largest page the API hands out
	private static final int PAGE_SIZE = 1000;

	/**
	 * One inner list per Rebrickable colour: its REBRICKABLE hint (id, name) first, then one LDRAW
	 * hint per LDraw id Rebrickable maps it to, named by the first LDraw description. Pages are
	 * requested until the answer has no "next" page.
	 */
	public static List<List<LDICColorHint>> loadColorMappingFromWeb() throws IOException {
		List<List<LDICColorHint>> res = new ArrayList<>();
		try {
			// Pages start at 1; the loop ends only on a missing "next" or an exception.
			for (int page = 1; ; page++) {
				Map<?, ?> answer = (Map<?, ?>) getJson("/api/v3/lego/colors/?page_size=" + PAGE_SIZE + "&page=" + page);
				for (Object o : (List<?>) answer.get("results")) {
					Map<?, ?> col = (Map<?, ?>) o;
					List<LDICColorHint> hints = new ArrayList<>();
					// Gson reads JSON numbers into an Object as Double, hence Number.intValue().
					hints.add(new LDICColorHint(LDICColorHintSource.REBRICKABLE, ((Number) col.get("id")).intValue(), (String) col.get("name")));
					Map<?, ?> ext = (Map<?, ?>) col.get("external_ids");
					Map<?, ?> ldraw = ext == null ? null : (Map<?, ?>) ext.get("LDraw");
					if (ldraw != null) {
						List<?> ids = (List<?>) ldraw.get("ext_ids");
						List<?> descrs = (List<?>) ldraw.get("ext_descrs");
						// A LDraw entry without ext_ids fails here with a NullPointerException,
						// which becomes the IOException below.
						for (int i = 0; i < ids.size(); i++) {
							// each description is a list of names; a missing one leaves the hint unnamed
							List<?> names = descrs != null && i < descrs.size() ? (List<?>) descrs.get(i) : null;
							String name = names == null || names.isEmpty() ? "" : (String) names.get(0);
							hints.add(new LDICColorHint(LDICColorHintSource.LDRAW, ((Number) ids.get(i)).intValue(), name));
						}
					}
					res.add(hints);
				}
				if (answer.get("next") == null)
					return res;
			}
		} catch (ClassCastException | NullPointerException e) {
			throw new IOException("unexpected Rebrickable colour list: " + e.getMessage());
		}
	}

	/**
	 * The image of the part in the Rebrickable colour, from the part-colour lookup. A part or colour
	 * Rebrickable does not know (HTTP 404), or a combination without image, gives an empty list.
	 */
	public static List<String> getImagePartURLs(String plainName, int rbColId) throws IOException {
		List<String> res = new ArrayList<>();
		Object answer;
		try {
			// The name is URL-encoded, so characters such as '/' or ' ' cannot change the path.
			answer = getJson("/api/v3/lego/parts/" + URLEncoder.encode(plainName, StandardCharsets.UTF_8) + "/colors/" + rbColId + "/");
		} catch (NotFound e) {
			return res;
		}
		// An answer without a string part_img_url, including a null one, gives an empty list.
		if (answer instanceof Map<?, ?> m && m.get("part_img_url") instanceof String url)
			res.add(url);
		return res;
	}

	/**
	 * GETs path below the base address with the key in the Authorization header and parses the
	 * JSON answer.
	 */
	private static Object getJson(String path) throws IOException {
		String key = System.getProperty("ldi.rebrickable.key");
		if (key == null || key.isBlank())
			throw new IOException("no Rebrickable API key: set the Java system property ldi.rebrickable.key");
		String base = System.getProperty("ldi.rebrickable.url", DEFAULT_URL);
		String body = httpGet(base.replaceAll("/+$", "") + path, "key " + key.trim(), "Rebrickable");
		try {
			return new Gson().fromJson(body, Object.class);
		} catch (JsonParseException e) {
			throw new IOException("Rebrickable answer is no valid JSON: " + e.getMessage());
		}
	}

	/**
	 * Thrown by httpGet for HTTP 404, which the lookups take as "not known".
	 */
	static class NotFound extends IOException {
		private static final long serialVersionUID = 1L;

		NotFound(String msg) {
			super(msg);
		}
	}

	/**
	 * GETs url and returns the answer as UTF-8 text; any status but 200 is an IOException naming
	 * the service and status (404 as NotFound). The address is named without its query, so no key
	 * lands in a message.
	 */
	static String httpGet(String url, String authorization, String service) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Timeouts in milliseconds: 10 s to connect, 30 s to read.
		c.setConnectTimeout(10000);
		c.setReadTimeout(30000);
		c.setRequestProperty("Accept", "application/json, text/plain, */*");
		if (authorization != null)
			c.setRequestProperty("Authorization", authorization);
		try {
			// This sends the request; a failure to connect throws IOException here.
			int code = c.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// Everything from the first '?' on is cut off the address.
				String msg = service + " answered HTTP " + code + " for " + url.replaceFirst("\\?.*", "");
				if (code == HttpURLConnection.HTTP_NOT_FOUND)
					throw new NotFound(msg);
				throw new IOException(msg);
			}
			try (InputStream is = c.getInputStream()) {
				return new String(is.readAllBytes(), StandardCharsets.UTF_8);
			}
		} finally {
			// Runs on success, error status and exception alike.
			c.disconnect();
		}
	}
}
