/*
 * Fills a cart summary row with the place name, item names, total, timing and coupon. The coupon
 * delete icon calls a RemoveCouponListener. updateView returns early at several points, so views
 * after a missing place or due time keep their old content.
 */
package com.garvetia.views.cart;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.CartItem;
import com.garvetia.data.Place;
import com.garvetia.presenters.ShoppingPresenter;
import com.garvetia.views.checkout.RemoveCouponListener;
import com.garvetia.views.coupon.CouponViewHolder;

import java.text.NumberFormat;

public class CartViewHolder {
    private final TextView mPlaceNameView;
    private final TextView mDescriptionView;
    private final TextView mTotalView;
    private final TextView mTimeView;
    private final SwipeLayout mSwipeLayout;
    private RemoveCouponListener mListener;
    private final CouponViewHolder mCouponHolder;
    private ShoppingPresenter shoppingPresenter;

    public CartViewHolder(final View convertView) {
        mPlaceNameView = (TextView) convertView.findViewById(R.id.place_name_text_view);
        mDescriptionView = (TextView) convertView.findViewById(R.id.description_text_view);
        mTotalView = (TextView) convertView.findViewById(R.id.total_text_view);
        mTimeView = (TextView) convertView.findViewById(R.id.time_text_view);
        mSwipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe_layout);
        mCouponHolder = new CouponViewHolder(convertView);
        // The listener is read at tap time, so it can be set after construction.
        convertView.findViewById(R.id.delete_coupon_image_view).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.didTapRemoveCoupon();
            }
        });
    }

    public void updateView(Context context, Cart cart) {
        if (context == null) {
            return;
        }
        // The coupon is bound before any of the early returns below.
        mCouponHolder.updateView(context, cart.getCoupon());

        shoppingPresenter = new ShoppingPresenter(context, cart);

        if (mPlaceNameView != null) {
            Place place = cart.getPlace();
            if (place == null) {
                return;
            }
            mPlaceNameView.setText(place.getName());
        }
        if (mDescriptionView != null) {
            String description = "";
            for (CartItem cartItem : cart.getCartItems()) {
                // Each item adds its name and "; ", so items A and B build "A; B; " before the
                // trim.
                description = description + cartItem.getMenuItem().getName() + "; ";
            }
            // Truncate trailing "; " (a cart without items has none)
            description = description.substring(0, Math.max(0, description.length() - 2));
            mDescriptionView.setText(description);
        }

        if (mTotalView != null) {
            // May be overwritten below with the total less the delivery fee.
            mTotalView.setText(NumberFormat.getCurrencyInstance().format(cart.getTotal()));
        }

        if (mTimeView != null) {
            // A missing due time stops binding here, so the fee-less total and the swipe setting
            // below are skipped.
            if (cart.getDue() == null) {
                return;
            }
            mTimeView.setText(shoppingPresenter.getCartPresenter().getTimingString(), TextView.BufferType.SPANNABLE);
        }

        if (mTotalView != null) {
            // Shows the total minus the delivery fee through the price string: a total of 30 with
            // a fee of 5 shows 25.
            mTotalView.setText(context.getString(R.string.text_price, (cart.getTotal() - cart.getDeliveryFee())));
        }

        if (mSwipeLayout != null) {
            // Right swipe is enabled only for carts that have no object id.
            mSwipeLayout.setRightSwipeEnabled(cart.getObjectId() == null);
        }
    }

    public void setListener(RemoveCouponListener listener) {
        mListener = listener;
    }
}
