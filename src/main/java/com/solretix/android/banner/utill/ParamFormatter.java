/*
 * Turns a parameter map into a JSON string through JsonMapBuilder.toJson.
 */
package com.solretix.android.banner.utill;

import com.solretix.android.alert.utill.JsonMapBuilder;

import java.util.Map;

/**
 * 将请求参数转换为JSON字符串
 */
public class ParamFormatter {

	public static String format(Map params) {
		return JsonMapBuilder.toJson(params);
	}
}
