/*
 * The app's settings file (src/main/assets/debug.properties), read by the stand-in servers so they
 * listen where the app sends its requests.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class Settings {
	private static Properties values;

	public static synchronized String get(String key) {
		if (values == null) {
			values = new Properties();
			try (InputStream in = Files.newInputStream(Paths.get("src/main/assets/debug.properties"))) {
				values.load(in);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return values.getProperty(key);
	}
}
