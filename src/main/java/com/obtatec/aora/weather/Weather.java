/*
 * A plain serializable record with public fields and no behaviour; the screens read and write its
 * fields directly. In this code, status and status1 drive text, icons and colours. temperature is
 * shown as the current reading, and temperature2 and temperature1 as the day's range in that
 * order.
 */
package com.obtatec.aora.weather;

import java.io.Serializable;
import java.util.Date;

/**
 * One day's weather of a city, as DataParser reads it from an item of the weather server's reply.
 * Serializable, so CacheStorage can keep it.
 */
public class Weather implements Serializable {
	/**
	 * Kept fixed so that cached objects still deserialize after unrelated edits; changing it makes
	 * existing caches unreadable.
	 */
	private static final long serialVersionUID = 1L;

	public String detail_url;
	public String city_id;
	public String province;
	public String city;
	public Date date;
	public String status;
	public String status1;
	public String status2;
	public String direction1;
	public String direction2;
	public String power;
	public String power1;
	public String power2;
	public int temperature;
	public int temperature1;
	public int temperature2;
	public String tgd1;
	public String tgd2;
	public String zwx;
	public String zwx_d;
	public String zwx_s;
	public String ktk;
	public String ktk_l;
	public String ktk_s;
	public String ssd;
	public String ssd_l;
	public String ssd_d;
	public String pollution;
	public String pollution_l;
	public String pollution_d;
	public String xcz;
	public String xcz_l;
	public String xcz_d;
	public String chy;
	public String chy_l;
	public String chy_d;
	public String cl;
	public String cl_l;
	public String cl_d;
	public String image;
	/**
	 * WeatherAreaPagerAdapter sets this to the display time when it is still null.
	 */
	public Date last_update;
	public Date next_time;
	public int max_delay;
	public long sync_time;
}
