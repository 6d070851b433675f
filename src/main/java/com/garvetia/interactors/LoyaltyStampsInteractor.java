package com.garvetia.interactors;

import bolts.Task;

import com.garvetia.data.LoyaltyStamp;
import com.garvetia.data.User;
import com.garvetia.utils.exceptions.Exceptions;
import com.parse.ParseQuery;

import java.util.List;

public class LoyaltyStampsInteractor {

    /**
     * Gets the current user's stamps; the caller puts them into Store. Without a logged-in user the
     * task fails with USER_NOT_LOGGED before any query runs.
     */
    public Task<List<LoyaltyStamp>> getStampsForCurrentUser() {
        if (User.getCurrentUser() == null) {
            return Task.forError(Exceptions.USER_NOT_LOGGED);
        }

        return ParseQuery.getQuery(LoyaltyStamp.class)
                         .whereEqualTo("user", User.getCurrentUser())
                         .setLimit(1000)
                         .findInBackground();
    }

}
