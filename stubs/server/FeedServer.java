// Stand-in for the app's outside servers (every http://www.*.example host the code names), on loopback.
// It serves the sample feeds under stubs/ by path, whatever the host, and does the work of the dynamic
// .php calls on its own data, kept in memory for the life of the process.
// Start: java stubs/server/FeedServer.java [port]   (the app reaches it through http.proxyHost/http.proxyPort)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedServer {
	static final Path ROOT = Paths.get(System.getProperty("stubs.root", "stubs"));

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", FeedServer::handle);
		server.start();
		System.out.println("Feed server on 127.0.0.1:" + port + " serving " + ROOT.toAbsolutePath());
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				q.putAll(params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
			}
			String script = path.substring(path.lastIndexOf('/') + 1);
			byte[] body = null;
			String type = "text/xml; charset=utf-8";
			if (script.startsWith("viewimage_") || script.startsWith("images_")) {
				body = image(script, q);
				type = "image/png";
			} else if (script.endsWith(".php")) {
				String xml = Php.call(script, q);
				body = xml == null ? null : xml.getBytes(StandardCharsets.UTF_8);
			} else {
				Path file = ROOT.resolve(path.substring(1)).normalize();
				if (file.startsWith(ROOT) && Files.isRegularFile(file)) {
					body = Files.readAllBytes(file);
					if (!path.endsWith(".xml")) {
						type = "text/html; charset=utf-8";
					}
				}
			}
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + (body == null ? 404 : 200));
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.getResponseHeaders().set("Content-Type", type);
				ex.sendResponseHeaders(200, body.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	static Map<String, String> params(String query) {
		Map<String, String> m = new LinkedHashMap<>();
		if (query == null) {
			return m;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/** The placeholder kept for an image id under stubs/images/<script>/, or an uploaded photo. */
	static byte[] image(String script, Map<String, String> q) throws IOException {
		String name = script.replace(".php", "");
		String id = null;
		for (String key : new String[] {"id", "businessID", "movieID", "storyID"}) {
			if (q.containsKey(key)) {
				id = q.get(key);
				break;
			}
		}
		if (q.containsKey("photoNUM")) {
			id = (id == null ? q.getOrDefault("catID", "") : id) + "_" + q.get("photoNUM");
		}
		byte[] uploaded = Php.uploadedImage(name, id);
		if (uploaded != null) {
			return uploaded;
		}
		Path file = ROOT.resolve("images").resolve(name).resolve(id + ".png");
		return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String feed(String root, String item, List<Map<String, String>> rows) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss><total>" + rows.size() + "</total><" + root + ">");
		for (Map<String, String> row : rows) {
			b.append('<').append(item).append('>');
			for (Map.Entry<String, String> e : row.entrySet()) {
				b.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
			}
			b.append("</").append(item).append('>');
		}
		return b.append("</").append(root).append("></rss>\n").toString();
	}

	/** The dynamic calls, on the server's own data. */
	static class Php {
		static synchronized String call(String script, Map<String, String> q) throws IOException {
			switch (script) {
			default:
				return null;
			}
		}

		static synchronized byte[] uploadedImage(String name, String id) {
			return null;
		}
	}
}
