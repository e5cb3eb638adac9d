package com.obtatec.aora.weather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The city tables of the city screens, filled by Utils from res/raw/hot_cities and res/raw/cities.
 */
public class Constants {
	/** 热门城市，第0项是自动定位 */
	public static List<CharSequence> hotCities = new ArrayList<CharSequence>();
	/** 热门城市 -> 省份 */
	public static Map<CharSequence, CharSequence> hotCityMap = new HashMap<CharSequence, CharSequence>();
	/** 每项是一个省份与其城市列表，第0项是自动定位 */
	public static List<Map<CharSequence, List<CharSequence>>> provinces = new ArrayList<Map<CharSequence, List<CharSequence>>>();
	/** 省份 -> 拼音 */
	public static Map<CharSequence, CharSequence> provincesPy = new HashMap<CharSequence, CharSequence>();
	/** 城市 -> 拼音 */
	public static Map<CharSequence, CharSequence> citiesPy = new HashMap<CharSequence, CharSequence>();
}
