/*
 * Covers the review's confirm button: the toast each missing condition produces, the shape of a
 * saved cash order on the backend, and what stays on the cart after a failed card payment. check
 * and confirm both tap the same button. check clears earlier toasts and returns the next one,
 * while confirm accepts the confirmation dialog. The checks test switches conditions off and back
 * on in sequence, because a message only appears once every earlier condition passes.
 */
package com.garvetia.checkout;

import android.app.Dialog;
import android.view.View;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.CreditCard;
import com.garvetia.data.Place;
import com.garvetia.data.User;
import com.parse.ParseCloud;
import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The review's checks in their order, an order paid in cash, and a card payment that the
 * billing stand-in declines.
 */
public class ReviewOrderTest extends ReviewTestCase {

    @Test
    public void cashOrderIsSavedAndTheCartReset() throws Exception {
        signUp(true);
        addAddress("Avenida Paulista", "Bela Vista", "São Paulo");
        openCheckout();
        View review = toReview("Avenida Paulista, 100 - Bela Vista", "Dinheiro", "").getView();
        // The subtotal of 29,00 for the two portions plus the 5,00 fee for this address gives a
        // total of 34,00.
        assertTrue(texts(review).containsAll(java.util.Arrays.asList("R$ 29,00", "R$ 5,00", "R$ 34,00")));

        confirm(review);
        waitFor(() -> "Pedido enviado!".equals(ShadowToast.getTextOfLatestToast()));

        // The saved order is read back from the backend for this user, since by now the local
        // current cart has been replaced.
        Cart order = ParseQuery.getQuery(Cart.class).whereEqualTo("user", user).include("cartItems").getFirst();
        assertEquals(Cart.Status.OPEN, order.getStatus());
        assertEquals("GarveTiaLb1", order.getParseObject("label").getObjectId());
        assertEquals("PlaceCentro", order.getPlace().getObjectId());
        assertEquals(29f, order.getSubtotal(), 0.001);
        assertEquals(34f, order.getTotal(), 0.001);
        assertEquals("CASH", order.getPaymentForm());
        assertEquals(0, Cart.getCurrentCart().getCartItems().size());
        // The channels list is waited for before checking that it contains the customer channel
        // built from customerOf_ and the place id.
        waitFor(() -> ParseInstallation.getCurrentInstallation().getList("channels") != null);
        assertTrue(ParseInstallation.getCurrentInstallation().getList("channels").contains("customerOf_PlaceCentro"));
    }

    @Test
    @Config(qualifiers = "+h1000dp") // the delivery payment forms and the card all on screen
    public void declinedCardKeepsTheCartToRetry() throws Exception {
        signUp(true);
        Map<String, String> card = new HashMap<>();
        card.put("brand", "VISA");
        card.put("number", "4111111111111111");
        card.put("holder", "Maria Silva");
        card.put("expiration", "12/30");
        card.put("cvv", "123");
        // The card is created by a cloud function and appended to the user's card list. The user
        // is saved before checkout loads its payment options.
        user.add(User.KEY_CREDIT_CARDS, ParseCloud.<CreditCard>callFunction("addCreditCard", card));
        user.save();
        addAddress("Avenida Paulista", "Bela Vista", "São Paulo");
        openCheckout();
        // A null change skips the change dialog, which only the cash row opens.
        View review = toReview("Avenida Paulista, 100 - Bela Vista", "Cartão VISA final 1111", null).getView();

        confirm(review);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("O pagamento não foi aprovado. Tente novamente ou escolha outra forma de pagamento.", ShadowToast.getTextOfLatestToast());
        Cart cart = Cart.getCurrentCart();
        // No object id and no saved Cart for the user show that the order was never stored. The
        // items, card and fee stay on the cart for a retry.
        assertNull(cart.getObjectId());
        assertEquals(1, cart.getCartItems().size());
        assertEquals("VISA", cart.getCreditCard().getString("brand"));
        assertEquals(5f, cart.getDeliveryFee(), 0.001);
        assertEquals(0, ParseQuery.getQuery(Cart.class).whereEqualTo("user", user).count());
    }

    @Test
    public void checksRunInOrderPlaceUserPhonePaymentAddress() throws Exception {
        signUp(false);
        openCheckout();
        View checkout = swipeToReview().getView().findViewById(R.id.checkout_button);
        Place place = Cart.getCurrentCart().getPlace();

        // This is the cart's own place instance, so flipping its open flag locally decides the
        // first check. The flag is set back so the later checks get past it.
        place.put(Place.KEY_OPEN, false);
        assertEquals("O restaurante está fechado no momento.", check(checkout));
        place.put(Place.KEY_OPEN, true);

        ParseUser.logOut();
        assertEquals("Entre na sua conta para continuar.", check(checkout));
        // Logs back in with the password every signUp uses, so the next check reaches the phone
        // step.
        ParseUser.logIn(user.getUsername(), "secret");

        // With no phone on the user this step opens a dialog rather than a toast, so check cannot
        // be used here.
        checkout.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog phone = ShadowDialog.getLatestDialog();
        assertTrue(texts(phone.getWindow().getDecorView()).contains("Seu telefone"));
        phone.dismiss();
        // Setting the phone locally lets the following checks get past the phone step.
        User.getCurrentUser().setUserPhoneNumber("5511987654321");

        assertEquals("Escolha uma forma de pagamento.", check(checkout));
        // Once a payment form is set, the only gap left is the delivery choice.
        Cart.getCurrentCart().setPaymentForm(Place.PaymentMethod.CASH.name());
        assertEquals("Escolha um endereço de entrega ou a retirada no local.", check(checkout));
    }

    @Test
    public void guestCheckoutOpensTheLoginScreen() throws Exception {
        // Logging out first sends openCheckout's cart button to the login screen instead of
        // checkout. The test asserts nothing beyond that wait.
        ParseUser.logOut();
        // Waits for the login screen over the checkout.
        openCheckout();
    }

    private static String check(View checkout) {
        // Resetting first stops a toast from an earlier check from satisfying the wait.
        ShadowToast.reset();
        checkout.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void confirm(View review) {
        review.findViewById(R.id.checkout_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // button1 is the dialog's positive button, which accepts the order.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }
}
