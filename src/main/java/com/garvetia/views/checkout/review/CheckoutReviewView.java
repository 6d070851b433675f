/*
 * Mosby view of the checkout review screen, which its presenter drives. The presenter pushes in
 * the cart state, asks for phone verification or phone entry, and reports a closed place, loading
 * and errors. It also signals when the order has been placed.
 */
package com.garvetia.views.checkout.review;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.garvetia.views.cart.CartView;
import com.hannesdorfmann.mosby.mvp.MvpView;

public interface CheckoutReviewView extends MvpView {

    void loadContent(CartView.State state);

    void showError(Throwable err);

    void navigateToCall(@NonNull Uri uri);

    void verifyPhone();

    void askPhone();

    /**
     * Every check passed; the user confirms before the order is placed.
     */
    void confirmCheckout();

    void showClosedPlace();

    void showLoading();

    void checkoutSuccessful();

    void showPaymentError();
}
