/*
 * Holds the one ad type code, 82, that push reports carry, read through getValue.
 */
package com.solretix.android.push;

/**
 * Ad type code sent with the push SDK's reports (the push code of adwall.util.AdType).
 */
enum AdType {
	PUSH(82);

	private final int value;

	private AdType(int value) {
		this.value = value;
	}

	int getValue() {
		return value;
	}
}
