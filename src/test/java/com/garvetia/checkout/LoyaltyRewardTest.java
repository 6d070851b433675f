/*
 * Builds a review page for a user holding a given number of stamps and checks the loyalty row it
 * shows. openReviewWithStamps creates one stamp object per count through a backend POST, and only
 * then opens checkout, so the loaded program already sees them. The row's text, its click listener
 * and the cart's prize list all follow from that count.
 */
package com.garvetia.checkout;

import android.widget.TextView;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.views.checkout.review.CheckoutReviewFragment;
import com.garvetia.views.loyalty.reward.LoyaltyRewardFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * With the program's 5 stamps a prize goes on the cart and can be removed again; with fewer
 * the prize screen stays closed. Stamps are given by the restaurant's side (the master key).
 */
public class LoyaltyRewardTest extends ReviewTestCase {

    @Test
    public void enoughStampsPutAPrizeOnTheCart() throws Exception {
        TextView loyalty = openReviewWithStamps(5);
        assertEquals("Você tem carimbos suficientes! Toque para trocar por um prêmio", loyalty.getText().toString());

        loyalty.performClick();
        LoyaltyRewardFragment reward = page(LoyaltyRewardFragment.class);
        assertTrue(texts(reward.getView()).contains("R$ 15,00 de desconto no pedido"));
        // Choosing the fries prize replaces the loyalty text with the item's name and puts the
        // fries menu item among the cart's prizes.
        clickRow(reward.getView().findViewById(R.id.loyalty_rewards_container), "Batata frita grátis");

        waitFor(() -> loyalty.getText().toString().equals("Batata frita"));
        assertEquals("ItemBatata", Cart.getCurrentCart().getPrizes().get(0).getMenuItem().getObjectId());
        // Removing the prize empties the list and brings back the enough-stamps text right away.
        page(CheckoutReviewFragment.class).getView().findViewById(R.id.prize_remove_button).performClick();
        assertEquals(0, Cart.getCurrentCart().getPrizes().size());
        assertEquals("Você tem carimbos suficientes! Toque para trocar por um prêmio", loyalty.getText().toString());
    }

    @Test
    public void fewerStampsKeepThePrizesClosed() throws Exception {
        TextView loyalty = openReviewWithStamps(4);
        assertEquals("Você ainda não tem carimbos suficientes para um prêmio", loyalty.getText().toString());
        // Below the threshold the row has no click listener, so the prize screen cannot be opened.
        assertFalse(loyalty.hasOnClickListeners());
    }

    private TextView openReviewWithStamps(int stamps) throws Exception {
        signUp(true);
        for (int i = 0; i < stamps; i++) {
            // Each POST creates one stamp pointing at the signed-up user, so signUp must have set
            // the user field first.
            backend("POST", "classes/LoyaltyStamp",
                    "{\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + user.getObjectId() + "\"}}");
        }
        openCheckout();
        return (TextView) swipeToReview().getView().findViewById(R.id.loyaltyTextView);
    }
}
