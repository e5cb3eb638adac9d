/*
 * Starts and stops every stand-in server of stubs/servers together, for the tests and the start
 * command.
 */
package standin;

import java.io.IOException;

public class StandIns {

	public static void start() throws IOException {
		MarketServer.start();
		AdServer.start();
		VersionServer.start();
		WeatherServer.start();
	}

	public static void stop() {
		MarketServer.stop();
		AdServer.stop();
		VersionServer.stop();
		WeatherServer.stop();
	}
}
