package com.garvetia.views.checkout;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface CheckoutPagerView extends MvpView {

    /**
     * Addresses, credit cards, the place and the user's stamps have all loaded.
     */
    void onLoadContent();

    void onLoadFailed(Throwable e);
}
