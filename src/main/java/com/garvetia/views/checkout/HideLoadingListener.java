/*
 * Single-method callback that hides a loading indicator during checkout.
 */
package com.garvetia.views.checkout;

public interface HideLoadingListener {
    void hideLoading();
}
