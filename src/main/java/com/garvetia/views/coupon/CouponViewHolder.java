/*
 * Binds the cart's coupon TextView with ButterKnife and fills it from a Coupon.
 */
package com.garvetia.views.coupon;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvetia.R;
import com.garvetia.data.Coupon;

/**
 * The coupon line of a cart: what the coupon takes off.
 */
public class CouponViewHolder {

    @BindView(R.id.coupon_text_view)
    TextView couponTextView;

    public CouponViewHolder(View view) {
        ButterKnife.bind(this, view);
    }

    /**
     * A zero value means a percentage-only coupon and a zero percentage a value-only one. For
     * example, 10 percent with value 0 shows the percentage text, and a coupon with both at zero
     * also takes the percentage text.
     */
    public void updateView(Context context, Coupon coupon) {
        if (coupon == null) {
            couponTextView.setText(R.string.text_no_coupon);
        } else if (coupon.getValue() == 0) {
            couponTextView.setText(context.getString(R.string.text_coupon_percentage, coupon.getPercentage()));
        } else if (coupon.getPercentage() == 0) {
            couponTextView.setText(context.getString(R.string.text_coupon_value, coupon.getValue()));
        } else {
            couponTextView.setText(context.getString(R.string.text_coupon_percentage_and_value,
                    coupon.getPercentage(), coupon.getValue()));
        }
    }
}
