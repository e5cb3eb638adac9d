/*
 * Stand-in for the app's version server (VERSION_CHECK_URL of assets/debug.properties), in the
 * protocol of com.base.version.VersionManager: GET <path>?package=P&versionCode=N&versionName=V
 * is answered with the latest version as UTF-8 "key=value" lines (versionCode, versionName, url,
 * info). The latest version is the one it is given in the request, unless a newer one has been
 * published (publish); that one's APK is served at /update.apk.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VersionServer {
	private static HttpServer server;
	private static final List<String> checks = new ArrayList<String>();
	private static String[] published;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		checks.clear();
		published = null;
		URI base = URI.create(Settings.get("VERSION_CHECK_URL"));
		server = listen(base, exchange -> handle(exchange, base));
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Offers a newer version from now on. */
	public static synchronized void publish(int versionCode, String versionName, String info) {
		published = new String[] { String.valueOf(versionCode), versionName, info };
	}

	/** The query of every version check so far, oldest first. */
	public static synchronized List<String> checks() {
		return new ArrayList<String>(checks);
	}

	private static void handle(HttpExchange exchange, URI base) throws IOException {
		String path = exchange.getRequestURI().getPath();
		boolean check = path.equals(base.getPath());
		String[] latest;
		synchronized (VersionServer.class) {
			if (check) {
				checks.add(exchange.getRequestURI().getRawQuery());
			}
			latest = published;
		}
		if (check) {
			Map<String, String> asked = query(exchange.getRequestURI().getRawQuery());
			if (latest == null) {
				latest = new String[] { asked.get("versionCode"), asked.get("versionName"), "" };
			}
			String answer = "versionCode=" + latest[0] + "\nversionName=" + latest[1] + "\nurl=http://" + base.getHost() + ":"
					+ base.getPort() + "/update.apk\ninfo=" + latest[2] + "\n";
			AdServer.reply(exchange, 200, answer.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
		} else if (path.equals("/update.apk") && latest != null) {
			byte[] apk = new byte[64 * 1024];
			byte[] seed = ("update " + latest[1]).getBytes(StandardCharsets.UTF_8);
			for (int i = 0; i < apk.length; i++) {
				apk[i] = seed[i % seed.length];
			}
			AdServer.reply(exchange, 200, apk, "application/vnd.android.package-archive");
		} else {
			AdServer.reply(exchange, 404, new byte[0], "text/plain");
		}
	}

	/** A server on the URL's host and port; a request that the handler fails on gets a 500. */
	static HttpServer listen(URI base, HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
		server.createContext("/", exchange -> {
			try {
				handler.handle(exchange);
			} catch (Exception e) {
				AdServer.reply(exchange, 500, new byte[0], "text/plain");
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	/** The parameters of a raw query, URL-decoded (UTF-8); the first of a repeated name counts. */
	static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			if (!values.containsKey(name)) {
				values.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return values;
	}
}
