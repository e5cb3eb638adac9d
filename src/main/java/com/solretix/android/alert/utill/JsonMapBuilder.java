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
				sb.append("\":\"").append(val).append("\",");
		}
		if (parameter.size() > 0) {
			sb.setLength(sb.length() - 1);
		}
		sb.append("}");
		return sb.toString();
	}
}
