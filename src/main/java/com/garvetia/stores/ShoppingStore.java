/*
 * Loads and edits the user's carts. The two fetch methods query Parse in the background, publish
 * their results into Store's shared lists and then hand the query error, or null, to an optional
 * callback. The current cart lives in Cart's static state: resetCurrentCart rebuilds it from
 * another cart, such as the user's favorite, and drops a due date that falls before the place's
 * order-ahead date. Coupon calls are forwarded to a CouponStore.
 */
package com.garvetia.stores;

import android.content.Context;

import com.garvetia.data.Cart;
import com.garvetia.data.CartItem;
import com.garvetia.data.User;
import com.garvetia.presenters.OldPlacePresenter;
import com.garvetia.utils.OnRequestFinish;
import com.garvetia.utils.ParseErrorHandlingController;
import com.garvetia.utils.analytics.Analytics;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Shopping related store
 */
public class ShoppingStore {

    //region Coupon
    private CouponStore mCouponStore = new CouponStore();
    //endregion

    private Context mContext;

    public ShoppingStore(Context context){
        mContext = context;
    }

    //region Cart

    //region Get Carts
    /*
     * Get Carts from database
     */
    public void fetchOngoingCarts(final OnRequestFinish callback){
        // Without a user both cached lists are emptied and the callback gets a null error, so
        // callers treat it as a finished, empty fetch.
        if (User.getCurrentUser() == null){
            resetCartsLists();
            if (callback != null)
                callback.onFinish(null);
            return;
        }

        // Matches unrated carts of this user with a recent status at one of the label places. The
        // includes load the place, the coupon and the items with their menu items in the same
        // query, up to 1000 carts.
        final ParseQuery<Cart> query = ParseQuery.getQuery(Cart.class)
                .whereEqualTo("user", User.getCurrentUser())
                .whereDoesNotExist("rating")
                .whereContainedIn("status", Cart.Status.RECENT_STATUS)
                .whereContainedIn("place", Store.getLabelPlaces())
                .include("place")
                .include("coupon")
                .include("cartItems")
                .include("cartItems.menuItem")
                .orderByDescending("createdAt")
                .setLimit(1000);

        query.findInBackground((objects, e) -> {
            // A failed query can return null; storing an empty list keeps Store's list non-null,
            // while the error still reaches the callback.
            if (objects == null)
                objects = new ArrayList<>();

            // Order by status, then by creation date
            Collections.sort(
                    objects,
                    (lhs, rhs) -> ((lhs.getIntForStatus() == rhs.getIntForStatus()) ?
                            (lhs.getCreatedAt().compareTo(rhs.getCreatedAt())) :
                            (lhs.getIntForStatus() - rhs.getIntForStatus())));

            Cart.saveAllInBackground(objects);
            Store.setOngoingCarts(objects);

            if (callback != null)
                callback.onFinish(e);
        });
    }
    //endregion

    //region Utils
    /*
     * Rate delivered cart
     */
    public void rateCart(Cart cart, float rate, String comment){
        // The rating is truncated, so 4.7 is stored as 4.
        cart.setRating((int) rate);
        cart.setRateComment(comment);
        cart.setStatus(Cart.Status.DELIVERED);
        cart.saveEventually();

        // The cached ongoing list is updated at once, while the cart itself is saved whenever the
        // network allows.
        Store.getOngoingCarts().remove(cart);
        Analytics.getInstance().trackUserRateCart(User.getCurrentUser(), cart);
    }

    public boolean setFavoriteAsCurrent(){
        boolean isSet = false;

        final User user = User.getCurrentUser();
        if (user != null) {
            final Cart favoriteCart = user.getFavoriteCart();

            // The favorite is used only if it exists, it has an available item and its place is
            // enabled; otherwise false is returned and the current cart is left as it was.
            if (favoriteCart != null && favoriteCart.isCartItemAvailable() && favoriteCart.getPlace().isPlaceEnabled()) {
                resetCurrentCart(favoriteCart);
                Cart.getCurrentCart().setFavorite(true);
                isSet = true;
            }
        }
        return isSet;
    }

