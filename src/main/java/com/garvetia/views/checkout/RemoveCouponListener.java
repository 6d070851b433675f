/*
 * Single-method callback run when the remove-coupon control is tapped.
 */
package com.garvetia.views.checkout;

public interface RemoveCouponListener {
    void didTapRemoveCoupon();
}
