package com.garvetia.utils.analytics;

import android.app.Application;
import android.util.Log;

import com.garvetia.data.Cart;
import com.garvetia.data.User;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records the app's analytics events. No analytics service is attached: each event is written to
 * the log.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    private static Analytics sInstance;

    public static void initialize(Application application) {
        sInstance = new Analytics();
    }

    public static Analytics getInstance() {
        return sInstance;
    }

    //region User
    public void trackUser(User user) {
        track("User", "userId", userId(user));
    }

    public void trackSignUp(User user, String method) {
        track("Sign Up", "userId", userId(user), "method", method);
    }

    public void trackSignUpEmail() {
        track("Sign Up Email");
    }

    public void trackSignUpFacebook() {
        track("Sign Up Facebook");
    }

    public void trackSignInFacebook() {
        track("Sign In Facebook");
    }

    public void trackUserCreateCart(User user) {
        track("Create Cart", "userId", userId(user));
    }

    public void trackUserRateCart(User user, Cart cart) {
        track("Rate Cart", "userId", userId(user), "cartId", cart.getObjectId());
    }
    //endregion

    //region Screens
    public void trackScreen(String screenName) {
        track("Screen", "name", screenName);
    }

    public void trackProfileEdit() {
        track("Profile Edit");
    }

    public void trackProfileCreditCard() {
        track("Profile Credit Card");
    }

    public void trackOrdersVisualize() {
        track("Orders Visualize");
    }
    //endregion

    //region Credit cards
    public void trackCreditCardNew(int count) {
        track("Credit Card New", "count", count);
    }

    public void trackCreditCardSetDefault() {
        track("Credit Card Set Default");
    }

    public void trackCreditCardRemove() {
        track("Credit Card Remove");
    }
    //endregion

    //region Item options
    public void trackItemOptionSelect(int selected) {
        track("Item Option Select", "selected", selected);
    }

    public void trackItemOptionPlusOne(int quantity) {
        track("Item Option Plus One", "quantity", quantity);
    }

    public void trackItemOptionMinusOne(int quantity) {
        track("Item Option Minus One", "quantity", quantity);
    }

    public void trackItemOptionAddItem(int completed) {
        track("Item Option Add Item", "completed", completed);
    }
    //endregion

    //region Checkout
    public void trackCheckOutEditItem() {
        track("Checkout Edit Item");
    }

    public void trackCheckoutRemoveItem() {
        track("Checkout Remove Item");
    }

    public void trackCheckoutRemoveCart() {
        track("Checkout Remove Cart");
    }

    public void trackCheckoutCart(Cart cart) {
        track("Checkout Cart", "cartId", cart.getObjectId(), "total", cart.getTotal());
    }

    public void trackCheckoutFinish() {
        track("Checkout Finish");
    }

    public void trackCheckoutFail(int code) {
        track("Checkout Fail", "code", code);
    }
    //endregion

    private static String userId(User user) {
        // Actions done before logging in are recorded without a user.
        return user == null ? null : user.getObjectId();
    }

    /**
     * Records an event; the properties come as name, value, name, value...
     */
    private void track(String name, Object... properties) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < properties.length; i += 2) {
            map.put((String) properties[i], properties[i + 1]);
        }
        Log.i(TAG, name + " " + map);
    }
}
