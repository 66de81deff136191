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
import java.util.Base64;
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
		Php.seed();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", FeedServer::handle);
		// A slow issue download must not hold up the other calls.
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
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
				type = body != null && body.length > 0 && body[0] == (byte) 0xFF ? "image/jpeg" : "image/png";
			} else if (script.endsWith(".php")) {
				String xml = Php.call(script, q);
				body = xml == null ? null : xml.getBytes(StandardCharsets.UTF_8);
				if (xml != null && xml.startsWith("<html")) {
					type = "text/html; charset=utf-8";
				}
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
					if (path.contains("_digitalpub_1_issue_")) {
						// An issue arrives a page at a time, 1.5 s apart, as a large download does.
						String[] pages = new String(body, StandardCharsets.UTF_8).split("(?<=</page>)(?=\\s*<page>)");
						for (int i = 0; i < pages.length; i++) {
							Thread.sleep(i == 0 ? 0 : 1500);
							out.write(pages[i].getBytes(StandardCharsets.UTF_8));
							out.flush();
						}
					} else {
						out.write(body);
					}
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

	/** The records <item> of a sample feed file, each as its leaf child elements (the first of each name). */
	static List<Map<String, String>> records(String file, String item) throws IOException {
		List<Map<String, String>> rows = new ArrayList<>();
		for (String block : blocks(file, item)) {
			Map<String, String> row = new LinkedHashMap<>();
			Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(block);
			while (m.find()) {
				row.putIfAbsent(m.group(1), m.group(2));
			}
			rows.add(row);
		}
		return rows;
	}

	/** The <item> elements of a sample feed file, as written. */
	static List<String> blocks(String file, String item) throws IOException {
		List<String> list = new ArrayList<>();
		Path p = ROOT.resolve("apps/2.0/xml").resolve(file);
		if (Files.isRegularFile(p)) {
			Matcher m = Pattern.compile("(?s)<" + item + ">.*?</" + item + ">").matcher(Files.readString(p));
			while (m.find()) {
				list.add(m.group());
			}
		}
		return list;
	}

	/** A row from name, value pairs. */
	static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** The answer of a call that does something: <rss><status>..</status> and any name, value pairs. */
	static String answer(String status, String... kv) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss><status>" + status + "</status>");
		for (int i = 0; i < kv.length; i += 2) {
			b.append('<').append(kv[i]).append('>').append(esc(kv[i + 1])).append("</").append(kv[i]).append('>');
		}
		return b.append("</rss>\n").toString();
	}

	/** The dynamic calls, on the server's own data. */
	static class Php {
		static final Map<String, List<Map<String, String>>> data = new HashMap<>();
		static final List<Map<String, String>> accounts = list("account");
		static final List<Map<String, String>> albums = list("album");
		static final List<Map<String, String>> photos = list("photo");
		static final List<Map<String, String>> entries = list("entry");
		static final List<Map<String, String>> comments = list("comment");
		static final List<Map<String, String>> answers = list("answer");
		static final Map<String, byte[]> uploads = new HashMap<>();

		static List<Map<String, String>> list(String kind) {
			return data.computeIfAbsent(kind, k -> new ArrayList<>());
		}

		/** Loads stubs/server/seed.txt: per line a kind (account, album, photo, entry) and tab-separated name=value fields. */
		static void seed() throws IOException {
			for (String line : Files.readAllLines(ROOT.resolve("server/seed.txt"))) {
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t");
				Map<String, String> r = new LinkedHashMap<>();
				for (int i = 1; i < f.length; i++) {
					r.put(f[i].substring(0, f[i].indexOf('=')), f[i].substring(f[i].indexOf('=') + 1));
				}
				list(f[0]).add(r);
			}
		}

		static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
			for (Map<String, String> r : rows) {
				if (r.get(key) != null && r.get(key).equals(value)) {
					return r;
				}
			}
			return null;
		}

		static String nextId(List<Map<String, String>> rows, String key) {
			long max = 0;
			for (Map<String, String> r : rows) {
				max = Math.max(max, Long.parseLong(r.get(key)));
			}
			return String.valueOf(max + 1);
		}

		static String user(Map<String, String> a) {
			return answer("success", "user_id", a.get("user_id"), "login", a.get("email"), "handle", a.get("handle"), "beta_tester", a.get("beta_tester"));
		}

		static synchronized String call(String script, Map<String, String> q) throws IOException {
			String userID = q.containsKey("userID") ? q.get("userID") : q.get("userid");
			Map<String, String> account = find(accounts, "user_id", userID);
			List<Map<String, String>> rows = new ArrayList<>();
			switch (script) {
			case "android_mobile_ad.php":
				// appID, adSlot: a plain house ad for the slot.
				return "<html><body style=\"margin:0;background:#FFE082;text-align:center\">Advertisement " + esc(q.get("adSlot")) + "</body></html>";
			case "login.php": {
				// appID, email, password; or appID, email, fbid, name (a Facebook sign-in: the account of that
				// fbid or email, made on first use, without a password). Answers the user, or status error
				// with error invalid.
				Map<String, String> a = find(accounts, "email", q.get("email"));
				if (q.containsKey("fbid")) {
					Map<String, String> byFb = find(accounts, "fbid", q.get("fbid"));
					a = byFb != null ? byFb : a;
					if (a == null) {
						a = row("user_id", nextId(accounts, "user_id"), "email", q.get("email"), "password", "", "handle", q.get("name"), "beta_tester", "0");
						accounts.add(a);
					}
					a.put("fbid", q.get("fbid"));
				} else if (a == null || a.get("password").isEmpty() || !a.get("password").equals(q.get("password"))) {
					return answer("error", "error", "invalid");
				}
				return user(a);
			}
			case "register.php": {
				// appID, email, password. Answers the new user, or status error with error exists.
				if (find(accounts, "email", q.get("email")) != null) {
					return answer("error", "error", "exists");
				}
				String email = q.get("email");
				Map<String, String> a = row("user_id", nextId(accounts, "user_id"), "email", email, "password", q.get("password"),
						"handle", email.substring(0, email.indexOf('@')), "beta_tester", "0");
				accounts.add(a);
				return user(a);
			}
			case "comment.php":
				// appID, storyID, userID, body: kept pending approval.
				if (account == null) {
					return answer("error");
				}
				comments.add(row("story_id", q.get("storyID"), "user_id", userID, "body", q.get("body"), "status", "Pending"));
				return answer("success");
			case "giveawayentry.php":
				// appID, giveawayID, userID: one entry per user and giveaway.
				if (account == null) {
					return answer("error");
				}
				for (Map<String, String> e : entries) {
					if (e.get("user_id").equals(userID) && e.get("giveaway_id").equals(q.get("giveawayID"))) {
						return answer("success");
					}
				}
				entries.add(row("giveaway_id", q.get("giveawayID"), "user_id", userID));
				return answer("success");
			case "mygiveaways.php":
				// appID, userID: the giveaways the user entered.
				for (Map<String, String> e : entries) {
					if (e.get("user_id").equals(userID)) {
						rows.add(row("giveaway_id", e.get("giveaway_id"), "winner", "0"));
					}
				}
				return feed("my_giveaways", "giveaway", rows);
			case "myphotos.php":
				// appID, userid: the user's photos, any status.
				for (Map<String, String> p : photos) {
					if (p.get("user_id").equals(userID)) {
						rows.add(row("photo_id", p.get("photo_id"), "caption", p.get("caption"), "status", p.get("status"), "type", "photo",
								"category_id", p.get("category_id")));
					}
				}
				return feed("my_photos", "photo", rows);
			case "youshoot_albums.php":
				// appID: the albums, album_count = their Active photos.
				for (Map<String, String> a : albums) {
					Map<String, String> r = new LinkedHashMap<>(a);
					r.put("album_count", String.valueOf(active(a.get("album_id")).size()));
					rows.add(r);
				}
				return feed("albums", "album", rows);
			case "youshoot_upload.php": {
				// appID, userID, albumName, caption, image (base64 JPEG): a new Pending photo in the album of that name.
				Map<String, String> album = find(albums, "album_name", q.get("albumName"));
				if (account == null || album == null || q.get("image") == null) {
					return answer("error");
				}
				String id = nextId(photos, "photo_id");
				photos.add(row("photo_id", id, "user_id", userID, "category_id", album.get("album_id"), "status", "Pending", "caption", q.get("caption")));
				uploads.put(id, Base64.getMimeDecoder().decode(q.get("image")));
				return answer("success", "photo_id", id);
			}
			case "youshoot_update.php": {
				// appID, userID, photoID, caption, status (Active, Inactive or Pending): only the user's own photo.
				Map<String, String> p = find(photos, "photo_id", q.get("photoID"));
				if (p == null || !p.get("user_id").equals(userID)) {
					return answer("error");
				}
				p.put("caption", q.get("caption"));
				p.put("status", q.get("status"));
				return answer("success");
			}
			case "formsubmit.php": {
				// appID, formID, userID (-1 when signed out), and element_<element id>=<value> for each answer.
				// A form with form_login 1 needs a known user. Keeps the answers to that form's elements.
				Map<String, String> form = find(records(q.get("appID") + "_forms.xml", "form"), "form_id", q.get("formID"));
				if (form == null || "1".equals(form.get("form_login")) && account == null) {
					return answer("error");
				}
				Map<String, String> a = row("form_id", q.get("formID"), "user_id", userID);
				for (Map<String, String> e : records(q.get("appID") + "_forms_elements.xml", "element")) {
					String key = "element_" + e.get("element_id");
					if (e.get("form_id").equals(q.get("formID")) && q.containsKey(key)) {
						a.put(key, q.get(key));
					}
				}
				answers.add(a);
				return answer("success");
			}
			case "morestories.php": {
				// appID, channelID, start, cityID: the stories of that city and channel from index start on, 5 at most.
				// The server's stories are the headlines feed's, then the older ones of <app>_older_headlines_<city>_<channel>.xml.
				List<String> items = blocks(q.get("appID") + "_headlines_" + q.get("cityID") + "_" + q.get("channelID") + ".xml", "item");
				items.addAll(blocks(q.get("appID") + "_older_headlines_" + q.get("cityID") + "_" + q.get("channelID") + ".xml", "item"));
				int start = Math.min(Integer.parseInt(q.get("start")), items.size());
				List<String> page = items.subList(start, Math.min(start + 5, items.size()));
				return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss>\n  <total>" + page.size() + "</total>\n  <channel>\n    "
						+ String.join("\n    ", page) + "\n  </channel>\n</rss>\n";
			}
			default:
				return null;
			}
		}

		/** The Active photos of an album, in order. */
		static List<Map<String, String>> active(String albumID) {
			List<Map<String, String>> list = new ArrayList<>();
			for (Map<String, String> p : photos) {
				if (p.get("category_id").equals(albumID) && p.get("status").equals("Active")) {
					list.add(p);
				}
			}
			return list;
		}

		/**
		 * The picture of a stored photo (images_myphotothumbnail/-full by photo id, viewimage_youshoot_photo by
		 * album_index among its Active photos): the upload, or a seeded photo's images/images_myphotofull/<id>.png.
		 * Null for other images.
		 */
		static synchronized byte[] uploadedImage(String name, String id) throws IOException {
			Map<String, String> p = null;
			if (name.startsWith("images_myphoto")) {
				p = find(photos, "photo_id", id);
			} else if (name.equals("viewimage_youshoot_photo")) {
				String[] k = id.split("_");
				List<Map<String, String>> list = active(k[0]);
				int i = Integer.parseInt(k[1]);
				p = i < list.size() ? list.get(i) : null;
			}
			if (p == null) {
				return null;
			}
			byte[] b = uploads.get(p.get("photo_id"));
			Path file = ROOT.resolve("images/images_myphotofull").resolve(p.get("photo_id") + ".png");
			return b != null ? b : Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
		}
	}
}
