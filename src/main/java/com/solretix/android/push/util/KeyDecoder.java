package com.solretix.android.push.util;

/**
 * Stand-in for the SDK's decoder of its hidden key literals (twin of the banner SDK's KeyDecoder):
 * it decodes nothing and returns the literal unchanged.
 */
public class KeyDecoder {
	private static final KeyDecoder instance = new KeyDecoder();

	public static KeyDecoder getInstance() {
		return instance;
	}

	public String decode(String text, String key) {
		return text;
	}
}
