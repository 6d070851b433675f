/*
 * Takes checkout to the review using the pickup row, cash and a change amount of 50. It then
 * checks that the cart stores CASH with 50 as change, and that the payment page and the review
 * both show the same label.
 */
package com.garvetia.checkout;

import android.widget.TextView;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.views.checkout.payment.PaymentFragment;
import com.garvetia.views.checkout.review.CheckoutReviewFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Paying cash at pickup asks how much change the user needs.
 */
public class PaymentStepTest extends ReviewTestCase {

    @Test
    public void cashAsksForChange() throws Exception {
        signUp(true);
        openCheckout();
        // The last argument is typed into the change dialog that toReview fills in when cash is
        // chosen.
        CheckoutReviewFragment review = toReview("Retirar no restaurante", "Dinheiro", "50");

        assertEquals("CASH", Cart.getCurrentCart().getPaymentForm());
        assertEquals(50f, Cart.getCurrentCart().getChangeFor(), 0);
        assertTrue(texts(page(PaymentFragment.class).getView()).contains("Dinheiro (troco para R$ 50,00)"));
        TextView payment = (TextView) review.getView().findViewById(R.id.payment_text_view);
        assertEquals("Dinheiro (troco para R$ 50,00)", payment.getText().toString());
    }
}
