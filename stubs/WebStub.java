/*
 * WebStub: a stand-in, on loopback, for the two web services LDInspector asks, which cannot be
 * reached here:
 * - Rebrickable's API v3 under /rb: the colour list GET /rb/api/v3/lego/colors/?page=N&page_size=M
 *   (pages with count/next/previous/results; needs the header "Authorization: key ...") and the
 *   part-colour lookup GET /rb/api/v3/lego/parts/{part}/colors/{colour}/ (404 for an unknown pair),
 *   whose part_img_url points at /rb/media/parts/{image};
 * - BrickLink's catalog colour download under /bl:
 *   GET /bl/catalogDownload.asp?viewType=3&downloadType=T (tab-separated text), and its part images
 *   GET /bl/ItemImage/PN/{BrickLink colour}/{part}.png (404 where parts.tsv has no image).
 * All answers are computed from the data files colors.tsv and parts.tsv and the blank placeholder
 * images beside this file. Start it from the project root with
 *   java stubs/WebStub.java [port [data folder]]      (defaults: 8765, stubs)
 * and run LDInspector with -Dldi.rebrickable.url=http://127.0.0.1:8765/rb -Dldi.rebrickable.key=test
 * -Dldi.bricklink.url=http://127.0.0.1:8765/bl -Dldi.bricklink.img.url=http://127.0.0.1:8765/bl
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WebStub {
	static List<String[]> colors, parts;
	static Path dir;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		dir = Path.of(args.length > 1 ? args[1] : "stubs");
		colors = table("colors.tsv");
		parts = table("parts.tsv");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/rb/", WebStub::rebrickable);
		server.createContext("/bl/", WebStub::bricklink);
		server.start();
		System.out.println("WebStub on http://127.0.0.1:" + port + "/rb (Rebrickable) and /bl (BrickLink), data from " + dir);
	}

	/** rows of a tab-separated data file, without '#' comment lines, padded with "" to 8 columns */
	static List<String[]> table(String name) throws IOException {
		List<String[]> res = new ArrayList<>();
		for (String l : Files.readAllLines(dir.resolve(name)))
			if (!l.isBlank() && !l.startsWith("#")) {
				String[] row = java.util.Arrays.copyOf(l.split("\t", -1), 8);
				java.util.Arrays.setAll(row, i -> row[i] == null ? "" : row[i]);
				res.add(row);
			}
		return res;
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String kv : raw.split("&")) {
				String[] p = kv.split("=", 2);
				q.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
			}
		return q;
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		System.out.println(code + " " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	static void json(HttpExchange ex, int code, String body) throws IOException {
		send(ex, code, "application/json", body.getBytes(StandardCharsets.UTF_8));
	}

	static String str(String s) {
		return s == null || s.isEmpty() ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static final Pattern PART_COLOR = Pattern.compile("/rb/api/v3/lego/parts/([^/]+)/colors/(-?\\d+)/");

	static void rebrickable(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/rb";
		if (path.startsWith("/rb/media/parts/")) {
			Path img = dir.resolve(path.substring(16));
			if (path.indexOf('/', 16) >= 0 || !path.endsWith(".png") || !Files.isRegularFile(img))
				json(ex, 404, "{\"detail\":\"Not found.\"}");
			else
				send(ex, 200, "image/png", Files.readAllBytes(img));
			return;
		}
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		// Any key made of non-blank characters is accepted here, whereas Rebrickable answers 401
		// for a key it does not know.
		if (auth == null || !auth.matches("key \\S+")) {
			json(ex, 401, "{\"detail\":\"Authentication credentials were not provided.\"}");
			return;
		}
		if (path.equals("/rb/api/v3/lego/colors/")) {
			Map<String, String> q = query(ex);
			int page, size;
			try {
				page = Integer.parseInt(q.getOrDefault("page", "1"));
				size = Math.min(1000, Integer.parseInt(q.getOrDefault("page_size", "100")));
			} catch (NumberFormatException e) {
				json(ex, 404, "{\"detail\":\"Invalid page.\"}");
				return;
			}
			int from = (page - 1) * size;
			if (page < 1 || size < 1 || (from >= colors.size() && page > 1)) {
				json(ex, 404, "{\"detail\":\"Invalid page.\"}");
				return;
			}
			int to = Math.min(colors.size(), from + size);
			StringBuilder b = new StringBuilder("{\"count\":" + colors.size() + ",\"next\":");
			b.append(to < colors.size() ? str(base + "/api/v3/lego/colors/?page=" + (page + 1) + "&page_size=" + size) : "null");
			b.append(",\"previous\":").append(page > 1 ? str(base + "/api/v3/lego/colors/?page=" + (page - 1) + "&page_size=" + size) : "null");
			b.append(",\"results\":[");
			for (int i = from; i < to; i++) {
				String[] c = colors.get(i);
				b.append(i > from ? "," : "").append("{\"id\":").append(c[0]).append(",\"name\":").append(str(c[1]));
				b.append(",\"rgb\":").append(str(c[2])).append(",\"is_trans\":").append(c[3]).append(",\"external_ids\":{");
				String sep = "";
				if (!c[6].isEmpty()) {
					b.append("\"BrickLink\":{\"ext_ids\":[").append(c[6]).append("],\"ext_descrs\":[[").append(str(c[7])).append("]]}");
					sep = ",";
				}
				if (!c[4].isEmpty()) {
					String[] names = c[5].split(",");
					b.append(sep).append("\"LDraw\":{\"ext_ids\":[").append(c[4]).append("],\"ext_descrs\":[");
					for (int n = 0; n < names.length; n++)
						b.append(n > 0 ? "," : "").append("[").append(str(names[n])).append("]");
					b.append("]}");
				}
				b.append("}}");
			}
			json(ex, 200, b.append("]}").toString());
			return;
		}
		Matcher m = PART_COLOR.matcher(path);
		if (m.matches()) {
			for (String[] p : parts)
				if (p[0].equals(m.group(1)) && p[1].equals(m.group(2))) {
					String elems = p[3].isEmpty() ? "" : "\"" + p[3].replace(",", "\",\"") + "\"";
					json(ex, 200, "{\"part_img_url\":" + (p[2].isEmpty() ? "null" : str(base + "/media/parts/" + p[2]))
							+ ",\"elements\":[" + elems + "]}");
					return;
				}
		}
		json(ex, 404, "{\"detail\":\"Not found.\"}");
	}

	static final Pattern BL_IMAGE = Pattern.compile("/bl/ItemImage/PN/(\\d+)/([^/]+)\\.png");

	static void bricklink(HttpExchange ex) throws IOException {
		Matcher m = BL_IMAGE.matcher(ex.getRequestURI().getPath());
		if (m.matches())
			for (String[] c : colors)
				if (c[6].equals(m.group(1)))
					for (String[] p : parts)
						if (p[0].equals(m.group(2)) && p[1].equals(c[0]) && !p[2].isEmpty()) {
							send(ex, 200, "image/png", Files.readAllBytes(dir.resolve(p[2])));
							return;
						}
		Map<String, String> q = query(ex);
		if (!ex.getRequestURI().getPath().equals("/bl/catalogDownload.asp") || !"3".equals(q.get("viewType")) || !"T".equals(q.get("downloadType"))) {
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		StringBuilder b = new StringBuilder("Color ID\tColor Name\tRGB\tType\r\n");
		for (String[] c : colors)
			if (!c[6].isEmpty())
				b.append(c[6]).append('\t').append(c[7]).append('\t').append(c[2]).append('\t').append(c[3].equals("true") ? "Transparent" : "Solid").append("\r\n");
		send(ex, 200, "text/plain", b.toString().getBytes(StandardCharsets.UTF_8));
	}
}
