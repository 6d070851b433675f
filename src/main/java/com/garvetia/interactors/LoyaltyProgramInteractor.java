/*
 * Looks up the first enabled loyalty program for a label known only by its id, loading its prize
 * menu items and their option lists in the same query.
 */
package com.garvetia.interactors;

import bolts.Task;

import com.garvetia.data.Label;
import com.garvetia.data.LoyaltyProgram;
import com.parse.ParseQuery;

public class LoyaltyProgramInteractor {

    public Task<LoyaltyProgram> getLoyaltyProgram(String labelId) {
        return ParseQuery.getQuery(LoyaltyProgram.class)
                         .include("prizeMenuItems")
                         .include("prizeMenuItems.optionLists")
                         .whereEqualTo("enabled", true)
                         .whereEqualTo("label", Label.createWithoutData(Label.class, labelId))
                         .getFirstInBackground();
    }

}
