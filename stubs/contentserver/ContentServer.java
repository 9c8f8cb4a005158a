/*
 * Stand-in for the content server (the kiosk's back end), for tests and the start tool.
 * What it does: listens on 127.0.0.1 (port 8765 by default) and serves the sample kiosk in
 * stubs/contentserver/data (override with -Dcontentserver.data=<dir>): plain files by path; a
 * request for X.zip where only the folder X exists gets that folder zipped on the fly, its files
 * at the root of the zip. Text files (xml, plist, xsl, json, html) have "@BASE@" replaced by
 * http://127.0.0.1:<port>; in XML, size="@SIZE@" on a tag with id="N" becomes the size of the
 * zip of the folder N beside it. Range requests (resume) and HEAD are honoured.
 * Services: /entitlements (login: usr+pwd, promocode or token, GET or POST form, checked against
 * data/users.properties; answers an XML plist dict code/msg/output/action/metricdata/logout),
 * /logout, the MAS push-preference lists under /devicerequest/ (data/mas/*.json), a push's
 * parameters by its id (data/mas/notificationparameters/<id>.json, else 404), MAS event
 * uploads (/mas/...), UE push registration (/uepush) and metrics (POST /metric from the page of
 * metric.xsl, which then loads /metric#OK). Every service call is recorded: getRequests(pathPrefix).
 * start() is idempotent; if the port is held by an instance of another class loader (an earlier
 * Robolectric sandbox), GET /_stop makes that one stop and this one takes over.
 * What it does not do: no TLS, no authentication beyond the users file, no real payments.
 * Host-side code: plain Java (no android.util.Log), so it also runs from main().
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ContentServer {

	public static final int DEFAULT_PORT = 8765;

	private static final Pattern SIZE_ATTR = Pattern.compile("(<\\w+\\b[^>]*?\\bid=\"([^\"]+)\"[^>]*?\\bsize=\")@SIZE@\"");

	private static final List<Request> mRequests = Collections.synchronizedList(new ArrayList<Request>());

	private static HttpServer mServer;
	private static File mData;
	private static String mBase;

	/** One recorded service call. */
	public static final class Request {
		public final String method;
		public final String path;
		public final String query;
		public final String body;
		public final Map<String, String> params;

		Request(String method, String path, String query, String body, Map<String, String> params) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
			this.params = params;
		}

		@Override
		public String toString() {
			return method + " " + path + (query != null ? "?" + query : "") + " " + body;
		}
	}

	private ContentServer() {
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("Content server at " + getBaseUrl() + " serving " + mData);
	}

	public static void start() throws IOException {
		start(DEFAULT_PORT);
	}

	/** Starts the server once; a second call while it runs does nothing. Port 0 takes a free one. */
	public static synchronized void start(int port) throws IOException {
		if (mServer != null) {
			return;
		}
		mData = new File(System.getProperty("contentserver.data", "stubs/contentserver/data")).getAbsoluteFile();
		if (!mData.isDirectory()) {
			throw new FileNotFoundException("No sample data in " + mData + " (run from the project folder)");
		}
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (BindException e) {
			// Another class loader (an earlier Robolectric sandbox) still serves here: ask it to stop.
			((HttpURLConnection) new URL("http://127.0.0.1:" + port + "/_stop").openConnection()).getResponseCode();
			server = HttpServer.create();
			for (int i = 0; server.getAddress() == null; i++) {
				try {
					server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
				} catch (BindException retry) {
					if (i == 30) throw retry;
					sleep(100);
				}
			}
		}
		server.createContext("/", new Handler());
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ContentServer");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		mBase = "http://127.0.0.1:" + server.getAddress().getPort();
		mServer = server;
	}

	public static synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	/** http://127.0.0.1:port, without a trailing slash. */
	public static String getBaseUrl() {
		return mBase;
	}

	/** Recorded service calls whose path starts with pathPrefix, oldest first. */
	public static List<Request> getRequests(String pathPrefix) {
		List<Request> res = new ArrayList<Request>();
		synchronized (mRequests) {
			for (Request r : mRequests) {
				if (r.path.startsWith(pathPrefix)) {
					res.add(r);
				}
			}
		}
		return res;
	}

	public static void clearRequests() {
		mRequests.clear();
	}

	private static class Handler implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			try {
				String path = ex.getRequestURI().getPath();
				if (path.equals("/_stop")) {
					send(ex, 200, "text/plain", new byte[0]);
					ex.close();
					final HttpServer server = mServer;
					mServer = null;
					if (server != null) {
						new Thread(() -> server.stop(0)).start();
					}
				} else if (path.startsWith("/entitlements") || path.startsWith("/logout") || path.startsWith("/mas/")
						|| path.startsWith("/devicerequest/") || path.startsWith("/rest/")
						|| path.startsWith("/uepush") || path.startsWith("/metric")) {
					service(ex, path, record(ex, path));
				} else {
					serveFile(ex, path);
				}
			} catch (Throwable t) {
				t.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		}
	}

	private static Request record(HttpExchange ex, String path) throws IOException {
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> params = new LinkedHashMap<String, String>();
		parseForm(query, params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(body, params);
		}
		Request req = new Request(ex.getRequestMethod(), path, query, body, params);
		mRequests.add(req);
		return req;
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void service(HttpExchange ex, String path, Request req) throws IOException {
		if (path.startsWith("/entitlements")) {
			sendText(ex, "application/xml", login(req.params));
		} else if (path.startsWith("/logout")) {
			sendText(ex, "application/xml", plist("code", "OK", "msg", "Logout"));
		} else if (path.startsWith("/devicerequest/rest/appprefs/")) {
			// .../appprefs/Android/<secret> lists the surveys; .../<secret>/<survey> is one survey
			int depth = path.substring("/devicerequest/rest/appprefs/".length()).split("/").length;
			serveFile(ex, depth > 2 ? "/mas/notifications.json" : "/mas/surveys.json");
		} else if (path.startsWith("/devicerequest/notificationparameters/")) {
			// a push's parameters by its id; an id without a file gets 404
			serveFile(ex, "/mas/notificationparameters/" + path.substring("/devicerequest/notificationparameters/".length()) + ".json");
		} else if (path.startsWith("/metric")) {
			sendText(ex, "text/html", "<html><body>OK</body></html>");
		} else {
			sendText(ex, "text/plain", "OK");
		}
	}

	/** Answers a login from data/users.properties: user=password|products, promo.CODE=|products, token.T=|products. */
	private static String login(Map<String, String> params) throws IOException {
		Properties users = new Properties();
		try (InputStream in = new FileInputStream(new File(mData, "users.properties"))) {
			users.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
		}
		String user = params.get("usr");
		String entry = null;
		String code = "OK";
		if (params.get("promocode") != null && !params.get("promocode").isEmpty()) {
			entry = users.getProperty("promo." + params.get("promocode"));
			code = "OKPROMO";
			user = params.get("promocode");
		} else if (params.get("token") != null) {
			entry = users.getProperty("token." + params.get("token"));
			user = params.get("token");
		} else if (user != null) {
			entry = users.getProperty(user);
		}
		String[] parts = entry == null ? null : entry.split("\\|", -1);
		if (parts == null || (user.equals(params.get("usr")) && !parts[0].equals(params.get("pwd")))) {
			return plist("code", "KO", "msg", "Usuario o contraseña incorrectos", "action", "0");
		}
		StringBuilder sb = new StringBuilder(head());
		sb.append(entryXml("code", code)).append(entryXml("msg", "Bienvenido " + user)).append(entryXml("action", "0"));
		sb.append("<key>output</key><array>");
		for (String product : parts[1].split(",")) {
			if (!product.isEmpty()) {
				sb.append("<string>").append(esc(product)).append("</string>");
			}
		}
		sb.append("</array><key>metricdata</key><dict>").append(entryXml("user", user)).append("</dict>");
		sb.append("<key>logout</key><dict>").append(entryXml("session", user)).append("</dict>");
		return sb.append("</dict></plist>").toString();
	}

	private static String plist(String... keyValues) {
		StringBuilder sb = new StringBuilder(head());
		for (int i = 0; i < keyValues.length; i += 2) {
			sb.append(entryXml(keyValues[i], keyValues[i + 1]));
		}
		return sb.append("</dict></plist>").toString();
	}

	private static String head() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>";
	}

	private static String entryXml(String key, String value) {
		return "<key>" + esc(key) + "</key><string>" + esc(value) + "</string>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void serveFile(HttpExchange ex, String path) throws IOException {
		File f = new File(mData, path).getCanonicalFile();
		File dir = path.endsWith(".zip") ? new File(f.getPath().substring(0, f.getPath().length() - 4)) : null;
		byte[] data;
		if (!f.getPath().startsWith(mData.getCanonicalPath())) {
			data = null;
		} else if (f.isFile()) {
			data = content(f);
		} else if (dir != null && dir.isDirectory()) {
			data = zip(dir);
		} else {
			data = null;
		}
		if (data == null) {
			send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
		if (m != null && m.matches() && Integer.parseInt(m.group(1)) < data.length) {
			int from = Integer.parseInt(m.group(1));
			int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
			send(ex, 206, type(f.getName()), Arrays.copyOfRange(data, from, to + 1));
		} else {
			send(ex, 200, type(f.getName()), data);
		}
	}

	private static boolean isText(String name) {
		return name.matches(".*\\.(xml|plist|xsl|json|html|txt)$");
	}

	private static String type(String name) {
		if (name.endsWith(".zip")) return "application/zip";
		if (name.endsWith(".pdf")) return "application/pdf";
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".json")) return "application/json";
		if (name.endsWith(".html")) return "text/html; charset=utf-8";
		return isText(name) ? "text/xml; charset=utf-8" : "application/octet-stream";
	}

	/** File bytes; text files get the base URL and the zip sizes filled in. */
	private static byte[] content(File f) throws IOException {
		byte[] raw = Files.readAllBytes(f.toPath());
		if (!isText(f.getName())) {
			return raw;
		}
		String text = new String(raw, StandardCharsets.UTF_8).replace("@BASE@", mBase);
		Matcher m = SIZE_ATTR.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			File dir = new File(f.getParentFile(), m.group(2));
			int size = dir.isDirectory() ? zip(dir).length : 0;
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + size + "\""));
		}
		m.appendTail(sb);
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The folder's files (recursively) at the root of a zip; fixed times, so the size is stable. */
	private static byte[] zip(File dir) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bos)) {
			addToZip(zos, dir, "");
		}
		return bos.toByteArray();
	}

	private static void addToZip(ZipOutputStream zos, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				addToZip(zos, f, prefix + f.getName() + "/");
			} else {
				ZipEntry e = new ZipEntry(prefix + f.getName());
				e.setTime(0L);
				zos.putNextEntry(e);
				zos.write(content(f));
				zos.closeEntry();
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	private static void sendText(HttpExchange ex, String type, String text) throws IOException {
		send(ex, 200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
