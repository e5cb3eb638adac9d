/*
 * Ad categories, each tied to a fixed integer code that getCode returns: 90, 91 and 92.
 */
package com.solretix.android.alert.utill;

/**
 * 广告类型
 */
public enum AdType {
	/** Banner */
	BANNER(90),
	/** 应用墙 */
	OFFER(91),
	/** 推送广告 */
	PUSH(92);

	private final int code;

	private AdType(int code) {
		this.code = code;
	}

	/**
	 * @return 类型编码
	 */
	public int getCode() {
		return this.code;
	}
}
