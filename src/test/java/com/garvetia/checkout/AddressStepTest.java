/*
 * Drives the checkout's address step for a user who has a phone and two saved addresses. After
 * each row tap it reads the delivery fee label, the Next button and the current cart. The first
 * address must give a fee of 5, both on screen and in the cart. The second must raise a toast and
 * leave the step with no fee shown, Next disabled and no address on the cart.
 */
package com.garvetia.checkout;

import android.view.View;
import android.widget.TextView;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.views.checkout.CheckoutFragment;
import com.garvetia.views.checkout.address.AddressOptionsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * Choosing an address asks the backend for its delivery fee; an address the place does not
 * deliver to is refused and cleared.
 */
public class AddressStepTest extends ReviewTestCase {

    @Test
    public void addressGetsThePlaceFeeAndAnAddressOutOfRangeIsCleared() throws Exception {
        signUp(true);
        addAddress("Avenida Paulista", "Bela Vista", "São Paulo");
        addAddress("Praça Sete de Setembro", "Centro", "Belo Horizonte");
        openCheckout();
        next(page(CheckoutFragment.class));
        AddressOptionsFragment page = page(AddressOptionsFragment.class);
        View list = page.getView().findViewById(R.id.address_options_recycler_view);
        TextView fee = (TextView) page.getView().findViewById(R.id.delivery_fee_text_view);
        View next = page.getView().findViewById(R.id.next_view_button);

        clickRow(list, "Avenida Paulista, 100 - Bela Vista");
        // The fee comes back from the backend, so Next turning enabled marks the point where that
        // answer has been applied.
        waitFor(() -> next.isEnabled());
        assertEquals("R$ 5,00", fee.getText().toString());
        assertEquals(5f, Cart.getCurrentCart().getDeliveryFee(), 0);

        clickRow(list, "Praça Sete de Setembro, 100 - Centro");
        // The refusal shows up as a toast, and the fee, button and cart checks below only hold
        // once it has appeared.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("–", fee.getText().toString());
        assertFalse(next.isEnabled());
        assertFalse(Cart.getCurrentCart().hasSelectedAddress());
        assertNull(Cart.getCurrentCart().getAddress());
    }
}
