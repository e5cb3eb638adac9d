/*
 * Turns an XML weather feed held in a string into a list of Weather objects, keeping only items
 * whose city, and in one overload also province, match the caller's values. Both parse overloads
 * feed the string into one shared pull parser, scan for "item" start tags and hand each to
 * parseItem, which reads child elements until the closing item tag. parseItem fills fields through
 * parseText and the validate helpers, which replace unreadable numbers and dates with fallbacks
 * instead of failing. The parser and both date formats are instance state of a single lazily
 * created object, so every call reuses and resets the same parser position.
 */
package com.obtatec.aora.weather;

import android.util.Log;
import android.util.Xml;

import java.io.StringReader;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;

public class DataParser {
    /**
     * Log tag used for every message this class writes.
     */
    static String TAG = "AoraWeather";

    /**
     * The shared instance, created on the first getInstance call.
     */
    static DataParser instance;

    /**
     * One pull parser reused by every parse call; setInput replaces its input and read position
     * each time.
     */
    XmlPullParser parser = Xml.newPullParser();

    /**
     * Parses day-only dates for the date element, read in GMT (set in the constructor).
     */
    SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Parses full timestamps for last_update and next_time, using the device's default time zone
     * since none is set.
     */
    SimpleDateFormat timeParser = null;

    private DataParser() {
        dateParser.setTimeZone(TimeZone.getTimeZone("GMT"));
        timeParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Creates the instance on first use and returns the same object afterwards.
     */
    public static DataParser getInstance() {
        if (instance == null) {
            instance = new DataParser();
        }
        return instance;
    }

    /**
     * Returns the items whose city element equals city; empty content skips parsing and yields an
     * empty list. Any exception, including a null city, is logged and the items collected so far
     * are returned.
     */
    public List<Weather> parse(String content, String city) {
        List<Weather> weathers = new ArrayList<Weather>();
        if (!"".equals(content)) {
            try {
                parser.setInput(new StringReader(content));

                // Only START_TAG events are acted on; text, end tags and other events fall through
                // the switch and are skipped.
                while (true) {
                    int type = parser.next();
                    if (type == XmlPullParser.END_DOCUMENT) {
                        break;
                    }

                    switch (type) {
                        case XmlPullParser.START_TAG:
                            if ("item".equals(parser.getName())) {
                                Weather w = parseItem();
                                // parseItem has already consumed the item's closing tag, so the
                                // loop resumes after it. An item without a city element has a null
                                // city and is skipped.
                                if (city.equals(w.city)) {
                                    weathers.add(w);
                                }
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "error", e);
            }
        }
        return weathers;
    }

    /**
     * Same scan as the two-argument overload, but an item is kept only when both province and city
     * match exactly.
     */
    public List<Weather> parse(String content, String province, String city) {
        List<Weather> weathers = new ArrayList<Weather>();
        if (!"".equals(content)) {
            try {
                if (parser != null) {
                    parser.setInput(new StringReader(content));
                    while (true) {
                        int type = parser.next();
                        if (type == XmlPullParser.END_DOCUMENT) {
                            break;
                        }

                        switch (type) {
                            case XmlPullParser.START_TAG:
                                if ("item".equals(parser.getName())) {
                                    Weather w = parseItem();
                                    if (province.equals(w.province) && city.equals(w.city)) {
                                        weathers.add(w);
                                    }
                                }
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "error-parse", e);
            }
        }
        return weathers;
    }

    /**
     * Reads events after an item start tag until the matching item end tag and returns the filled
     * Weather. A child tag is recognised by name and parseText reads the single event after it;
     * unknown tags are ignored. When the child's text has been consumed, the child's own end tag
     * comes next and is passed over because its name is not "item".
     */
    private Weather parseItem() {
        Weather w = new Weather();
        while (true) {
            try {
                int type = parser.next();
                if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("date")) {
                            String date = parseText();
                            // The text is parsed with the date-only format; a missing or
                            // unparsable value becomes the current time (see validateDate).
                            w.date = validateDate(dateParser, date);

                        } else if (parser.getName().equals("detail_url")) {
                            w.detail_url = parseText();
                        } else if (parser.getName().equals("city_id")) {
                            w.city_id = parseText();
                        } else if (parser.getName().equals("province")) {
                            w.province = parseText();
                        } else if (parser.getName().equals("city")) {
                            w.city = parseText();
                        } else if (parser.getName().equals("status")) {
                            w.status = parseText();
                        } else if (parser.getName().equals("status1")) {
                            w.status1 = parseText();
                        } else if (parser.getName().equals("status2")) {
                            w.status2 = parseText();
                        } else if (parser.getName().equals("direction1")) {
                            w.direction1 = parseText();
                            // An empty direction1 element yields null from parseText; it is
                            // replaced by a fixed placeholder text so the field is never null.
                            if (w.direction1 == null) {
                                w.direction1 = "无";
                            }
                        } else if (parser.getName().equals("direction2")) {
                            w.direction2 = parseText();
                        } else if (parser.getName().equals("power")) {
                            w.power = parseText();
                        } else if (parser.getName().equals("power1")) {
                            w.power1 = parseText();
                        } else if (parser.getName().equals("power2")) {
                            w.power2 = parseText();
                        } else if (parser.getName().equals("nowtemp")) {
                            String temperature = parseText();
                            // Numeric temperatures fall back to 0 when the text is missing or not
                            // an integer, e.g. "23" gives 23 and "" gives 0.
                            w.temperature = validateInt(temperature);
                        } else if (parser.getName().equals("temperature1")) {
                            String temperature1 = parseText();
                            w.temperature1 = validateInt(temperature1);
                        } else if (parser.getName().equals("temperature2")) {
                            String temperature2 = parseText();
                            w.temperature2 = validateInt(temperature2);
                        } else if (parser.getName().equals("tgd1")) {
                            w.tgd1 = parseText();
                        } else if (parser.getName().equals("tgd2")) {
                            w.tgd2 = parseText();
                        } else if (parser.getName().equals("zwx")) {
                            w.zwx = parseText();
                            // Keeps the text only if it is a whole number; otherwise it becomes
                            // "5", e.g. "3" stays "3" and "abc" becomes "5". The same rule applies
                            // to ssd, xcz, chy and cl.
                            w.zwx = validateInteger(w.zwx);
                        } else if (parser.getName().equals("zwx_d")) {
                            w.zwx_d = parseText();
                        } else if (parser.getName().equals("zwx_s")) {
                            w.zwx_s = parseText();
                        } else if (parser.getName().equals("ktk")) {
                            w.ktk = parseText();
                        } else if (parser.getName().equals("ktk_l")) {
                            w.ktk_l = parseText();
                        } else if (parser.getName().equals("ktk_s")) {
                            w.ktk_s = parseText();
                        } else if (parser.getName().equals("ssd")) {
                            w.ssd = parseText();
                            w.ssd = validateInteger(w.ssd);
                        } else if (parser.getName().equals("ssd_l")) {
                            w.ssd_l = parseText();
                        } else if (parser.getName().equals("ssd_d")) {
                            w.ssd_d = parseText();
                        } else if (parser.getName().equals("pollution")) {
                            w.pollution = parseText();
                        } else if (parser.getName().equals("pollution_l")) {
                            w.pollution_l = parseText();
                        } else if (parser.getName().equals("pollution_d")) {
                            w.pollution_d = parseText();
                        } else if (parser.getName().equals("xcz")) {
                            w.xcz = parseText();
                            w.xcz = validateInteger(w.xcz);
                        } else if (parser.getName().equals("xcz_l")) {
                            w.xcz_l = parseText();
                        } else if (parser.getName().equals("xcz_d")) {
                            w.xcz_d = parseText();
                        } else if (parser.getName().equals("chy")) {
                            w.chy = parseText();
                            w.chy = validateInteger(w.chy);
                        } else if (parser.getName().equals("chy_l")) {
                            w.chy_l = parseText();
                        } else if (parser.getName().equals("chy_d")) {
                            w.chy_d = parseText();
                        } else if (parser.getName().equals("cl")) {
                            w.cl = parseText();
                            w.cl = validateInteger(w.cl);
                        } else if (parser.getName().equals("cl_l")) {
                            w.cl_l = parseText();
                        } else if (parser.getName().equals("cl_d")) {
                            w.cl_d = parseText();
                        } else if (parser.getName().equals("image")) {
                            w.image = parseText();
                        } else if (parser.getName().equals("last_update")) {
                            String time = parseText();
                            w.last_update = validateDate(timeParser, time);
                        } else if (parser.getName().equals("next_time")) {
                            String time = parseText();
                            w.next_time = validateDate(timeParser, time);
                        } else if (parser.getName().equals("max_delay")) {
                            String maxDelay = parseText();
                            w.max_delay = validateInt(maxDelay);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("item")) {
                            if (w != null) {
                                // sync_time records when the item was parsed, in milliseconds
                                // since the epoch.
                                w.sync_time = new Date().getTime();
                            }
                            return w;
                        }
                        break;
                }

            } catch (Exception e) {
                Log.d(TAG, "error-data parser", e);
                // A read error stops this item; the partly filled Weather is still returned below
                // and the outer parse continues from the parser's current position.
                break;
            }
        }
        // Reached when the document ends before the item's end tag or after an error; the result
        // is still stamped with the sync time.
        if (w != null) {
            w.sync_time = new Date().getTime();
        }
        return w;
    }

    /**
     * Advances exactly one event and returns its trimmed text. If the element is empty the event
     * read is the end tag, so the result is null and that end tag has already been consumed.
     */
    private String parseText() {
        String s = null;
        try {
            if (parser.next() == XmlPullParser.TEXT) {
                s = parser.getText().trim();
            }
        } catch (Exception e) {
            Log.d(TAG, "error", e);
        }
        return s;
    }

    /**
     * Returns the value unchanged if Integer.valueOf accepts it; null, empty or non-numeric text
     * returns "5".
     */
    private String validateInteger(String aValue) {
        try {
            Integer.valueOf(aValue);
        } catch (Exception e) {
            aValue = "5";
        }
        return aValue;
    }

    /**
     * Returns the parsed integer or 0 for any failure, including null input.
     */
    private int validateInt(String value) {
        int i = 0;
        try {
            i = Integer.valueOf(value);
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * parse with a ParsePosition returns null instead of throwing on unmatched text; setting that
     * null on the Calendar throws, so both a null input and an unparsable one fall through to the
     * current date. Text with a matching prefix parses just that prefix.
     */
    private Date validateDate(SimpleDateFormat format, String time) {
        Date d;
        try {
            d = format.parse(time, new ParsePosition(0));
            Calendar c = Calendar.getInstance();
            c.setTime(d);
        } catch (Exception e) {
            d = new Date();
        }
        return d;
    }
}
