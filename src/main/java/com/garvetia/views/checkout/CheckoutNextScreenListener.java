package com.garvetia.views.checkout;

/**
 * Moves the checkout pager on to the next step.
 */
public interface CheckoutNextScreenListener {
    void goToNextScreen();
}
