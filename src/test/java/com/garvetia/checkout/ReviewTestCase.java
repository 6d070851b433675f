/*
 * Base class for the checkout tests. It signs users up, saves addresses for them and walks the app
 * from start-up to the checkout pager with a cart already filled. Subclasses call signUp first,
 * because addAddress and several tests read the user field it sets. openCheckout then starts the
 * app and lands on checkout or login, depending on whether someone is logged in. toReview,
 * swipeToReview, next, clickRow and row move through the pager pages and find list rows by their
 * text.
 */
package com.garvetia.checkout;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.garvetia.AppTestCase;
import com.garvetia.R;
import com.garvetia.data.Address;
import com.garvetia.data.Cart;
import com.garvetia.data.CartItem;
import com.garvetia.data.MenuItem;
import com.garvetia.data.Place;
import com.garvetia.data.User;
import com.garvetia.stores.Store;
import com.garvetia.views.checkout.CheckoutFragment;
import com.garvetia.views.login.LoginFragment;
import com.garvetia.views.checkout.address.AddressOptionsFragment;
import com.garvetia.views.checkout.payment.PaymentFragment;
import com.garvetia.views.checkout.review.CheckoutReviewFragment;
import com.parse.ParseQuery;

import org.junit.After;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.UUID;


/**
 * Opens the checkout as a user does: the places list, GarveTia Centro's menu, the cart button.
 * The cart's items are put in code (two portions of fries, R$ 29,00): adding them is the
 * add-to-cart screen's job. The device is a Brazilian one (money as "R$ 5,00").
 */
@Config(qualifiers = "pt-rBR")
public abstract class ReviewTestCase extends AppTestCase {

    protected User user;

    /**
     * Runs what the last clicks posted: Butterknife takes clicks again only once its post ran.
     */
    @After
    public void runPosted() {
        waitFor(() -> true);
    }

    /**
     * Each user gets a random e-mail-like username so accounts do not clash across tests. All
     * users share one password, which lets tests log back in.
     */
    protected void signUp(boolean withPhone) throws Exception {
        user = new User();
        user.setUsername(UUID.randomUUID() + "@example.com");
        user.setPassword("secret");
        if (withPhone) {
            user.setUserPhoneNumber("5511987654321");
        }
        user.signUp();
    }

    /**
     * Saves an address owned by the user field. The number is always 100, so its row reads line1,
     * 100 - district.
     */
    protected void addAddress(String line1, String district, String city) throws Exception {
        Address address = new Address();
        address.setLine1(line1);
        address.setNumber("100");
        address.setDistrict(district);
        address.setCity(city);
        address.setUser(user);
        address.save();
    }

    protected void openCheckout() throws Exception {
        // Clears the cart and the loyalty program left over from earlier tests. Setting the
        // program to null lets the wait below notice when opening the place has loaded a new one.
        Cart.resetCurrentCart();
        Store.setLoyaltyProgram(null);
        startApp();
        ListView places = (ListView) app.findViewById(R.id.places_list_view);
        waitFor(() -> places.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            if (texts(places.getChildAt(i)).contains("GarveTia Centro")) {
                places.performItemClick(places.getChildAt(i), i, i);
            }
        }
        waitFor(() -> Store.getLoyaltyProgram() != null);

        // The fries are fetched with their option lists included. Two of them give the R$ 29,00
        // subtotal the tests expect.
        MenuItem fries = ParseQuery.getQuery(MenuItem.class).include("optionLists").get("ItemBatata");
        CartItem item = new CartItem();
        item.setMenuItem(fries);
        item.setQuantity(2);
        ArrayList<CartItem> items = new ArrayList<>();
        items.add(item);
        // The cart's place must be the instance the store loaded for this label, picked out by its
        // id.
        for (Place place : Store.getLabelPlaces()) {
            if (place.getObjectId().equals("PlaceCentro")) {
                Cart.getCurrentCart().setPlace(place);
            }
        }
        Cart.getCurrentCart().setCartItems(items);
        // With a filled cart, the cart button is expected to lead to checkout, or to login when
        // nobody is logged in.
        app.findViewById(R.id.cart_button).performClick();
        if (User.getCurrentUser() != null) {
            page(CheckoutFragment.class);
        } else {
            page(LoginFragment.class);
        }
    }

    /**
     * From the cart step to the review through the Next buttons, choosing the address and payment
     * rows showing these texts; cash is answered with this change.
     */
    protected CheckoutReviewFragment toReview(String address, String payment, String change) {
        next(page(CheckoutFragment.class));
        AddressOptionsFragment addressPage = page(AddressOptionsFragment.class);
        clickRow(addressPage.getView().findViewById(R.id.address_options_recycler_view), address);
        // Next is enabled only once the chosen address has been accepted, so the next page is not
        // requested too early.
        waitFor(() -> addressPage.getView().findViewById(R.id.next_view_button).isEnabled());
        next(addressPage);
        PaymentFragment paymentPage = page(PaymentFragment.class);
        clickRow(paymentPage.getView().findViewById(R.id.payment_options_recycler_view), payment);
        // Null skips the change dialog; any other string, including an empty one, is typed into it
        // and confirmed.
        if (change != null) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edit_text_input)).setText(change);
            dialog.findViewById(android.R.id.button1).performClick();
            waitFor(() -> !dialog.isShowing());
        }
        next(paymentPage);
        return page(CheckoutReviewFragment.class);
    }

    /**
     * Swipes the checkout to its review page.
     */
    protected CheckoutReviewFragment swipeToReview() {
        ((ViewPager) app.findViewById(R.id.checkout_view_pager)).setCurrentItem(3);
        // Index 3 is the review page. Jumping straight there skips the Next buttons and whatever
        // they check.
        return page(CheckoutReviewFragment.class);
    }

    protected void next(Fragment page) {
        page.getView().findViewById(R.id.next_view_button).performClick();
    }

    /**
     * Waits until a row with the text is laid out, taps it, then lets the tap's posted work run.
     */
    protected static void clickRow(View list, String text) {
        waitFor(() -> row((ViewGroup) list, text) != null);
        row((ViewGroup) list, text).performClick();
        waitFor(() -> true);
    }

    /**
     * Returns the first attached child whose texts include the text, or null. Rows scrolled out of
     * view are not children, which is why some tests ask for a taller screen.
     */
    protected static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
