package dravetro.ext;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dravetro.context.LDICColorHint;

/**
 * The web classes against a loopback server that answers canned texts in each service's format.
 */
class LDIWebTest {
	ServerSocket server;
	String base;
	/** answers by path and query; any other request gets 404 */
	final Map<String, String> answers = new ConcurrentHashMap<>();
	/** each request's path and query, and its Authorization header */
	final List<String> requests = new CopyOnWriteArrayList<>();

	/**
	 * A minimal HTTP/1.1 server on a free loopback port, one request per connection (the module
	 * under test does not read jdk.httpserver, so its server cannot be used here).
	 */
	@BeforeEach
	void start() throws IOException {
		// Port 0 lets the system choose a free port, and binding to loopback keeps the server
		// local.
		server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					// The request line is "GET /path?query HTTP/1.1", so field 1 is the path with
					// its query, the key used in answers.
					String req = in.readLine().split(" ")[1], auth = null, h;
					// Headers are read up to the blank line. Only GETs come in, so there is no
					// body to read.
					while ((h = in.readLine()) != null && !h.isEmpty())
						if (h.toLowerCase().startsWith("authorization:"))
							auth = h.substring(14).trim();
					// A request without the header is recorded with "null" after it.
					requests.add(req + " " + auth);
					String a = answers.get(req);
					byte[] body = (a == null ? "{\"detail\":\"Not found.\"}" : a).getBytes(StandardCharsets.UTF_8);
					OutputStream os = s.getOutputStream();
					// Content-Length and Connection: close let the client read exactly the body
					// and then drop the connection, since this loop serves one request per socket.
					os.write(((a == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Length: " + body.length
							+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
					os.write(body);
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		// As a daemon, the thread cannot keep the JVM alive. The loop ends when stop() closes the
		// socket, which makes accept throw.
		t.setDaemon(true);
		t.start();
		base = "http://127.0.0.1:" + server.getLocalPort();
		// The Rebrickable base ends in a slash and the BrickLink base does not. The expected paths
		// show that neither yields a doubled or a missing slash.
		System.setProperty("ldi.rebrickable.url", base + "/rb/");
		System.setProperty("ldi.rebrickable.key", "k123");
		System.setProperty("ldi.bricklink.url", base + "/bl");
	}

	@AfterEach
	void stop() throws IOException {
		server.close();
		// System properties are JVM-wide, so they are cleared for the tests that follow.
		System.clearProperty("ldi.rebrickable.url");
		System.clearProperty("ldi.rebrickable.key");
		System.clearProperty("ldi.bricklink.url");
	}

	static String hints(List<LDICColorHint> l) {
		StringBuilder b = new StringBuilder();
		for (LDICColorHint h : l)
			b.append(h.source).append(' ').append(h.id).append(' ').append(h.name).append(';');
		return b.toString();
	}

	@Test
	void rebrickableColorsFollowPagesWithKey() throws IOException {
		answers.put("/rb/api/v3/lego/colors/?page_size=1000&page=1", """
			{"count": 3, "next": "https://elsewhere/api/v3/lego/colors/?page=2", "previous": null, "results": [
			 {"id": -1, "name": "[Unknown]", "rgb": "0033B2", "is_trans": false, "external_ids": {}},
			 {"id": 148, "name": "Pearl Dark Gray", "rgb": "575857", "is_trans": false, "external_ids": {
			  "BrickLink": {"ext_ids": [77], "ext_descrs": [["Pearl Dark Gray"]]},
			  "LDraw": {"ext_ids": [148, 87], "ext_descrs": [["Pearl_Dark_Grey"], ["Metallic_Dark_Grey", "x"]]}}}]}""");
		answers.put("/rb/api/v3/lego/colors/?page_size=1000&page=2", """
			{"count":3,"next":null,"previous":"x","results":[{"id":47,"name":"Trans-Clear \\"\\u00e9\\"","rgb":"FCFCFC","is_trans":true,
			"external_ids":{"LDraw":{"ext_ids":[47],"ext_descrs":[["Trans_Clear"]]}}}]}""");
		List<List<LDICColorHint>> res = LDIRebrickable.loadColorMappingFromWeb();
		assertEquals(3, res.size());
		assertEquals("REBRICKABLE -1 [Unknown];", hints(res.get(0)));
		// The BrickLink entry gives no hint. LDraw ids pair with their description lists, and only
		// each list's first name is kept, so "x" is dropped.
		assertEquals("REBRICKABLE 148 Pearl Dark Gray;LDRAW 148 Pearl_Dark_Grey;LDRAW 87 Metallic_Dark_Grey;", hints(res.get(1)));
		assertEquals("REBRICKABLE 47 Trans-Clear \"\u00e9\";LDRAW 47 Trans_Clear;", hints(res.get(2)));
		// pages are asked at the configured base with the key in the header, never at "next"
		assertEquals(List.of("/rb/api/v3/lego/colors/?page_size=1000&page=1 key k123",
				"/rb/api/v3/lego/colors/?page_size=1000&page=2 key k123"), requests);

		// an answer that is no JSON is an IOException, not a runtime error
		answers.put("/rb/api/v3/lego/colors/?page_size=1000&page=1", "<html>busy</html>");
		assertThrows(IOException.class, LDIRebrickable::loadColorMappingFromWeb);
	}

	@Test
	void rebrickableImageUrls() throws IOException {
		answers.put("/rb/api/v3/lego/parts/3001/colors/4/",
				"{\"part_img_url\": \"" + base + "/img/3001.png\", \"elements\": [\"300121\"]}");
		answers.put("/rb/api/v3/lego/parts/3003/colors/14/", "{\"part_img_url\": null, \"elements\": []}");
		// The URL is passed on as given, and the elements are not part of the result.
		assertEquals(List.of(base + "/img/3001.png"), LDIRebrickable.getImagePartURLs("3001", 4));
		// no image, and an unknown part (404), give no URL
		assertEquals(List.of(), LDIRebrickable.getImagePartURLs("3003", 14));
		assertEquals(List.of(), LDIRebrickable.getImagePartURLs("3001", 5));
	}

	@Test
	void rebrickableWithoutKeyOrWithErrorThrows() {
		System.clearProperty("ldi.rebrickable.key");
		IOException e = assertThrows(IOException.class, LDIRebrickable::loadColorMappingFromWeb);
		assertTrue(e.getMessage().contains("ldi.rebrickable.key"));
		assertThrows(IOException.class, () -> LDIRebrickable.getImagePartURLs("3001", 4));
		// Without a key both calls fail before any request is sent.
		assertTrue(requests.isEmpty());

		// a refusing server (here 404 for the list) is an IOException too
		System.setProperty("ldi.rebrickable.key", "k123");
		assertThrows(IOException.class, LDIRebrickable::loadColorMappingFromWeb);
	}

	@Test
	void bricklinkColorList() throws IOException {
		answers.put("/bl/catalogDownload.asp?viewType=3&downloadType=T",
				"Color ID\tColor Name\tRGB\tType\tParts\r\n11\tBlack\t212121\tSolid\t9\r\n86\tLight Bluish Gray\tA0A5A9\tSolid\t5\r\n\r\n");
		// The header line, the extra Parts column and the trailing blank line give no hints.
		assertEquals("BRICKLINK 11 Black;BRICKLINK 86 Light Bluish Gray;", hints(LDIBricklink.loadColorMappingFromWeb()));

		// a page without colour lines (e.g. a login page) is an error, not an empty list
		answers.put("/bl/catalogDownload.asp?viewType=3&downloadType=T", "<html>Please log in</html>");
		assertThrows(IOException.class, LDIBricklink::loadColorMappingFromWeb);
	}
}
