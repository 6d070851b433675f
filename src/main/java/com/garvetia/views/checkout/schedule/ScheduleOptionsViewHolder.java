/*
 * RecyclerView holder that shows one ShoppingPresenter.ScheduleOption as plain text.
 */
package com.garvetia.views.checkout.schedule;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvetia.presenters.ShoppingPresenter;

/**
 * One schedule option row; the row's root is its TextView.
 */
public class ScheduleOptionsViewHolder extends RecyclerView.ViewHolder {

    public ScheduleOptionsViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Writes the option's text into the row; the cast holds only while the row layout's root stays
     * a TextView.
     */
    public void updateView(ShoppingPresenter.ScheduleOption option) {
        ((TextView) itemView).setText(option.text);
    }
}
