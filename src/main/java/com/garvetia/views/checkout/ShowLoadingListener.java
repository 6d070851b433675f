/*
 * Single-method callback that shows a loading indicator during checkout.
 */
package com.garvetia.views.checkout;

public interface ShowLoadingListener {
    void showLoading();
}
