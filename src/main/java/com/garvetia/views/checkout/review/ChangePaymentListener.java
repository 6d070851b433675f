/*
 * Callback fired when the user asks to change the payment method.
 */
package com.garvetia.views.checkout.review;

public interface ChangePaymentListener {
    void onChangePaymentClick();
}