    public void resetCurrentCart(Cart resetCart){

        // Starts from a fresh current cart, then copies items, place and due date; the credit card
        // is copied only when the place takes in-app payment and the source has one.
        Cart.resetCurrentCart();

        final Cart cart = Cart.getCurrentCart();
        cart.setCartItems(resetCart.getCartItems());
        cart.setPlace(resetCart.getPlace());
        cart.setDue(resetCart.getDue());
        if (resetCart.getPlace().paymentInApp() && resetCart.getCreditCard() != null)
            cart.setCreditCard(resetCart.getCreditCard());
        // The copied due date may now be too early, so it is checked and cleared if needed.
        updateCurrentCartDueIfNeeded(cart);
    }

    /**
     * Is Valid Due Date
     * The date is valid if no due date is set, or if it is not before the place's earliest order-ahead date
     */
    public boolean isValidScheduleDate(Cart cart){
        if (cart.getDue() != null){
            // The order-ahead date always comes from the current cart's place, whichever cart is
            // passed in.
            final OldPlacePresenter placePresenter = new OldPlacePresenter(mContext, Cart.getCurrentCart().getPlace());
            final Calendar dateToOrderAhead = placePresenter.getDateToOrderAhead();
            // With no order-ahead date, any set due date counts as invalid and is cleared by
            // updateCurrentCartDueIfNeeded.
            if (dateToOrderAhead == null)
                return false;
            if (cart.getDue().before(dateToOrderAhead.getTime()))
                return false;
        }
        return true;
    }

    public void updateCurrentCartDueIfNeeded(Cart cart){
        if (!isValidScheduleDate(cart))
            cart.setDue(null);
    }

    public void removeCartItem(CartItem itemToRemove){

        final Cart cart = Cart.getCurrentCart();

        //Nothing to remove from an empty cart
        if(cart.getCartItems().size() == 0)
            return;

        // Removal uses the list's equality check and is followed by updateItems on the cart.
        cart.getCartItems().remove(itemToRemove);
        cart.updateItems();
    }

    public void removeOpenCart(){
        Cart.resetCurrentCart();
    }
    //endregion

    //endregion

    //region Carts
    /*
     * Get Completed Carts from database
     */
    public void fetchHistoricCarts(final OnRequestFinish callback){

        // Historic carts are the delivered ones with a rating above 0, or any cart with a historic
        // status, both limited to the label places.
        final ParseQuery<Cart> deliveredQuery = ParseQuery.getQuery(Cart.class)
                .whereEqualTo("user", User.getCurrentUser())
                .whereEqualTo("status", Cart.Status.DELIVERED.toString())
                .whereGreaterThan("rating", 0)
                .whereExists("rating")
                .whereContainedIn("place", Store.getLabelPlaces());

        final ParseQuery<Cart> canceledQuery = ParseQuery.getQuery(Cart.class)
                .whereEqualTo("user", User.getCurrentUser())
                .whereContainedIn("status", Cart.Status.HISTORIC_STATUS)
                .whereContainedIn("place", Store.getLabelPlaces());

        // The or-query carries the includes, the 1000 limit and the newest-first order, so both
        // branches share them.
        final ParseQuery<Cart> query = ParseQuery.or(Arrays.asList(deliveredQuery, canceledQuery))
                .include("place")
                .include("coupon")
                .include("place.openRanges")
                .include("cartItems")
                .include("cartItems.menuItem")
                .setLimit(1000)
                .orderByDescending("createdAt");

        query.findInBackground((objects, e) -> {
            // Errors go to the shared Parse error handler and are also passed to the callback.
            if (e != null)
                ParseErrorHandlingController.handleParseError(mContext, e);

            // A null result is stored as an empty list.
            Store.setHistoricCarts(objects != null ? objects : new ArrayList<>());

            if (callback != null)
                callback.onFinish(e);
        });
    }
    //endregion

    private void resetCartsLists(){
        // Only the ongoing and historic lists are cleared; stamps and addresses stay as they are.
        Store.setOngoingCarts(new ArrayList<>());
        Store.setHistoricCarts(new ArrayList<>());
    }

    //region Coupon
    public void validateCoupon(String couponCode, OnRequestFinish callback){
        mCouponStore.validateCoupon(couponCode, callback);
    }
    public void removeCouponFromOpenCart(){
        mCouponStore.removeCouponFromOpenCart();
    }
    //endregion
}
