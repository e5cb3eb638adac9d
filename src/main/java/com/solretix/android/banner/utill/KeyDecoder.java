/*
 * Stand-in for the SDK's decoder of its hidden key strings (DESIGN.md, "Hidden strings"): it
 * decodes nothing and returns the text it is given unchanged.
 */
package com.solretix.android.banner.utill;

public class KeyDecoder {
	/**
	 * Created once when the class loads, so getInstance always returns this same object.
	 */
	private static final KeyDecoder instance = new KeyDecoder();

	public static KeyDecoder getInstance() {
		return instance;
	}

	/**
	 * The key argument has no effect on the result.
	 */
	public String decode(String encoded, String key) {
		return encoded;
	}
}
