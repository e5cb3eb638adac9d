/*
 * Stand-in for the server of the alert ad SDK (com.solretix.android.alert), which is not rebuilt.
 * It answers each endpoint the SDK calls with the plainest answer the SDK's parser takes, DES-
 * encrypted as the SDK expects with the keys the SDK's own code holds (AdKeys): two plain ads in
 * turn with the images and the APK it serves itself, an OK code for each report, and whether to
 * show the strip. It takes only requests that decrypt to the SDK's parameters (another SDK posts
 * to the same das.action). It also stands in for Google's retired geolocation service
 * (www.google.com/loc/json) that CellLocator calls.
 */
package standin;

import com.solretix.android.alert.ads.AdKeys;
import com.solretix.android.alert.ads.DesCipher;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

public class AlertAds implements AdServer.Handler {
	static final String[] HOSTS = { "tc.winads.cn", "api.adhost.example", "ads.example", "www.google.com" };
	static final String FILES = "http://tc.winads.cn/alert/";
	/** The SDK's version, sent in each of its requests. */
	static final String VERSION = "\"v\":\"9.12.12.14\"";
	static final String[][] ADS = {
			{ "alert-1", "天气资讯", "今日天气早知道", "ad1.png", "点击查看详细预报", "1", FILES + "page.html", "" },
			{ "alert-2", "示例应用", "示例应用下载", "ad2.png", "点击下载安装", "8", FILES + "app.apk", "com.example.adapp" } };

	/** Ads served so far; the next ad is ADS[served % ADS.length]. */
	public static int served;
	/** Whether the score answer lets the strip show. */
	public static volatile boolean show = true;

	public boolean handle(AdServer.Request request, HttpExchange exchange) throws IOException {
		String path = request.path;
		if (request.host.equals("www.google.com")) {
			if (!path.equals("/loc/json")) {
				return false;
			}
			// A fixed answer whatever towers the request lists, unlike the retired service, which
			// located the device from the cell and Wi-Fi data it was sent.
			reply(exchange, "{\"location\":{\"latitude\":39.9042,\"longitude\":116.4074,"
					+ "\"address\":{\"region\":\"北京市\",\"city\":\"北京市\",\"street\":\"长安街\"}}}");
			return true;
		}
		if (path.startsWith("/alert/")) {
			byte[] file = Files.readAllBytes(Paths.get("stubs/servers/standin" + path));
			AdServer.reply(exchange, 200, file, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png");
			return true;
		}
		String text = text(request);
		if (!path.startsWith("/adreq/") || !text.contains(VERSION)) {
			return false;
		}
		if (path.equals("/adreq/a/f/ad.action") || path.equals("/adreq/a/t/testwave.action")) {
			String[] ad = ADS[served++ % ADS.length];
			String json = "{\"ad\":{\"head\":{\"appid\":\"" + ad[0] + "\"},\"body\":{\"a\":\"" + ad[1]
					+ "\",\"b\":\"" + ad[2] + "\",\"c\":\"" + FILES + "icon.png\",\"d\":\"" + FILES + ad[3]
					+ "\",\"e\":\"" + ad[4] + "\",\"f\":\"\",\"g\":\"\",\"h\":\"1\",\"i\":\"" + ad[5]
					+ "\",\"j\":\"" + ad[6] + "\",\"k\":\"\",\"l\":\"0\",\"m\":\"" + ad[7] + "\"}}}";
			answer(exchange, json, path.contains("/a/t/") ? AdKeys.testKey : AdKeys.liveKey);
		} else if (path.equals("/adreq/a/r/cs.action")) {
			answer(exchange, "{\"a\":\"3\",\"b\":\"" + (show ? 1 : 0) + "\"}", AdKeys.key);
		} else {
			String code = path.endsWith("/upinfo.action") ? "330003" : "100000";
			answer(exchange, "{\"a\":\"" + code + "\",\"b\":\"1\"}", AdKeys.liveKey);
		}
		return true;
	}

	/** The SDK's parameters in a request: the POST body or the GET parameter s, decrypted. */
	public static String text(AdServer.Request request) {
		byte[] data = request.body;
		if (request.method.equals("GET")) {
			String query = request.query == null ? "" : request.query;
			try {
				String s = URLDecoder.decode(query.substring(query.indexOf("s=") + 2), "UTF-8");
				data = Base64.getDecoder().decode(s.replaceAll("\\s", ""));
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				return "";
			}
		}
		return DesCipher.decrypt(data, AdKeys.actionKey);
	}

	private static void answer(HttpExchange exchange, String json, String key) throws IOException {
		AdServer.reply(exchange, 200, DesCipher.encryptToBytes(json, key), "text/html");
	}

	private static void reply(HttpExchange exchange, String json) throws IOException {
		AdServer.reply(exchange, 200, json.getBytes("UTF-8"), "application/json");
	}
}
