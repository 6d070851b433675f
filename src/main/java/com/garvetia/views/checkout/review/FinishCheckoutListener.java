package com.garvetia.views.checkout.review;

/**
 * Told when checkout ends, by an order sent or a discarded cart.
 */
public interface FinishCheckoutListener {
    void onCheckoutFinished();
}
