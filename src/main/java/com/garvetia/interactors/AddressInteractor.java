package com.garvetia.interactors;

import android.content.Context;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.garvetia.data.Address;
import com.garvetia.data.Place;
import com.garvetia.data.User;
import com.garvetia.stores.Store;
import com.garvetia.utils.exceptions.Exceptions;
import com.parse.ParseCloud;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddressInteractor {
    
    /**
     * Loads the current user's addresses into Store, newest first, capped at 1000 rows. The task
     * carries no data, so callers read the result from Store; a failed query faults it.
     */
    public Task<Void> fetchAddresses() {
        final TaskCompletionSource<Void>  tcs = new TaskCompletionSource<>();
        
        // Without a logged-in user the task fails with USER_NOT_LOGGED before any query runs.
        if (User.getCurrentUser() == null) {
            tcs.setError(Exceptions.USER_NOT_LOGGED);
            return tcs.getTask();
        }

        ParseQuery<Address> query = ParseQuery.getQuery(Address.class);
        
        query.whereEqualTo("user", User.getCurrentUser())
             .include("user")
             .orderByDescending("createdAt")
             .setLimit(1000);
        
        query.findInBackground(((objects, e) -> {
            // A failed query faults the task and leaves Store as it was.
            if (e != null) {
                tcs.setError(e);
                return;
            }
            // A null result list is stored as an empty list, so Store never receives null from
            // this callback.
            Store.setUserAddresses(objects != null ? objects : new ArrayList<>());
            tcs.setResult(null);
        }));
        
        return tcs.getTask();
    }
    
    public Task<Number> getDeliveryFee(Address address, Place place) {
        Map<String, String> params = new HashMap<>();
        params.put("addressId", address.getObjectId());
        params.put("placeId", place.getObjectId());
        return ParseCloud.callFunctionInBackground("getDeliveryFee", params);
    }

    /**
     * Looks up a postal code and completes with the parsed JSON body. A Volley error faults the
     * task.
     */
    public Task<JsonElement> searchAddressFromZip(Context context, String zip) {
        final TaskCompletionSource<JsonElement> tcs = new TaskCompletionSource<>();

        // A new request queue is created on every call, and stopped once it has answered.
        RequestQueue queue = Volley.newRequestQueue(context);

        String url = context.getString(com.garvetia.R.string.postal_code_service_url) + zip;

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    JsonParser parser = new JsonParser();
                    JsonElement jsonTree = parser.parse(response);

                    tcs.setResult(jsonTree);
                    queue.stop();
                },
                error -> {
                    tcs.setError(error);
                    queue.stop();
                });

        // Add the request to the RequestQueue.
        queue.add(stringRequest);

        return tcs.getTask();
    }
}
