package com.garvetia.utils;

import android.content.Context;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {

    /**
     * Formats a time of day given as milliseconds since midnight in the short time format of the
     * default locale, which the app sets to pt-BR: 34,200,000 gives "09:30".
     */
    public static String timeForMilliseconds(Context context, long milliseconds) {
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        // Read as an instant on 1 January 1970 UTC, the milliseconds are exactly the time of day.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return timeFormat.format(new Date(milliseconds));
    }

    /**
     * Midnight (00:00:00.000) of the given date in the default time zone.
     */
    public static Calendar getStartOfTheDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
