package com.garvetia.interactors;

import bolts.Task;

import com.garvetia.data.MenuItem;
import com.garvetia.data.Place;
import com.parse.ParseQuery;

import java.util.List;

public class MenuInteractor {

    /**
     * Gets the place's menu items, in the order the restaurant entered them, with their place
     * included, as the menu checks whether it is open before an item can be added.
     */
    public Task<List<MenuItem>> getMenuItems(Place place) {
        return ParseQuery.getQuery(MenuItem.class)
                         .whereEqualTo("place", place)
                         .include("place")
                         .orderByAscending("createdAt")
                         .setLimit(1000)
                         .findInBackground();
    }

}
