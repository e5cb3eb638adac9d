/*
 * Stand-in for the ad servers of the four bundled ad SDKs (alert, banner, push, wall), which are
 * not rebuilt. It listens on 127.0.0.1:80, where stubs/hosts points the SDKs' host names, records
 * every request, and hands it to the handlers that the SDKs' own stand-ins registered for its host
 * (a host that two SDKs share gets each handler in turn until one takes the request).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdServer {

	/** One request as it reached the server. */
	public static final class Request {
		public final String host;
		public final String method;
		public final String path;
		public final String query;
		public final byte[] body;

		Request(String host, String method, String path, String query, byte[] body) {
			this.host = host;
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
		}

		public String toString() {
			return method + " http://" + host + path + (query == null ? "" : "?" + query);
		}
	}

	/** What an SDK's stand-in does with a request to one of its hosts: false when it is not its own. */
	public interface Handler {
		boolean handle(Request request, HttpExchange exchange) throws IOException;
	}

	private static final Map<String, List<Handler>> routes = new HashMap<String, List<Handler>>();
	private static final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private static HttpServer server;

	static {
		// each SDK's stand-in registers its host names here
		route(new AlertAds(), AlertAds.HOSTS);
		route(new PushAds(), PushAds.HOSTS);
		BannerAds.register();
		route(new WallAds(), "adserver.example", "aw.adserver.example");
	}

	public static void route(Handler handler, String... hosts) {
		for (String host : hosts) {
			if (!routes.containsKey(host)) {
				routes.put(host, new ArrayList<Handler>());
			}
			routes.get(host).add(handler);
		}
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			try {
				String host = exchange.getRequestHeaders().getFirst("Host");
				host = host == null ? "" : host.replaceFirst(":\\d+$", "");
				Request request = new Request(host, exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
						exchange.getRequestURI().getRawQuery(), readAll(exchange.getRequestBody()));
				requests.add(request);
				boolean handled = false;
				for (Handler handler : routes.getOrDefault(host, Collections.<Handler>emptyList())) {
					if (!handled) {
						handled = handler.handle(request, exchange);
					}
				}
				if (!handled) {
					reply(exchange, 404, new byte[0], "text/plain");
				}
			} catch (RuntimeException e) {
				reply(exchange, 500, new byte[0], "text/plain");
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The requests recorded so far, oldest first. */
	public static List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	public static void reply(HttpExchange exchange, int code, byte[] body, String contentType) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
