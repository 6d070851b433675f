/*
 * Wraps the checkout screen's loading steps and cart actions as Bolts tasks. Most loaders return a
 * Task<Void> that only signals completion or carries the error, so callers read the data
 * afterwards, from Store for addresses and stamps. getPlaceFetched and getUserStamps relay tasks
 * from the two interactors built in the constructor, while getCreditCards and getAddresses query
 * Parse directly. checkout and payCart hand back the Parse save and the cloud-function tasks
 * unchanged.
 */
package com.garvetia.interactors;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.garvetia.data.Address;
import com.garvetia.data.Cart;
import com.garvetia.data.User;
import com.garvetia.stores.Store;
import com.garvetia.utils.exceptions.Exceptions;
import com.parse.ParseCloud;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CheckoutInteractor {

    private final PlaceInteractor placeInteractor;
    private final LoyaltyStampsInteractor stampsInteractor;

    public CheckoutInteractor() {
        placeInteractor = new PlaceInteractor();
        stampsInteractor = new LoyaltyStampsInteractor();
    }

    /**
     * The fetched place is dropped here; the returned task only mirrors success or the error from
     * PlaceInteractor.getFetchedPlace.
     */
    public Task<Void> getPlaceFetched(String placeObjectId) {
        final TaskCompletionSource<Void> tcs = new TaskCompletionSource<>();

        placeInteractor.getFetchedPlace(placeObjectId).continueWith(task -> {
            if (task.isFaulted()) {
                tcs.setError(task.getError());
            } else {
                tcs.setResult(null);
            }

            return null;
        });

        return tcs.getTask();
    }

    public Task<Void> getCreditCards() {
        final TaskCompletionSource<Void> tcs = new TaskCompletionSource<>();
        User currentUser = User.getCurrentUser();

        if (currentUser == null) {
            tcs.setError(Exceptions.USER_NOT_LOGGED);
            return tcs.getTask();
        }

        ParseQuery<User> query = ParseQuery.getQuery(User.class);
        // The fetched user is neither stored nor returned; including the credit-card key makes the
        // query load those cards together with the user, and the task only reports whether that
        // fetch succeeded.
        query.include(User.KEY_CREDIT_CARDS).getInBackground(currentUser.getObjectId(), (object, e) -> {
            if (e == null) {
                tcs.setResult(null);
            }
            else {
                tcs.setError(e);
            }
        });

        return tcs.getTask();
    }

    /**
     * Same query as AddressInteractor.fetchAddresses, but here a query error also empties Store.
     */
    public Task<Void> getAddresses() {
        final TaskCompletionSource<Void>  tcs = new TaskCompletionSource<>();

        ParseQuery<Address> query = ParseQuery.getQuery(Address.class);

        query.whereEqualTo("user", User.getCurrentUser())
             .include("user")
             .orderByDescending("createdAt")
             .setLimit(1000);

        query.findInBackground(((objects, e) -> {
            Store.setUserAddresses(objects != null ? objects : new ArrayList<>());
            if (e == null) {
                tcs.setResult(null);
            }
            else {
                tcs.setError(e);
            }
        }));

        return tcs.getTask();
    }

    public Task<Void> getUserStamps() {
        final TaskCompletionSource<Void>  tcs = new TaskCompletionSource<>();

        // Stamps reach Store only on success; a faulted task leaves the stamps already in Store as
        // they were.
        stampsInteractor.getStampsForCurrentUser().continueWith(task -> {
            if (task.isFaulted()) {
                tcs.setError(task.getError());
            } else {
                Store.setUserStamps(task.getResult());
                tcs.setResult(null);
            }
            return null;
        });

        return tcs.getTask();
    }

    public Task<Void> checkout(Cart cart) {
        // payCart sends the cart's object id, which Parse assigns on the first save, so this save
        // has to finish before payCart is called for a new cart.
        return cart.saveInBackground();
    }

    public Task<Void> payCart(Cart cart) {
        Map<String, String> params = new HashMap<>();
        // The cloud function gets only the cart id; whatever it returns is cast to the task's Void
        // type by the generic call.
        params.put("cartId", cart.getObjectId());
        return ParseCloud.callFunctionInBackground("payCart", params);
    }
}
