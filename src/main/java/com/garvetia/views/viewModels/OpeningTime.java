package com.garvetia.views.viewModels;

/**
 * One opening range of a place, as the place screen lists it.
 */
public class OpeningTime {
    /**
     * Weekday name in the default locale.
     */
    public String weekday;
    /**
     * Milliseconds since the start of the day.
     */
    public long startTime;
    public long endTime;
}
