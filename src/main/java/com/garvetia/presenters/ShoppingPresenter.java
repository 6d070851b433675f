package com.garvetia.presenters;

import android.content.Context;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.Place;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shopping decisions on one cart: removing items and choosing when the order is due.
 */
public class ShoppingPresenter {

    /**
     * Minutes between two schedule options.
     */
    private static final int SCHEDULE_STEP_MINUTES = 30;

    private final Context mContext;
    private final CartPresenter mCartPresenter;

    public ShoppingPresenter(Context context, Cart cart) {
        mContext = context;
        mCartPresenter = new CartPresenter(context, cart);
    }

    public CartPresenter getCartPresenter() {
        return mCartPresenter;
    }

    /**
     * True when the cart holds at most one item, so a removal leaves it empty.
     */
    public boolean isRemovingLastItem() {
        return mCartPresenter.getItem().getCartItems().size() <= 1;
    }

    /**
     * "As soon as possible" while the place is open by its hours, then one option every 30 minutes
     * from the earliest time an order can be placed for (OldPlacePresenter.getDateToOrderAhead),
     * rounded up, until the next closing time. Empty for a cart without a place.
     */
    public List<ScheduleOption> getScheduleOptions() {
        final List<ScheduleOption> options = new ArrayList<>();
        final Place place = mCartPresenter.getItem().getPlace();
        if (place == null) {
            return options;
        }

        final OldPlacePresenter placePresenter = new OldPlacePresenter(mContext, place);
        if (placePresenter.isOpenNow()) {
            options.add(new ScheduleOption(null, mContext.getString(R.string.text_schedule_as_soon_as_possible)));
        }

        final Calendar slot = placePresenter.getDateToOrderAhead();
        final Calendar close = placePresenter.getNextCloseTime();
        if (slot == null || close == null) {
            return options;
        }

        // Rounds up to a whole step, e.g. 19:05:10 gives 19:30 and 19:30:00 stays.
        if (slot.get(Calendar.SECOND) > 0 || slot.get(Calendar.MILLISECOND) > 0) {
            slot.add(Calendar.MINUTE, 1);
        }
        slot.set(Calendar.SECOND, 0);
        slot.set(Calendar.MILLISECOND, 0);
        slot.add(Calendar.MINUTE, (SCHEDULE_STEP_MINUTES - slot.get(Calendar.MINUTE) % SCHEDULE_STEP_MINUTES) % SCHEDULE_STEP_MINUTES);

        while (slot.before(close)) {
            final Date date = slot.getTime();
            final String text = CartPresenter.getDueText(mContext, date);
            options.add(new ScheduleOption(date, text.substring(0, 1).toUpperCase() + text.substring(1)));
            slot.add(Calendar.MINUTE, SCHEDULE_STEP_MINUTES);
        }
        return options;
    }

    /**
     * A time the cart can be due, for Cart.setDue.
     */
    public static class ScheduleOption {
        /**
         * Null for as soon as possible.
         */
        public final Date date;
        /**
         * What the row shows, e.g. "Hoje às 19:30".
         */
        public final String text;

        ScheduleOption(Date date, String text) {
            this.date = date;
            this.text = text;
        }
    }
}
