package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * One weekly opening period of a place
 */
@ParseClassName(OpenRange.PARSE_CLASS_NAME)
public class OpenRange extends ParseObject {

    public static final String PARSE_CLASS_NAME = "OpenRange";

    public static final String KEY_DAY = "day";
    public static final String KEY_START = "start";
    public static final String KEY_END = "end";


    /**
     * Default constructor
     */
    public OpenRange() {
    }


    /**
     * Gets the weekday as a Calendar.DAY_OF_WEEK value, 1 (Sunday) to 7 (Saturday)
     */
    public int getDay() {
        return getInt(KEY_DAY);
    }


    /**
     * Gets the opening time in milliseconds since the start of the day
     */
    public long getStart() {
        return getLong(KEY_START);
    }


    /**
     * Gets the closing time in milliseconds since the start of the day
     */
    public long getEnd() {
        return getLong(KEY_END);
    }


}
