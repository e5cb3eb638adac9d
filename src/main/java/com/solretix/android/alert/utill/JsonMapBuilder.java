/*
 * Serializes a map of string keys to string values into a one-level JSON object, in the map's
 * iteration order. Keys are written unescaped and values are escaped. A value containing "[" is
 * inserted raw as an array, and an empty map gives {}.
 */
package com.solretix.android.alert.utill;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 将Map转换为JSON字符串
 */
public class JsonMapBuilder {
	public static String toJson(Map parameter) {
		StringBuilder sb = new StringBuilder();
		Set entities = parameter.keySet();
		Iterator iterator = entities.iterator();
		sb.append("{");
		while (iterator.hasNext()) {
			String entity = (String) iterator.next();
			String val = (String) parameter.get(entity);
			sb.append("\"").append(entity);
			// 含有"["的值视为数组，不加引号
			if ((val != null) && (val.indexOf("[") != -1))
				sb.append("\":").append(val).append(",");
			else
				sb.append("\":\"").append(escape(val)).append("\",");
		}
		if (parameter.size() > 0) {
			// Drops the trailing comma; for example, {"a":"1", becomes {"a":"1"}.
			sb.setLength(sb.length() - 1);
		}
		sb.append("}");
		return sb.toString();
	}

	/** 值中的引号、反斜杠与控制字符按JSON转义，其余照原样；null仍写作null */
	private static String escape(String val) {
		// The null is appended inside quotes, so a null value comes out as {"k":"null"}.
		if (val == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < val.length(); i++) {
			char c = val.charAt(i);
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < ' ')
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
