/*
 * Ad kinds with an integer code; getValue and getCode return the same number, 80 for BANNER.
 */
package com.solretix.android.banner.parameter;

/**
 * 广告类型
 */
public enum AdType {
	/** Banner */
	BANNER(80);

	private final int code;

	private AdType(int code) {
		this.code = code;
	}

	public int getValue() {
		return code;
	}

	/**
	 * @return 类型编码
	 */
	public int getCode() {
		return code;
	}
}
