/*
 * Works out a place's opening status from its weekly list of OpenRange entries. Each range's day
 * is compared with Calendar DAY_OF_WEEK values, and its start and end are used as millisecond
 * offsets from midnight. The ranges are sorted into three lists, for today, tomorrow and the later
 * days of the coming week, and these lists are rebuilt only when the weekday changes. The elapsed
 * time since midnight is refreshed on every loadOpenRangesIfNeeded call. isNotOpenYet and
 * isOpenNow scan today's list and record the matching range in fields, which getPlaceOpenStatus,
 * getNextOpenTime and getNextCloseTime read right after calling them.
 */
package com.garvetia.presenters;

import android.content.Context;

import com.garvetia.R;
import com.garvetia.data.OpenRange;
import com.garvetia.data.Place;
import com.garvetia.utils.DateTimeUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OldPlacePresenter extends Presenter<Place> {

    /**
     * Never returns 0, so equal ranges sort with lhs after rhs. Example on a Friday (6): Monday
     * (2) maps to 9 and Saturday stays 7, so Saturday sorts first.
     */
    Comparator<OpenRange> mComparator = (lhs, rhs) -> {
        // orders by day, then by start time; -1 if lhs comes first, otherwise 1
        int result = -1;

        if (lhs.getDay() == rhs.getDay()) {
            if (lhs.getStart() >= rhs.getStart()) {
                result = 1;
            }
        } else {
            if (dayInWeekAhead(lhs) >= dayInWeekAhead(rhs)) {
                result = 1;
            }
        }

        return result;
    };

    /**
     * mLastWeekDay starts at 0, which matches no DAY_OF_WEEK value (1–7), so the first
     * loadOpenRangesIfNeeded always builds the lists.
     */
    private long mMillisecondsSinceDayBegan;
    private int mLastWeekDay;

    private List<OpenRange> mRangesForToday = new ArrayList<>();
    private List<OpenRange> mRangesForTomorrow = new ArrayList<>();
    private List<OpenRange> mRangesDaysAhead = new ArrayList<>();

    // if open now, where open
    private OpenRange mCurrentRangeOpen;

    // if closed now, when open next
    private OpenRange mNextOpenRange;


    public OldPlacePresenter(Context context, Place item) {
        super(context, item);
        loadOpenRangesIfNeeded();
    }

    /**
     * The range's weekday moved into the coming week, as loadOpenRanges buckets it.
     */
    private int dayInWeekAhead(OpenRange openRange) {
        // Example on a Thursday (5): a Tuesday range (3) maps to 10, and a Thursday range stays 5.
        return openRange.getDay() < mLastWeekDay ? openRange.getDay() + 7 : openRange.getDay();
    }

    public static String weekdayName(int weekday) {
        String[] weekDays = DateFormatSymbols.getInstance().getWeekdays();
        // getWeekdays is indexed by the Calendar constants, so weekday must be SUNDAY (1) through
        // SATURDAY (7).
        return replaceUnnecessaryStrings(weekDays[weekday]);
    }

    public static String replaceUnnecessaryStrings(String weekDay) {
        // Strips this suffix from locale weekday names, so "segunda-feira" becomes "segunda".
        return weekDay.replace("-feira", "");
    }

    public String getPlaceOpenStatus() {

        loadOpenRangesIfNeeded();

        // Used when the place has no ranges or no branch below matches.
        String status = mContext.getString(R.string.text_place_closed);

        ArrayList<OpenRange> ranges = getItem().getOpenRanges();

        if (ranges.size() > 0) {
            // The order matters: isNotOpenYet sets mNextOpenRange and isOpenNow sets
            // mCurrentRangeOpen, and each branch reads only the field its own check just set.
            if (isNotOpenYet()) {
                status = mContext.getString(
                        R.string.text_place_closed_until_hour,
                        DateTimeUtils.timeForMilliseconds(mContext, mNextOpenRange.getStart())
                );
            } else if (isOpenNow()) {
                String openAt = DateTimeUtils.timeForMilliseconds(mContext, mCurrentRangeOpen.getStart());
                String closeAt = DateTimeUtils.timeForMilliseconds(mContext, mCurrentRangeOpen.getEnd());
                status = mContext.getString(R.string.text_place_open, openAt, closeAt);
            } else if (willOpenTomorrow()) {
                // Past today's closing, tomorrow is named only when the place opens then.
                status = mContext.getString(R.string.text_place_closed_until_day,
                        mContext.getString(R.string.text_tomorrow));
            } else if (willOpenThisWeek()) {
                // The sorted later-days list has the nearest day, with its earliest start, at
                // index 0.
                OpenRange openRangeNext = mRangesDaysAhead.get(0);
                status = mContext.getString(
                        R.string.text_place_closed_until_day,
                        weekdayName(openRangeNext.getDay()));
            }
        }
        return status;
    }

    public void loadOpenRangesIfNeeded() {

        Calendar calNow = Calendar.getInstance();
        Calendar calStartOfDay = DateTimeUtils.getStartOfTheDay(calNow.getTime());
        // For example, at 09:30 this is 34,200,000.
        mMillisecondsSinceDayBegan = calNow.getTimeInMillis() - calStartOfDay.getTimeInMillis();

        int currentWeekday = calNow.get(Calendar.DAY_OF_WEEK);
        // The lists are rebuilt only on a weekday change, so ranges edited later the same day show
        // up only through a direct loadOpenRanges call.
        if (currentWeekday != mLastWeekDay) {
            mLastWeekDay = currentWeekday;
            loadOpenRanges();
        }
    }

    public void loadOpenRanges() {
        ArrayList<OpenRange> ranges = getItem().getOpenRanges();

        mRangesForToday.clear();
        mRangesForTomorrow.clear();
        mRangesDaysAhead.clear();

        for (OpenRange openRange : ranges) {

            // Days before today are shifted a week ahead. Example on a Saturday (7): Sunday (1)
            // becomes 8 and lands in tomorrow, while Monday (2) becomes 9 and lands in days ahead.
            int weekdayAhead =
                    openRange.getDay() < mLastWeekDay ?
                            openRange.getDay() + 7 : openRange.getDay();

            if (weekdayAhead == mLastWeekDay) {
                mRangesForToday.add(openRange);
            } else if (weekdayAhead == (mLastWeekDay + 1)) {
                mRangesForTomorrow.add(openRange);
            } else {
                mRangesDaysAhead.add(openRange);
            }
        }

        // Sorting puts each day's ranges in start order, which isNotOpenYet relies on.
        Collections.sort(mRangesForToday, mComparator);
        Collections.sort(mRangesForTomorrow, mComparator);
        Collections.sort(mRangesDaysAhead, mComparator);
    }

    /**
     * Method that will check are place closed or will open later today
     *
     * @return true if will open later today and false if was closed and will
     * open again later at all in the week
     */
    private boolean isNotOpenYet() {

        if (mRangesForToday.size() > 0) {
            // The current time must fall in the gap between the previous range's end and this
            // range's start. With 08:00–12:00 and 14:00–18:00, at 13:00 the second range matches
            // and 14:00 is next; at 10:00 neither matches.
            long lastTimeWasClosedMillis = 0;
            for (OpenRange openRange : mRangesForToday) {
                if (mMillisecondsSinceDayBegan < openRange.getStart()
                        && mMillisecondsSinceDayBegan >= lastTimeWasClosedMillis) {
                    mNextOpenRange = openRange;
                    return true;
                }
                lastTimeWasClosedMillis = openRange.getEnd();
            }
        }

        return false;
    }

    public boolean isOpenNow() {

        // Cleared so that a range from an earlier call is not left behind when nothing matches
        // now.
        mCurrentRangeOpen = null;

        if (mRangesForToday.size() > 0) {
            for (OpenRange openRange : mRangesForToday) {
                // Both bounds are strict, so the exact start or end instant counts as not open.
                if (mMillisecondsSinceDayBegan > openRange.getStart()
                        && mMillisecondsSinceDayBegan < openRange.getEnd()) {
                    mCurrentRangeOpen = openRange;
                    return true;
                }
            }
        }
        return false;

    }


    private boolean willOpenTomorrow() {
        return mRangesForTomorrow.size() > 0;
    }

    private boolean willOpenThisWeek() {
        return mRangesDaysAhead.size() > 0;
    }

    public boolean isOpenForOrder(int minimumTimeToPrepareInMinutes) {

        if (mRangesForToday.size() > 0) {
            for (OpenRange openRange : mRangesForToday) {
                // The order window opens one hour before the range start, moved later by the
                // preparation time. Example: start 10:00 with 30 minutes gives 09:30.
                int openRangeStart = (int) (openRange.getStart()
                        - TimeUnit.HOURS.toMillis(1)
                        + TimeUnit.MINUTES.toMillis(minimumTimeToPrepareInMinutes));
                if (mMillisecondsSinceDayBegan > openRangeStart
                        && mMillisecondsSinceDayBegan < openRange.getEnd()) {
                    return true;
                }
            }
        }
        return false;

    }

    public Calendar getNextOpenTime() {

        loadOpenRangesIfNeeded();
        Calendar calStartOfDay = DateTimeUtils.getStartOfTheDay(new Date());

        if (isNotOpenYet()) {
            // because we're looking only for hours, we don't have to check if we crossed day boundary

            calStartOfDay.set(Calendar.MILLISECOND,
                    (int) (calStartOfDay.get(Calendar.MILLISECOND) + mNextOpenRange.getStart()));
        } else if (isOpenNow()) { // so it's open
            calStartOfDay.set(Calendar.MILLISECOND,
                    (int) (calStartOfDay.get(Calendar.MILLISECOND) + mCurrentRangeOpen.getStart()));
        } else { // not opening again today
            // Also reached when today's ranges have all passed and no other day has any.
            if (mRangesForTomorrow.size() == 0 && mRangesDaysAhead.size() == 0) { // no opening in the following days
                return null;
            } else {
                // Tomorrow is preferred; otherwise the nearest later day is used.
                OpenRange openRangeNext = mRangesForTomorrow.size() > 0 ? mRangesForTomorrow.get(0) : mRangesDaysAhead.get(0);
                // The result can exceed the month's length, for example 33, and relies on the
                // Calendar rolling it into the next month.
                int nextDayOfMonth = getNextDayOfMonth(calStartOfDay, openRangeNext);
                calStartOfDay.set(Calendar.MILLISECOND, (int) (calStartOfDay.get(Calendar.MILLISECOND) + openRangeNext.getStart()));
                calStartOfDay.set(Calendar.DAY_OF_MONTH, nextDayOfMonth);
            }
        }

        return calStartOfDay;
    }

    public Calendar getNextCloseTime() {

        loadOpenRangesIfNeeded();

        Calendar calStartOfDay = DateTimeUtils.getStartOfTheDay(new Date());

        // When the place is not open yet, the closing time is the end of the upcoming range today.
        if (isNotOpenYet()) {
            // because we're looking only for hours, we don't have to check if we crossed day boundary
            calStartOfDay.set(
                    Calendar.MILLISECOND,
                    (int) (calStartOfDay.get(Calendar.MILLISECOND) + mNextOpenRange.getEnd())
            );
        } else if (isOpenNow()) { // so it's open
            calStartOfDay.set(
                    Calendar.MILLISECOND,
                    (int) (calStartOfDay.get(Calendar.MILLISECOND) + mCurrentRangeOpen.getEnd())
            );
        } else { // not opening again today
            if (mRangesForTomorrow.size() == 0 && mRangesDaysAhead.size() == 0) { // no opening in the following days
                return null;
            } else {
                OpenRange openRangeNext = mRangesForTomorrow.size() > 0 ? mRangesForTomorrow.get(0) : mRangesDaysAhead.get(0);
                int nextDayOfMonth = getNextDayOfMonth(calStartOfDay, openRangeNext);
                calStartOfDay.set(
                        Calendar.MILLISECOND,
                        (int) (calStartOfDay.get(Calendar.MILLISECOND) + openRangeNext.getEnd())
                );
                calStartOfDay.set(Calendar.DAY_OF_MONTH, nextDayOfMonth);
            }
        }

        return calStartOfDay;
    }

    public int getNextDayOfMonth(Calendar currentCalendar, OpenRange range) {
        int currentWeekDay = currentCalendar.get(Calendar.DAY_OF_WEEK);
        int dayOfMonth = currentCalendar.get(Calendar.DAY_OF_MONTH);

        // Days before the current weekday are moved a week ahead, as in dayInWeekAhead.
        int openWeekDay = range.getDay() < currentWeekDay ? range.getDay() + 7 : range.getDay();

        // Example on Friday the 30th (6) with a Monday range (2 becomes 9): 9 − 6 + 30 = 33.
        return openWeekDay - currentWeekDay + dayOfMonth;
    }

    /**
     * Earliest time an order can be placed for, adding the place's minimum order-ahead minutes
     */
    public Calendar getDateToOrderAhead() {

        Calendar dateToOrderAheadCalendar;

        // When the place is open, ordering counts from now; otherwise it counts from the next
        // opening, which may be null.
        if (isOpenNow()) {
            dateToOrderAheadCalendar = Calendar.getInstance();
        } else {
            dateToOrderAheadCalendar = getNextOpenTime();
        }

        if (dateToOrderAheadCalendar == null) {
            return null;
        }

        // Minutes past 59 rely on the Calendar carrying them over: 10:50 plus 20 sets minute 70,
        // which becomes 11:10.
        int minTimeMinutes = dateToOrderAheadCalendar.get(Calendar.MINUTE) + getItem().getMinTimeToOrderAhead();
        dateToOrderAheadCalendar.set(Calendar.MINUTE, minTimeMinutes);

        return dateToOrderAheadCalendar;

    }
}
