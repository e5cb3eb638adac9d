/*
 * Converts a Gregorian date to a Chinese lunar month and day by counting whole days from the
 * table's starting day through the packed LUNAR_INFO years. It also finds whether a solar term
 * begins that day, using an approximate sun longitude. setTime parses the date into year, month,
 * day, lunarMonth, lunarDay and leap, and toString and getSoralTerm only read those fields.
 * Because the instance is shared, each setTime must come directly before the reads that belong to
 * it. All day arithmetic uses GMT milliseconds, so local clock changes cannot shift a day.
 */
package com.obtatec.aora.weather;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The Chinese lunar date and the solar term of a day (1900 to 2100). Callers share the instance:
 * setTime("year-month-day-hour-min-sec"), then toString() and getSoralTerm().
 */
public class SolarToLunarCalendar {
	/**
	 * One entry a lunar year from 1900: bits 15..4 tell whether months 1..12 have 30 days, bits 3..0
	 * the leap month (0: none), bit 16 whether the leap month has 30 days.
	 */
	private static final int[] LUNAR_INFO = {
		0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
		0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
		0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
		0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
		0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
		0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
		0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
		0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
		0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
		0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
		0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
		0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
		0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
		0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
		0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
		0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
		0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
		0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
		0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
		0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
		0x0d520 };
	private static final String[] MONTHS = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] TENS = { "初", "十", "廿", "三" };
	private static final String[] NUMBERS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
	private static final String[] TERMS = { "小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满",
			"芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至" };
	private static final long DAY = 86400000L;

	/**
	 * Created on the first getInstance call; every caller then gets the same object and therefore
	 * the same date fields.
	 */
	private static SolarToLunarCalendar instance;

	private int year, month, day;
	private int lunarMonth, lunarDay;
	private boolean leap;

	public static SolarToLunarCalendar getInstance() {
		if (instance == null) {
			instance = new SolarToLunarCalendar();
		}
		return instance;
	}

	/** "2024-1-5-23-59-59" or "2024-01-05-23-59-59": only the date counts. */
	public void setTime(String time) {
		String[] fields = time.split("-");
		year = Integer.parseInt(fields[0].trim());
		month = Integer.parseInt(fields[1].trim());
		day = Integer.parseInt(fields[2].trim());
		// Whole days between the table start and the given date. Both instants are GMT midnight,
		// so the division by DAY is exact.
		int offset = (int) ((utc(year, month, day, 0, 0) - utc(1900, 1, 31, 0, 0)) / DAY);
		int y = 0;
		// Subtracts whole lunar years until offset falls inside year y. y indexes LUNAR_INFO from
		// its first entry.
		while (offset >= yearDays(LUNAR_INFO[y])) {
			offset -= yearDays(LUNAR_INFO[y++]);
		}
		int info = LUNAR_INFO[y];
		int leapMonth = info & 0xf;
		leap = false;
		// Walks the months in order. After the month named by the low four bits, it walks the leap
		// month of the same number before going on. Example: with leapMonth 4 and offset past
		// months 1 to 4 but short of the leap month's length, the loop stops with lunarMonth 4 and
		// leap true.
		for (lunarMonth = 1;; lunarMonth++) {
			int days = monthDays(info, lunarMonth);
			if (offset < days) {
				break;
			}
			offset -= days;
			if (lunarMonth == leapMonth) {
				days = (info & 0x10000) != 0 ? 30 : 29;
				if (offset < days) {
					leap = true;
					break;
				}
				offset -= days;
			}
		}
		// offset is now zero-based within the month, so 0 becomes day 1.
		lunarDay = offset + 1;
	}

	/** e.g. 腊月初八, 闰四月十五 */
	@Override
	public String toString() {
		String d;
		// Day 10 has its own spelling. Other multiples of ten take NUMBERS by tens: 20 gives
		// NUMBERS[1] plus the ten sign, and 30 gives NUMBERS[2] plus it. The remaining days join a
		// TENS prefix and a NUMBERS unit: 15 gives TENS[1] + NUMBERS[4], and 3 gives TENS[0] +
		// NUMBERS[2].
		if (lunarDay == 10) {
			d = "初十";
		} else if (lunarDay % 10 == 0) {
			d = NUMBERS[lunarDay / 10 - 1] + "十";
		} else {
			d = TENS[lunarDay / 10] + NUMBERS[lunarDay % 10 - 1];
		}
		return (leap ? "闰" : "") + MONTHS[lunarMonth - 1] + "月" + d;
	}

	/** The solar term that begins on the day (Beijing time), or "" */
	public String getSoralTerm() {
		// Midnight of the date in UTC+8, expressed as a UTC instant: GMT midnight minus eight
		// hours.
		long start = utc(year, month, day, 0, 0) - 8 * 3600000L;
		// The longitude circle is cut into 24 sectors of 15 degrees. A term begins on this day
		// exactly when the sector at the day's end differs from the one at its start.
		int from = (int) Math.floor(sunLongitude(start) / 15);
		int to = (int) Math.floor(sunLongitude(start + DAY) / 15);
		// Rotates sector numbers to TERMS order. For to = 19, (19 * 15 + 75) % 360 / 15 = 360 %
		// 360 / 15 = 0, giving TERMS[0]. The following sectors map to the following names.
		return from == to ? "" : TERMS[(to * 15 + 75) % 360 / 15];
	}

	/** The sun's apparent ecliptic longitude in degrees at a time (low-precision solar formula). */
	private static double sunLongitude(long time) {
		double t = (time / (double) DAY - 10957.5) / 36525;
		double m = Math.toRadians(357.52911 + 35999.05029 * t);
		double c = (1.914602 - 0.004817 * t) * Math.sin(m) + 0.019993 * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
		double l = 280.46646 + 36000.76983 * t + c - 0.00569 - 0.00478 * Math.sin(Math.toRadians(125.04 - 1934.136 * t));
		// Puts the result into [0, 360) even when l % 360 is negative.
		return (l % 360 + 360) % 360;
	}

	private static int monthDays(int info, int month) {
		// Month 1 tests 0x10000 >> 1 = 0x8000, which is bit 15; month 12 tests bit 4.
		return (info & (0x10000 >> month)) != 0 ? 30 : 29;
	}

	private static int yearDays(int info) {
		// The leap month's days count only when the low four bits name a leap month; the twelve
		// regular months are always added.
		int days = (info & 0xf) == 0 ? 0 : ((info & 0x10000) != 0 ? 30 : 29);
		for (int m = 1; m <= 12; m++) {
			days += monthDays(info, m);
		}
		return days;
	}

	private static long utc(int year, int month, int day, int hour, int minute) {
		// GMT has no clock shifts, so every day is exactly DAY long. clear() also zeroes seconds
		// and milliseconds, so only the set fields count.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.clear();
		c.set(year, month - 1, day, hour, minute);
		return c.getTimeInMillis();
	}
}
