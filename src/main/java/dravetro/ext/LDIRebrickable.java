package dravetro.ext;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
			for (int page = 1; ; page++) {
				Map<?, ?> answer = (Map<?, ?>) getJson("/api/v3/lego/colors/?page_size=" + PAGE_SIZE + "&page=" + page);
				for (Object o : (List<?>) answer.get("results")) {
					Map<?, ?> col = (Map<?, ?>) o;
					List<LDICColorHint> hints = new ArrayList<>();
					hints.add(new LDICColorHint(LDICColorHintSource.REBRICKABLE, ((Number) col.get("id")).intValue(), (String) col.get("name")));
					Map<?, ?> ext = (Map<?, ?>) col.get("external_ids");
					Map<?, ?> ldraw = ext == null ? null : (Map<?, ?>) ext.get("LDraw");
					if (ldraw != null) {
						List<?> ids = (List<?>) ldraw.get("ext_ids");
						List<?> descrs = (List<?>) ldraw.get("ext_descrs");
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
			answer = getJson("/api/v3/lego/parts/" + URLEncoder.encode(plainName, StandardCharsets.UTF_8) + "/colors/" + rbColId + "/");
		} catch (NotFound e) {
			return res;
		}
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
			return new Json(body).parseAll();
		} catch (RuntimeException e) {
			// a cast or index error of the parser: the answer is no JSON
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
		c.setConnectTimeout(10000);
		c.setReadTimeout(30000);
		c.setRequestProperty("Accept", "application/json, text/plain, */*");
		if (authorization != null)
			c.setRequestProperty("Authorization", authorization);
		try {
			int code = c.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				String msg = service + " answered HTTP " + code + " for " + url.replaceFirst("\\?.*", "");
				if (code == HttpURLConnection.HTTP_NOT_FOUND)
					throw new NotFound(msg);
				throw new IOException(msg);
			}
			try (InputStream is = c.getInputStream()) {
				return new String(is.readAllBytes(), StandardCharsets.UTF_8);
			}
		} finally {
			c.disconnect();
		}
	}

	/**
	 * A small JSON reader: objects become maps (in order), arrays lists, numbers Long or Double,
	 * true/false Boolean, null null.
	 */
	private static class Json {
		private final String s;
		private int pos;

		Json(String text) {
			s = text;
		}

		Object parseAll() {
			Object o = value();
			skipWs();
			if (pos != s.length())
				throw new IllegalArgumentException("text after the value at " + pos);
			return o;
		}

		private void skipWs() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
				pos++;
		}

		private void expect(char ch) {
			skipWs();
			if (pos >= s.length() || s.charAt(pos) != ch)
				throw new IllegalArgumentException("'" + ch + "' expected at " + pos);
			pos++;
		}

		private Object value() {
			skipWs();
			if (pos >= s.length())
				throw new IllegalArgumentException("value expected at " + pos);
			char ch = s.charAt(pos);
			if (ch == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				pos++;
				skipWs();
				if (s.charAt(pos) == '}') {
					pos++;
					return m;
				}
				do {
					skipWs();
					String k = string();
					expect(':');
					m.put(k, value());
					skipWs();
				} while (s.charAt(pos++) == ',');
				if (s.charAt(pos - 1) != '}')
					throw new IllegalArgumentException("'}' expected at " + (pos - 1));
				return m;
			}
			if (ch == '[') {
				List<Object> l = new ArrayList<>();
				pos++;
				skipWs();
				if (s.charAt(pos) == ']') {
					pos++;
					return l;
				}
				do {
					l.add(value());
					skipWs();
				} while (s.charAt(pos++) == ',');
				if (s.charAt(pos - 1) != ']')
					throw new IllegalArgumentException("']' expected at " + (pos - 1));
				return l;
			}
			if (ch == '"')
				return string();
			for (String word : new String[] { "true", "false", "null" })
				if (s.startsWith(word, pos)) {
					pos += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			int start = pos;
			while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0)
				pos++;
			String num = s.substring(start, pos);
			if (num.matches("-?\\d+"))
				return Long.valueOf(num);
			return Double.valueOf(num);
		}

		private String string() {
			if (s.charAt(pos) != '"')
				throw new IllegalArgumentException("string expected at " + pos);
			StringBuilder b = new StringBuilder();
			for (pos++; s.charAt(pos) != '"'; pos++) {
				char ch = s.charAt(pos);
				if (ch != '\\') {
					b.append(ch);
					continue;
				}
				ch = s.charAt(++pos);
				switch (ch) {
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'n': b.append('\n'); break;
					case 'r': b.append('\r'); break;
					case 't': b.append('\t'); break;
					case 'u':
						b.append((char) Integer.parseInt(s.substring(pos + 1, pos + 5), 16));
						pos += 4;
						break;
					default: b.append(ch);
				}
			}
			pos++;
			return b.toString();
		}
	}
}
