/*
 * Stand-in for the push ad SDK's servers (com.solretix.android.push), which are not rebuilt: the
 * plainest answer each endpoint's parser takes, DES-encrypted (and GZIP-packed where the SDK
 * unpacks) under the keys the SDK's own AdRequestEncoder holds. The ad list has two plain ads
 * shown everywhere, any day and hour; reports get code 100000; the update check says "no update";
 * www.baidu.com only gives its Date header (the SDK's clock); /res/ serves an ad image and an app.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PushAds implements AdServer.Handler {
	static final String[] HOSTS = { "ts3d.adservice.example", "ts3u.adservice.example", "ts3u.winads.cn", "www.baidu.com" };
	static final String RES = "http://ts3d.adservice.example/res/";
	public static final int APP_SIZE = 100 * 1024;

	static final String AD_LIST = "{\"ad\":{\"head\":{\"appid\":\"push\",\"check_time\":\"10\",\"wait_time\":\"1\","
			+ "\"push_times\":\"5\",\"switch\":\"1\"},\"body\":{\"ads\":["
			+ ad("P1001", "今日好天气", "出门前看看一周天气", "1", RES + "page.html", "com.solretix.demo.news") + ","
			+ ad("P1002", "热门小游戏", "免费下载，马上就玩", "5", RES + "game.apk", "com.solretix.demo.game") + "]}}}";

	static String ad(String id, String title, String text, String action, String target, String pkg) {
		return "{\"a\":\"" + id + "\",\"b\":\"" + title + "\",\"c\":\"" + text + "\",\"d\":\"" + RES + "icon.png\","
				+ "\"e\":\"1\",\"f\":\"" + action + "\",\"g\":\"" + target + "\",\"h\":\"2000-01-01@2099-12-31\","
				+ "\"i\":\"00:00@23:59\",\"j\":\"-1@1\",\"k\":\"\",\"l\":\"" + pkg + "\",\"m\":\"1\",\"n\":\"T" + id
				+ "\",\"o\":\"1\"}";
	}

	/** The SDK's own key (AdRequestEncoder.fallbackKey or secondaryKey). */
	static String key(String name) {
		try {
			Field field = Class.forName("com.solretix.android.push.AdRequestEncoder").getDeclaredField(name);
			field.setAccessible(true);
			return (String) field.get(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean handle(AdServer.Request request, HttpExchange exchange) throws IOException {
		String path = request.path;
		if (request.host.equals("www.baidu.com")) {
			AdServer.reply(exchange, 200, new byte[0], "text/html");
		} else if (path.startsWith("/adreq/a/r/n/push_ad") || path.startsWith("/adreq/a/r/t/push_ad_test")) {
			// answered under the key the request came in
			for (String name : new String[] { "fallbackKey", "secondaryKey" }) {
				if (decrypt(gunzip(request.body), key(name)).contains("=")) {
					reply(exchange, gzip(encrypt(AD_LIST, key(name))));
					return true;
				}
			}
			return false;
		} else if (path.equals("/adreq/a/r/n/chan_ad.action")) {
			reply(exchange, gzip(encrypt("{\"status\":\"\",\"switch\":\"1\"}", key("fallbackKey"))));
		} else if (path.equals("/adreq/a/u/das.action") || path.equals("/adreq/a/u/adsc.action")) {
			reply(exchange, encrypt("{\"a\":\"100000\"}", key("fallbackKey")));
		} else if (path.equals("/adreq/a/r/updateApp.action")) {
			reply(exchange, encrypt("{\"a\":\"300000\"}", key("fallbackKey")));
		} else if (path.equals("/res/icon.png")) {
			reply(exchange, Files.readAllBytes(Paths.get("src/main/assets/winads/push/icon.png")));
		} else if (path.endsWith(".apk")) {
			reply(exchange, new byte[APP_SIZE]);
		} else {
			return false;
		}
		return true;
	}

	/** A push request's text ("a=...&b=..."), unpacked and decrypted, or "". */
	public static String read(AdServer.Request request) {
		byte[] body = request.body.length > 1 && request.body[0] == 31 ? gunzip(request.body) : request.body;
		String text = decrypt(body, key("fallbackKey"));
		return text.length() > 0 ? text : decrypt(body, key("secondaryKey"));
	}

	static void reply(HttpExchange exchange, byte[] body) throws IOException {
		AdServer.reply(exchange, 200, body, "application/octet-stream");
	}

	/** DES/CBC as the SDK's Crypto: the key's first 8 characters padded with '*'. */
	static byte[] des(int mode, byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec((key + "********").substring(0, 8).getBytes(), "DES"),
				new IvParameterSpec(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }));
		return cipher.doFinal(data);
	}

	static byte[] encrypt(String text, String key) {
		try {
			return des(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), key);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String decrypt(byte[] data, String key) {
		try {
			return new String(des(Cipher.DECRYPT_MODE, data, key), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream zip = new GZIPOutputStream(out);
		zip.write(data);
		zip.close();
		return out.toByteArray();
	}

	static byte[] gunzip(byte[] data) {
		try {
			return AdServer.readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
		} catch (IOException e) {
			return new byte[0];
		}
	}
}
