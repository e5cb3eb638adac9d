/*
 * Logging entry points whose bodies are empty, so calls to them record nothing.
 */
package com.solretix.android.alert.ads;

public class AdLog {

    public static void logInfo(String c, String s) { }
	
	public static void logWarning(String c, String s) { }

	public static void logError(String c, String s) { }

}
