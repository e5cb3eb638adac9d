/*
 * Kinds of ad report, each with a fixed integer code. The codes don't follow declaration order:
 * SHOW is 0, CLICK is 1 and SHOWDETAILS is 2.
 */
package com.solretix.android.alert.utill;

/**
 * 广告信息提交类型
 */
public enum SubmitType {
	/** 展示信息提交 */
	SHOW(0),
	/** 展示详情 */
	SHOWDETAILS(2),
	/** 点击信息提交 */
	CLICK(1);

	private final int code;

	private SubmitType(int code) {
		this.code = code;
	}

	/**
	 * @return 类型编码
	 */
	public int getCode() {
		return this.code;
	}

}
