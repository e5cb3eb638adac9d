/*
 * Stand-in for the weather server (MAIN_URL of assets/debug.properties). It answers the app's
 * query GET <path>?word=<city>&day=<n>&source=2&province=<province>&... (RemoteHelper) with the
 * XML that DataParser reads: one <item> a day for n days from today, for that province and city
 * only, computed from the city's climate in weather-cities.txt (the season's temperature, the
 * daily range, the chance of rain), the same for the same city and day. A city it does not know
 * gets a 200 with no item. The answer is gzipped when the request accepts gzip.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

public class WeatherServer {

	static final class City {
		final String province, city;
		final double january, july, range;
		final int rain;

		City(String[] f) {
			province = f[0];
			city = f[1];
			january = Double.parseDouble(f[2]);
			july = Double.parseDouble(f[3]);
			range = Double.parseDouble(f[4]);
			rain = Integer.parseInt(f[5]);
		}
	}

	/** The weather of one city on one day. */
	static final class Day {
		final LocalDate date;
		String status1, status2, direction1, direction2, power1, power2;
		int max, min;
		double mean, season;
		boolean wet;

		Day(LocalDate date) {
			this.date = date;
		}
	}

	private static final String[] RAIN = { "小雨", "小雨", "小雨", "阵雨", "阵雨", "中雨", "中雨", "雷阵雨", "大雨", "暴雨" };
	private static final String[] SNOW = { "小雪", "小雪", "阵雪", "中雪", "中雪", "大雪" };
	private static final String[] DRY = { "晴", "晴", "晴", "晴", "多云", "多云", "多云", "阴", "阴" };
	private static final String[] DUST = { "扬沙", "浮尘", "扬沙", "沙尘暴" };
	private static final String[] NORTH_WINDS = { "北风", "西北风", "东北风", "西风" };
	private static final String[] SOUTH_WINDS = { "南风", "东南风", "西南风", "东风" };
	private static final String[] CLOTHES = { "炎热", "热", "舒适", "较舒适", "较冷", "冷", "寒冷", "极冷" };
	private static final String[] CLOTHES_ADVICE = { "短衫、短裙、短裤等清凉夏季服装", "短袖、薄长裙、薄T恤等夏季服装",
			"长袖衬衫、单裤等服装", "薄外套、开衫、牛仔裤等服装", "夹克、风衣、薄毛衣等服装", "大衣、呢外套加毛衣等服装",
			"棉衣、厚毛衣、冬大衣等厚实保暖服装", "厚羽绒服、毛皮大衣加厚毛衣等隆冬服装" };
	private static final String[] CAR_WASH = { "适宜", "较适宜", "较不宜", "不宜" };
	private static final String[] CAR_WASH_ADVICE = { "适宜洗车，未来一天无雨，风力较小，擦洗一新的汽车至少能保持一天。",
			"较适宜洗车，未来一天无雨，擦洗一新的汽车至少能保持一天。", "不太适宜洗车，未来一天有雨，或有雾、沙尘，擦洗一新的汽车难以保持。",
			"不宜洗车，今天有降水，雨水和路上的泥水可能会再次弄脏您的爱车。" };
	private static final String[] UV = { "最弱", "弱", "中等", "强", "很强" };
	private static final String[] UV_ADVICE = { "紫外线强度最弱，无需特别防护。", "紫外线强度较弱，建议出门前涂擦SPF在12-15之间的防晒护肤品。",
			"紫外线强度中等，建议涂擦SPF高于15的防晒护肤品，戴帽子和太阳镜。", "紫外线强度较强，建议涂擦SPF20左右的防晒护肤品，避免在10点至14点暴露于日光下。",
			"紫外线强度很强，尽量避免外出，必须外出时涂擦SPF20以上的防晒护肤品，戴遮阳帽。" };
	private static final String[] COMFORT = { "舒适", "较舒适", "较不舒适", "不舒适", "很不舒适" };

	private static HttpServer server;
	private static final List<City> cities = new ArrayList<City>();

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		cities.clear();
		for (String line : Files.readAllLines(Paths.get("stubs/servers/standin/weather-cities.txt"), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				cities.add(new City(line.split("\\|")));
			}
		}
		URI base = URI.create(Settings.get("MAIN_URL"));
		server = VersionServer.listen(base, exchange -> {
			if (exchange.getRequestURI().getPath().equals(base.getPath())) {
				answer(exchange);
			} else {
				AdServer.reply(exchange, 404, new byte[0], "text/plain");
			}
		});
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = VersionServer.query(exchange.getRequestURI().getRawQuery());
		int days = Integer.parseInt(query.get("day"));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Profiles>\n");
		for (City city : cities) {
			if (city.province.equals(query.get("province")) && city.city.equals(query.get("word"))) {
				LocalDate today = LocalDate.now();
				for (int i = 0; i < days; i++) {
					item(xml, city, day(city, today.plusDays(i)), day(city, today.plusDays(i + 1)));
				}
			}
		}
		byte[] body = xml.append("</Profiles>\n").toString().getBytes(StandardCharsets.UTF_8);
		String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (accepted != null && accepted.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
				out.write(body);
			}
			body = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		AdServer.reply(exchange, 200, body, "text/xml; charset=utf-8");
	}

	/** The city's weather on a day: its season's mean and a draw of its own for the city and day. */
	static Day day(City city, LocalDate date) {
		Day day = new Day(date);
		Random draw = new Random(city.city.hashCode() * 1000003L + date.toEpochDay());
		day.season = (1 - Math.cos(2 * Math.PI * (date.getDayOfYear() - 15) / 365.0)) / 2;
		day.mean = city.january + (city.july - city.january) * day.season + draw.nextGaussian() * 2;
		day.wet = draw.nextDouble() < city.rain / 10.0 * (0.4 + 0.6 * day.season);
		double other = draw.nextDouble();
		if (day.wet) {
			day.status1 = day.mean <= 0 ? pick(SNOW, draw) : day.mean <= 3 ? "雨夹雪" : pick(RAIN, draw);
			if (day.status1.equals("雷阵雨") && day.mean < 18) {
				day.status1 = "阵雨";
			}
		} else if (city.rain <= 2 && date.getDayOfYear() > 60 && date.getDayOfYear() < 150 && other < 0.2) {
			day.status1 = pick(DUST, draw);
		} else if (city.rain >= 5 && day.season < 0.3 && other < 0.15) {
			day.status1 = "雾";
		} else {
			day.status1 = pick(DRY, draw);
		}
		day.status2 = draw.nextDouble() < 0.6 ? day.status1 : pick(DRY, draw);
		double half = city.range / 2 * (day.wet ? 0.6 : day.status1.equals("阴") ? 0.75 : 1);
		day.max = (int) Math.round(day.mean + half);
		day.min = (int) Math.round(day.mean - half);
		boolean summer = draw.nextDouble() < (day.season > 0.5 ? 0.7 : 0.3);
		day.power1 = power(draw, day.status1);
		day.power2 = power(draw, day.status2);
		day.direction1 = wind(pick(summer ? SOUTH_WINDS : NORTH_WINDS, draw), day.power1);
		day.direction2 = wind(pick(summer ? SOUTH_WINDS : NORTH_WINDS, draw), day.power2);
		return day;
	}

	private static void item(StringBuilder xml, City city, Day day, Day next) {
		LocalDateTime time = LocalDateTime.now();
		double hour = time.getHour() + time.getMinute() / 60.0;
		int now = (int) Math.round(day.min + (day.max - day.min) * (1 + Math.sin(2 * Math.PI * (hour - 9) / 24)) / 2);
		int clothes = Math.max(1, Math.min(8, 1 + (int) Math.floor((29 - day.mean) / 5)));
		int carWash = day.wet ? 4 : next.wet || day.status1.matches("雾|扬沙|浮尘|沙尘暴") ? 3 : day.status1.equals("晴") ? 1 : 2;
		int uv = day.wet || !day.status1.matches("晴|多云") ? 1
				: Math.min(5, (day.status1.equals("晴") ? 2 : 1) + (int) Math.round(day.season * 2) + (city.january > 10 ? 1 : 0));
		boolean hot = day.mean > 21;
		int comfort = Math.min(5, 1 + (int) (Math.abs(day.mean - 21) / 6) + (day.wet ? 1 : 0));
		String feel = hot ? "热" : "冷";
		String[] comfortAdvice = { "白天不太热也不太冷，风力不大，您会感到比较舒适。", "白天温度适宜，您会感到较为舒适。",
				"天气偏" + feel + "，您会感到有些不舒适。", "天气较" + feel + "，您会感到不舒适，请适当增减衣物。",
				"天气" + (hot ? "炎热" : "寒冷") + "，您会感到很不舒适，请注意" + (hot ? "防暑" : "防寒") + "。" };
		xml.append("<item>");
		tag(xml, "date", day.date.toString());
		tag(xml, "province", city.province);
		tag(xml, "city", city.city);
		tag(xml, "status", day.status1.equals(day.status2) ? day.status1 : day.status1 + "转" + day.status2);
		tag(xml, "status1", day.status1);
		tag(xml, "status2", day.status2);
		tag(xml, "direction1", day.direction1);
		tag(xml, "direction2", day.direction2);
		tag(xml, "power1", day.power1);
		tag(xml, "power2", day.power2);
		tag(xml, "nowtemp", String.valueOf(now));
		tag(xml, "temperature1", String.valueOf(day.max));
		tag(xml, "temperature2", String.valueOf(day.min));
		tag(xml, "chy", String.valueOf(clothes));
		tag(xml, "chy_l", CLOTHES[clothes - 1]);
		tag(xml, "chy_d", "天气" + CLOTHES[clothes - 1] + "，建议着" + CLOTHES_ADVICE[clothes - 1] + "。");
		tag(xml, "xcz", String.valueOf(carWash));
		tag(xml, "xcz_l", CAR_WASH[carWash - 1]);
		tag(xml, "xcz_d", CAR_WASH_ADVICE[carWash - 1]);
		tag(xml, "zwx", String.valueOf(uv));
		tag(xml, "zwx_l", UV[uv - 1]);
		tag(xml, "zwx_d", UV_ADVICE[uv - 1]);
		tag(xml, "ssd", String.valueOf(comfort));
		tag(xml, "ssd_l", COMFORT[comfort - 1]);
		tag(xml, "ssd_d", comfortAdvice[comfort - 1]);
		tag(xml, "last_update", time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		xml.append("</item>\n");
	}

	private static String power(Random draw, String status) {
		double strength = draw.nextDouble() + (status.matches("扬沙|浮尘|沙尘暴|雷阵雨|暴雨|大雪") ? 0.5 : 0);
		return strength < 0.5 ? "微风" : strength < 0.85 ? "3-4级" : strength < 1.1 ? "4-5级" : "5-6级";
	}

	private static String wind(String direction, String power) {
		return power.equals("微风") ? power : direction + power;
	}

	private static String pick(String[] choices, Random draw) {
		return choices[draw.nextInt(choices.length)];
	}

	private static void tag(StringBuilder xml, String name, String text) {
		xml.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
	}
}
