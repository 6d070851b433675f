/*
 * Callback fired when the user asks to change the address.
 */
package com.garvetia.views.checkout.review;

public interface ChangeAddressListener {
    void onChangeAddressClick();
}
