/*
 * Stand-in for the banner ad SDK's servers (com.solretix.android.banner), which are not rebuilt.
 * It answers each endpoint the SDK calls with the plainest reply its parser takes, encrypted with
 * the keys the SDK's own AdRequestBuilder holds (DES, and GZIP on the ad list path): an ad list of
 * two plain ads whose images, page and APK it serves itself, the sync's "switch on", the success
 * code of the show/click, event and first-run reports, and "no update" for the update check.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class BannerAds implements AdServer.Handler {
	static final String SDK_VERSION = "1.12.11.26";
	static final String CONTENT = "http://bn3d.adserver.example/standin/";
	/** The APK served for a download ad: this app's own resource package, target/resources.ap_. */
	static final String APK = "target/resources.ap_";

	public static void register() {
		AdServer.route(new BannerAds(), "bn3d.adserver.example", "bn3u.adserver.example", "adserver.example",
				"api.example", "ads.example");
	}

	public boolean handle(AdServer.Request request, HttpExchange exchange) throws IOException {
		try {
			return answer(request, exchange);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	boolean answer(AdServer.Request request, HttpExchange exchange) throws IOException, JSONException {
		String path = request.path;
		if (path.startsWith("/standin/")) {
			return content(path.substring("/standin/".length()), exchange);
		}
		String text = text(request);
		if (text == null) {
			return false;
		}
		if (path.endsWith("/ban_ad.action") || path.endsWith("/ban_ad_test.action")) {
			String key = path.endsWith("_test.action") ? "testModeKey" : "secondaryKey";
			AdServer.reply(exchange, 200, gzip(des(Cipher.ENCRYPT_MODE, adList().getBytes(StandardCharsets.UTF_8), key)),
					"text/html");
		} else if (path.endsWith("/chan_ad.action")) {
			replyGzip(exchange, new JSONObject().put("status", "").put("switch", "1"));
		} else if (path.endsWith("/show_ad.action")) {
			replyGzip(exchange, new JSONObject().put("a", "100000"));
		} else if (path.endsWith("/das.action") && SDK_VERSION.equals(new JSONObject(text).optString("p"))) {
			replyDes(exchange, new JSONObject().put("a", "100000").put("b", "1"));
		} else if (path.endsWith("/upinfo.action") && request.host.equals("adserver.example")) {
			replyDes(exchange, new JSONObject().put("a", "330003"));
		} else if (path.endsWith("/updateApp.action")) {
			replyDes(exchange, new JSONObject().put("a", "300000"));
		} else {
			return false;
		}
		return true;
	}

	/**
	 * The JSON text of a request of the banner SDK, decrypted with its key; null when it is not
	 * one (another SDK's request on a shared host).
	 */
	public static String text(AdServer.Request request) {
		try {
			byte[] body = request.body;
			String key = request.path.endsWith("_test.action") ? "testModeKey" : "defaultKey";
			if (request.query != null && request.query.startsWith("s=")) {
				String s = java.net.URLDecoder.decode(request.query.substring(2), "UTF-8");
				body = java.util.Base64.getMimeDecoder().decode(s.replace(" ", ""));
			} else if (body.length > 2 && body[0] == (byte) 0x1f && body[1] == (byte) 0x8b) {
				body = AdServer.readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
			}
			String text = new String(des(Cipher.DECRYPT_MODE, body, key), StandardCharsets.UTF_8);
			new JSONObject(text);
			return text;
		} catch (Exception e) {
			return null;
		}
	}

	static String adList() throws JSONException {
		JSONArray ads = new JSONArray().put(ad("101", "好运日历", "每天的好运一手掌握", "1", CONTENT + "page.html"))
				.put(ad("102", "快手记账", "记账就用快手记账", "8", CONTENT + "adtwo.apk"));
		JSONObject head = new JSONObject().put("appid", "standin").put("check_time", "60").put("up_time", "60");
		return new JSONObject().put("ad", new JSONObject().put("head", head).put("body", new JSONObject().put("ads", ads)))
				.toString();
	}

	public static JSONObject ad(String id, String name, String text, String clickType, String target)
			throws JSONException {
		return new JSONObject().put("a", id).put("b", "1").put("c", name).put("d", text)
				.put("e", CONTENT + "ad" + id + ".png").put("f", clickType).put("g", CONTENT + "action.png")
				.put("h", target).put("i", "r" + id).put("j", "").put("k", "").put("l", "").put("m", "")
				.put("o", "com.example.ad" + id).put("p", "0").put("q", "1").put("r", "0").put("s", name)
				.put("t", "").put("u", "").put("v", "1e88e5").put("w", "255").put("x", "ffffff").put("y", "ffeb3b");
	}

	static boolean content(String name, HttpExchange exchange) throws IOException {
		if (name.equals("page.html")) {
			AdServer.reply(exchange, 200, "<html><body>好运日历</body></html>".getBytes(StandardCharsets.UTF_8),
					"text/html; charset=UTF-8");
		} else if (name.matches("(ad\\d+|action)\\.png")) {
			BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = image.getGraphics();
			g.setColor(name.startsWith("action") ? Color.ORANGE : Color.GREEN);
			g.fillRect(0, 0, 40, 40);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			AdServer.reply(exchange, 200, out.toByteArray(), "image/png");
		} else if (name.endsWith(".apk") && Files.exists(Paths.get(APK))) {
			AdServer.reply(exchange, 200, apk(), "application/vnd.android.package-archive");
		} else {
			return false;
		}
		return true;
	}

	/** The APK's entries with a stored 96 KB file besides, the size of a small app. */
	static byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		ZipInputStream in = new ZipInputStream(Files.newInputStream(Paths.get(APK)));
		for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
			zip.putNextEntry(new ZipEntry(entry.getName()));
			zip.write(AdServer.readAll(in));
		}
		in.close();
		byte[] data = new byte[96 * 1024];
		ZipEntry padding = new ZipEntry("assets/data.bin");
		padding.setMethod(ZipEntry.STORED);
		padding.setSize(data.length);
		CRC32 crc = new CRC32();
		crc.update(data);
		padding.setCrc(crc.getValue());
		zip.putNextEntry(padding);
		zip.write(data);
		zip.close();
		return out.toByteArray();
	}

	static void replyGzip(HttpExchange exchange, JSONObject reply) throws IOException {
		AdServer.reply(exchange, 200,
				gzip(des(Cipher.ENCRYPT_MODE, reply.toString().getBytes(StandardCharsets.UTF_8), "secondaryKey")),
				"text/html");
	}

	static void replyDes(HttpExchange exchange, JSONObject reply) throws IOException {
		AdServer.reply(exchange, 200, des(Cipher.ENCRYPT_MODE, reply.toString().getBytes(StandardCharsets.UTF_8),
				"secondaryKey"), "text/html");
	}

	static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(data);
		gzip.close();
		return out.toByteArray();
	}

	/**
	 * DES/CBC as the SDK's DesCipher does it, with the key the SDK's AdRequestBuilder holds under
	 * that name: its first 8 characters, or padded with '*'.
	 */
	static byte[] des(int mode, byte[] data, String keyName) {
		try {
			Field field = Class.forName("com.solretix.android.banner.ads.AdRequestBuilder").getDeclaredField(keyName);
			field.setAccessible(true);
			String key = ((String) field.get(null)) + "********";
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key.substring(0, 8).getBytes(), "DES"),
					new IvParameterSpec(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
