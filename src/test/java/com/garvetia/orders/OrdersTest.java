/*
 * Tests the order history screens against a running Parse server. Each test starts as a fresh
 * signed-up user, with an empty cart and no cached ongoing orders. order saves a cart the way
 * checkout would, and restaurant then updates it over REST with master-key headers, so statuses,
 * ratings and place flags change outside the app. The app is started only after the orders exist,
 * and the history, detail and ongoing-order screens are read through their texts. The test that
 * disables a place restores it in a finally block.
 */
package com.garvetia.orders;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.garvetia.AppTestCase;
import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.CartItem;
import com.garvetia.data.MenuItem;
import com.garvetia.data.Place;
import com.garvetia.data.User;
import com.garvetia.stores.Store;
import com.garvetia.views.cart.CartFragment;
import com.garvetia.views.cart.HistoricCartsFragment;
import com.garvetia.views.cart.OngoingCartsFragment;
import com.garvetia.views.checkout.CheckoutPagerFragment;
import com.garvetia.views.profile.ProfileFragment;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's orders: ongoing, rated and past. Orders are sent by a fresh user as checkout saves
 * them (two juices at GarveTia Praia: R$ 18,00 plus R$ 5,00 delivery); the restaurant moves them on
 * the stand-in with its master key.
 */
@Config(qualifiers = "pt-rBR")
public class OrdersTest extends AppTestCase {

    @Before
    public void signUp() throws Exception {
        Cart.resetCurrentCart();
        // Clears the cached ongoing orders so rows from an earlier test do not show up.
        Store.setOngoingCarts(new ArrayList<>());
        User user = new User();
        user.setUsername(UUID.randomUUID() + "@teste.com.br");
        user.setPassword("secret");
        // signUp also makes this user the current one, so orders saved later belong to it.
        user.signUp();
    }

    @Test
    public void deliveredOrderIsRatedInTheOngoingOrders() throws Exception {
        // A delivered order that has no rating yet is what the ongoing list offers to rate.
        Cart delivered = order("PlacePraia", "ItemSuco", "DELIVERED");
        startApp();
        View cartButton = app.findViewById(R.id.cart_button);
        // The button appears only after the app has loaded the order, so it is awaited before the
        // tap.
        waitFor(() -> cartButton.getVisibility() == View.VISIBLE);
        cartButton.performClick();

        RecyclerView list = page(OngoingCartsFragment.class).getView().findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() == 1);
        View rateRow = list.getChildAt(0);
        // The empty string is the comment field; the row's texts are compared in layout order.
        assertEquals(Arrays.asList("GarveTia Praia", "Como foi seu pedido?", "", "Salvar"), texts(rateRow));
        RatingBar stars = rateRow.findViewById(R.id.cart_rating_view);
        // Each key press moves the stars to the right; five presses are expected to reach the
        // rating of 5 checked below.
        for (int i = 0; i < 5; i++) {
            stars.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        ((EditText) rateRow.findViewById(R.id.comment_edit_text)).setText("Chegou gelado");
        rateRow.findViewById(R.id.button_save).performClick();

        // The last row rated, the list closes.
        waitFor(() -> find(OngoingCartsFragment.class) == null);
        // The save happens in the background, so the backend is polled until the rating is stored.
        waitFor(() -> ParseQuery.getQuery(Cart.class).get(delivered.getObjectId()).getRating() == 5);
        assertEquals("Chegou gelado", ParseQuery.getQuery(Cart.class).get(delivered.getObjectId()).getString("rateComment"));
    }

    @Test
    public void historyListsFinishedOrders() throws Exception {
        // An accepted order is still in progress and must not appear; the history shows only the
        // two finished orders.
        order("PlacePraia", "ItemSuco", "ACCEPTED");
        order("PlacePraia", "ItemSuco", "CANCELED");
        Cart rated = order("PlacePraia", "ItemSuco", "DELIVERED");
        // The rating is written from the restaurant's side, not through the app.
        restaurant("classes/Cart/" + rated.getObjectId(), "{\"rating\":4}");

        RecyclerView list = openHistory().getView().findViewById(R.id.historic_recycler_view);
        waitFor(() -> list.getChildCount() == 2);
        // Dates use the device's date format for today, since every order was created during the
        // test.
        String today = DateFormat.getDateFormat(app).format(new Date());
        // 18,00 for two juices plus 5,00 delivery gives the R$ 23,00 shown. The delivered order,
        // saved last, is the top row.
        assertEquals(Arrays.asList("GarveTia Praia", "2x Suco natural", "Entregue · Pedido em " + today, "R$ 23,00"),
                texts(list.getChildAt(0)));
        assertEquals("Cancelado · Pedido em " + today, texts(list.getChildAt(1)).get(2));
    }

    @Test
    public void historyShowsEmptyAndOfflineStates() throws Exception {
        HistoricCartsFragment history = openHistory();
        waitFor(() -> texts(history.getView()).contains("Você ainda não fez nenhum pedido."));

        app.onBackPressed();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes the next history load fail.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        page(ProfileFragment.class).getView().findViewById(R.id.button_carts_history).performClick();
        // A new fragment instance must replace the first one, so the offline message is read from
        // the new screen.
        waitFor(() -> history != find(HistoricCartsFragment.class) && find(HistoricCartsFragment.class) != null);
        assertTrue(texts(find(HistoricCartsFragment.class).getView()).contains("Falha na conexão. Verifique sua internet."));
    }

