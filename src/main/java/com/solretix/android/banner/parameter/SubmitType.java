/*
 * Submission kinds with integer values, 0 for shows and 1 for clicks, read through getValue.
 */
package com.solretix.android.banner.parameter;

/**
 * 广告信息提交类型
 */
public enum SubmitType {
	/** 展示信息提交 */
	SHOW(0),
	/** 点击信息提交 */
	CLICK(1);

	private final int value;

	private SubmitType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
