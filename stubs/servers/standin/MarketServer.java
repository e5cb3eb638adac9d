/*
 * Stand-in for the points market server (INTEGRAL_URL of assets/debug.properties). It does the
 * market's work for the requests the app posts to /api.php: keeps the points of each device id,
 * signs in once a day, pages the app list of market-apps.txt, grants an app's points once per
 * device after its install; and serves each app's icon and APK (with Range for resuming).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class MarketServer {
	public static final int SIGN_IN_POINTS = 10;

	static final class App {
		final String id, name, pkg, company;
		final int points, size;

		App(String[] f) {
			id = f[0];
			name = f[1];
			pkg = f[2];
			points = Integer.parseInt(f[3]);
			size = Integer.parseInt(f[4]);
			company = f[5];
		}
	}

	private static HttpServer server;
	private static volatile boolean holdDownloads;
	private static final List<App> apps = new ArrayList<App>();
	private static final Map<String, Integer> points = new HashMap<String, Integer>();
	private static final Map<String, LocalDate> signedIn = new HashMap<String, LocalDate>();
	private static final Map<String, Set<String>> claimed = new HashMap<String, Set<String>>();

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		apps.clear();
		for (String line : Files.readAllLines(Paths.get("stubs/servers/standin/market-apps.txt"), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				apps.add(new App(line.split("\\|")));
			}
		}
		holdDownloads = false;
		points.clear();
		signedIn.clear();
		claimed.clear();
		URI base = URI.create(Settings.get("INTEGRAL_URL"));
		server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				AdServer.reply(exchange, 500, new byte[0], "text/plain");
			} finally {
				exchange.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static synchronized void stop() {
		holdDownloads = false;
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** While held, APK transfers stop after their first 8 KB (a slow network), so a download can be paused. */
	public static void holdDownloads(boolean hold) {
		holdDownloads = hold;
	}

	/** The points a device holds now. */
	public static synchronized int pointsOf(String imei) {
		Integer held = points.get(imei);
		return held == null ? 0 : held;
	}

	private static void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/api.php")) {
			String body = new String(AdServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			JSONObject answer = answer(new JSONObject(body));
			AdServer.reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
		} else if (path.matches("/icon/\\w+\\.png") && appById(path.replaceAll("\\D", "")) != null) {
			AdServer.reply(exchange, 200, icon(appById(path.replaceAll("\\D", ""))), "image/png");
		} else if (path.matches("/apk/\\w+\\.apk") && appById(path.replaceAll("\\D", "")) != null) {
			sendApk(exchange, appById(path.replaceAll("\\D", "")));
		} else {
			AdServer.reply(exchange, 404, new byte[0], "text/plain");
		}
	}

	private static synchronized JSONObject answer(JSONObject request) throws Exception {
		String tag = request.getString("TAG");
		String imei = request.optString("IMEI", "");
		JSONObject answer = new JSONObject();
		if (tag.equals("POINTS_GET_SCORE")) {
			answer.put("SCORE", String.valueOf(pointsOf(imei)));
		} else if (tag.equals("POINTS_SIGN_IN")) {
			int increase = 0;
			String status = "今天已经签到过了";
			if (!LocalDate.now().equals(signedIn.get(imei))) {
				signedIn.put(imei, LocalDate.now());
				increase = SIGN_IN_POINTS;
				points.put(imei, pointsOf(imei) + increase);
				status = "签到成功，获得" + increase + "积分";
			}
			answer.put("SCORE", String.valueOf(pointsOf(imei)));
			answer.put("INCREASE", String.valueOf(increase));
			answer.put("STATUS", URLEncoder.encode(status, "UTF-8"));
		} else if (tag.equals("DOWNSOFT_ADD_POINTS")) {
			Set<String> done = claimed.get(imei);
			if (done == null) {
				done = new HashSet<String>();
				claimed.put(imei, done);
			}
			int increase = 0;
			for (String id : request.getString("ID").split(",")) {
				App app = appById(id.trim());
				if (app != null && done.add(app.id)) {
					increase += app.points;
				}
			}
			points.put(imei, pointsOf(imei) + increase);
			answer.put("SCORE", String.valueOf(pointsOf(imei)));
			answer.put("INCREASE", String.valueOf(increase));
			answer.put("STATUS", increase > 0 ? "安装成功，获得" + increase + "积分" : "已经获得过该应用的积分");
		} else if (tag.equals("SUBGAME_SIM")) {
			int start = request.getInt("INDEX_START");
			int size = request.getInt("INDEX_SIZE");
			JSONArray rows = new JSONArray();
			for (int i = start; i < Math.min(apps.size(), start + size); i++) {
				App app = apps.get(i);
				rows.put(new JSONArray().put(app.id).put("/icon/" + app.id + ".png").put(app.name).put("4").put("0")
						.put(app.company).put("0").put(app.pkg).put("1000").put(app.id).put("").put(String.valueOf(app.size))
						.put(0).put(Settings.get("INTEGRAL_URL") + "/apk/" + app.id + ".apk").put(app.points));
			}
			answer.put("TAGID", request.getInt("TAGID"));
			answer.put("ARRAY", rows);
		}
		return answer;
	}

	private static App appById(String id) {
		for (App app : apps) {
			if (app.id.equals(id)) {
				return app;
			}
		}
		return null;
	}

	/** A square of one colour per app. */
	private static byte[] icon(App app) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((app.id.hashCode() % 12) / 12f, 0.6f, 0.85f);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The app's APK bytes: its size, made from its package name; "Range: bytes=N-" gives the tail. */
	private static void sendApk(HttpExchange exchange, App app) throws IOException {
		byte[] apk = new byte[app.size];
		byte[] seed = app.pkg.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < apk.length; i++) {
			apk[i] = seed[i % seed.length];
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
		int code = 200;
		if (from > 0 && from < apk.length) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
			code = 206;
		} else {
			from = 0;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		exchange.sendResponseHeaders(code, apk.length - from);
		// at a phone network's pace, 8 KB a tick, so that a download shows its progress
		try (OutputStream out = exchange.getResponseBody()) {
			for (int at = from; at < apk.length; at += 8192) {
				out.write(apk, at, Math.min(8192, apk.length - at));
				out.flush();
				do {
					Thread.sleep(40);
				} while (holdDownloads);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