    @Test
    public void favouriteOrderIsOrderedAgainFromItsDetail() throws Exception {
        Cart rated = order("PlacePraia", "ItemSuco", "DELIVERED");
        restaurant("classes/Cart/" + rated.getObjectId(), "{\"rating\":5}");
        CartFragment detail = openDetail();
        View view = detail.getView();
        // The item's subtotal is formatted by the JVM's pt-BR currency format, with a no-break space.
        assertEquals(Arrays.asList("GarveTia Praia", "Entregue", "Assim que possível", "2x", "Suco natural", "R$\u00a018,00",
                "Nenhum cupom aplicado", "Subtotal", "R$ 18,00", "Desconto", "- R$ 0,00", "Taxa de entrega", "R$ 5,00",
                "Total", "R$ 23,00", "Marcar como favorito"), texts(view));

        // The button is disabled as soon as it is tapped, before the backend has confirmed the
        // favourite.
        view.findViewById(R.id.favorite_cart_button).performClick();
        assertFalse(view.findViewById(R.id.favorite_cart_button).isEnabled());
        // The user is fetched again from the backend so that the favourite pointer being checked
        // is the saved one.
        waitFor(() -> rated.getObjectId().equals(ParseQuery.getQuery(User.class).get(User.getCurrentUser().getObjectId())
                .getFavoriteCart().getObjectId()));

        // Ordering again fills the current cart from this order and opens the checkout pager, with
        // the cart marked as a favourite.
        view.findViewById(R.id.order_again_button).performClick();
        page(CheckoutPagerFragment.class);
        assertEquals("PlacePraia", Cart.getCurrentCart().getPlace().getObjectId());
        assertEquals(18f, Cart.getCurrentCart().getSubtotal(), 0.001);
        assertTrue(Cart.getCurrentCart().isFavorite());
    }

    @Test
    public void favouriteAtADisabledPlaceIsNotOrderedAgain() throws Exception {
        Cart favorite = order("PlaceSerra", "ItemFondue", "CANCELED");
        // The canceled order is stored as the user's favourite and saved before the app starts.
        User.getCurrentUser().setFavoriteCart(favorite);
        User.getCurrentUser().save();
        // Disabling the place on the server must block ordering again; the finally block enables
        // it again for other tests.
        restaurant("classes/Place/PlaceSerra", "{\"enabled\":false}");
        try {
            CartFragment detail = openDetail();
            ShadowToast.reset();
            detail.getView().findViewById(R.id.order_again_button).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Não é possível repetir este pedido agora: algum item está indisponível ou o restaurante "
                    + "não está recebendo pedidos pelo app.", ShadowToast.getTextOfLatestToast());
            // The refusal leaves the cart empty and no checkout open.
            assertFalse(Cart.cartHasItems());
            assertNull(find(CheckoutPagerFragment.class));
        } finally {
            restaurant("classes/Place/PlaceSerra", "{\"enabled\":true}");
        }
    }

    /**
     * Saves an order as checkout does, then the restaurant gives it this status.
     */
    private Cart order(String placeId, String menuItemId, String status) throws Exception {
        CartItem item = new CartItem();
        item.setMenuItem(ParseQuery.getQuery(MenuItem.class).include("optionLists").get(menuItemId));
        item.setQuantity(2);
        Cart cart = new Cart();
        cart.setStatus(Cart.Status.OPEN);
        // The place is only a pointer by id; its data is never fetched here.
        cart.setPlace(ParseObject.createWithoutData(Place.class, placeId));
        cart.setCartItems(Collections.singletonList(item));
        // Every order carries a fee of 5, which is part of the R$ 23,00 total.
        cart.setDeliveryFee(5);
        cart.save();
        // The cart is first stored as OPEN, and its status is then changed through the REST call.
        restaurant("classes/Cart/" + cart.getObjectId(), "{\"status\":\"" + status + "\"}");
        return cart;
    }

    /**
     * The restaurant's side: a REST update with the master key.
     */
    private static void restaurant(String path, String json) throws Exception {
        // Sends the request to the Parse server on the local port, with the app id and master-key
        // headers that let it change objects outside the user's session.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection();
        connection.setRequestMethod("PUT");
        connection.setRequestProperty("X-Parse-Application-Id", "garvetia");
        connection.setRequestProperty("X-Parse-Master-Key", "garvetia-master-key");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        // Writing the body and then reading the response code sends the request; any answer other
        // than 200 fails the test.
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
    }

    private HistoricCartsFragment openHistory() {
        startApp();
        // Opens the profile through the action bar menu item, where the history button is.
        shadowOf(app).clickMenuItem(R.id.action_profile);
        page(ProfileFragment.class).getView().findViewById(R.id.button_carts_history).performClick();
        return page(HistoricCartsFragment.class);
    }

    private CartFragment openDetail() {
        RecyclerView list = openHistory().getView().findViewById(R.id.historic_recycler_view);
        // The detail helper expects exactly one order in the history and opens its detail through
        // the row's info button.
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.info_button_view).performClick();
        return page(CartFragment.class);
    }
}
