/*
 * Stand-in for the ad wall's server (com.solretix.android.wall), which is not rebuilt. It takes
 * the wall's requests on adserver.example and aw.adserver.example (AdServer records each one) and
 * answers each plainly: the plainest answer that the wall's parsers read, as plain JSON. It holds
 * no key, as the wall holds none (its keys are hidden literals read with a blanked IV), so the wall
 * cannot read these answers and runs to its no-ad outcome. Ad images (/img/) and APKs (/apk/) are
 * plain files; those under /apk/chunked/ are sent in chunks, without a length, as a server that
 * streams them sends them.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class WallAds implements AdServer.Handler {
	static final String OK = "{\"a\":\"100000\"}";
	/** One page of the list with one plain ad, and the command of the next page. */
	static final String PAGE = "{\"aa\":\"AD2\",\"bb\":\"1\",\"cc\":[{\"id\":\"w1\",\"clickeffectTypeId\":\"8\","
			+ "\"clickeffectContent\":\"http://aw.adserver.example/apk/w1.apk\",\"styleTypeId\":\"1\","
			+ "\"styleTitle\":\"Ad\",\"styleText\":\"An ad\",\"stylePicUrl\":\"http://aw.adserver.example/img/w1.png\","
			+ "\"randomCode\":\"r1\",\"desc\":\"An ad of the wall\",\"pn\":\"com.example.w1\",\"showType\":\"1\"}]}";

	private static final Map<String, String> ANSWERS = new HashMap<String, String>();

	static {
		ANSWERS.put("adserver.example/adreq/a/u/pn.action", OK);
		ANSWERS.put("adserver.example/adreq/a/u/adsc.action", OK);
		ANSWERS.put("aw.adserver.example/adreq/a/u/upinfo.action", "{\"a\":\"330003\"}");
		ANSWERS.put("aw.adserver.example/adreq/a/r/adm.action", PAGE);
		ANSWERS.put("aw.adserver.example/adreq/a/t/testadm.action", PAGE);
		ANSWERS.put("aw.adserver.example/adreq/a/r/radom.action", "{}");
		ANSWERS.put("aw.adserver.example/adreq/a/u/das.action", "{\"a\":\"100000\",\"b\":\"1\"}");
		ANSWERS.put("aw.adserver.example/adreq/a/r/updateApp.action", "{\"a\":\"300000\"}");
	}

	public boolean handle(AdServer.Request request, HttpExchange exchange) throws IOException {
		String answer = ANSWERS.get(request.host + request.path);
		if (answer != null) {
			AdServer.reply(exchange, 200, answer.getBytes("UTF-8"), "text/plain; charset=UTF-8");
		} else if (request.host.equals("aw.adserver.example") && request.path.startsWith("/apk/chunked/")) {
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			out.write(("stand-in download " + request.path).getBytes("UTF-8"));
			out.close();
		} else if (request.host.equals("aw.adserver.example") && request.path.startsWith("/apk/")) {
			AdServer.reply(exchange, 200, ("stand-in download " + request.path).getBytes("UTF-8"),
					"application/vnd.android.package-archive");
		} else if (request.host.equals("aw.adserver.example") && request.path.startsWith("/img/")) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
			AdServer.reply(exchange, 200, png.toByteArray(), "image/png");
		} else {
			return false;
		}
		return true;
	}
}
