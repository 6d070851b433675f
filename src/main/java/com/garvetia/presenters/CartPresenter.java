package com.garvetia.presenters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Texts about one cart for the cart rows and the checkout.
 */
public class CartPresenter extends Presenter<Cart> {

    public CartPresenter(Context context, Cart item) {
        super(context, item);
    }

    /**
     * "Agendado para hoje às 19:30" with the day and time in bold, or "Assim que possível" for a
     * cart without a due time.
     */
    public CharSequence getTimingString() {
        final Date due = getItem().getDue();
        if (due == null) {
            return mContext.getString(R.string.text_schedule_as_soon_as_possible);
        }
        final String when = getDueText(mContext, due);
        final SpannableString timing = new SpannableString(mContext.getString(R.string.text_cart_scheduled_for, when));
        final int start = timing.toString().lastIndexOf(when);
        timing.setSpan(new StyleSpan(Typeface.BOLD), start, start + when.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return timing;
    }

    /**
     * "hoje às 19:30", "amanhã às 12:00", or the weekday for a later day, e.g. "sábado às 12:00".
     * The time follows the device's time format.
     */
    static String getDueText(Context context, Date due) {
        final long dueDay = DateTimeUtils.getStartOfTheDay(due).getTimeInMillis();
        final Calendar day = DateTimeUtils.getStartOfTheDay(new Date());
        final String dayText;
        if (dueDay == day.getTimeInMillis()) {
            dayText = context.getString(R.string.text_schedule_today);
        } else {
            day.add(Calendar.DAY_OF_MONTH, 1);
            if (dueDay == day.getTimeInMillis()) {
                dayText = context.getString(R.string.text_schedule_tomorrow);
            } else {
                final Calendar dueCalendar = Calendar.getInstance();
                dueCalendar.setTime(due);
                dayText = OldPlacePresenter.weekdayName(dueCalendar.get(Calendar.DAY_OF_WEEK));
            }
        }
        return context.getString(R.string.text_schedule_day_at_time, dayText, DateFormat.getTimeFormat(context).format(due));
    }
}
