package com.garvetia.interactors;

import bolts.Task;

import com.garvetia.data.Label;
import com.parse.ParseQuery;

public class LabelInteractor {

    /**
     * Gets the label with its places and their open ranges, which the places list reads for the
     * open status. The task faults when no label has this id.
     */
    public Task<Label> getLabel(String labelId) {
        return ParseQuery.getQuery(Label.class)
                         .include("places")
                         .include("places.openRanges")
                         .getInBackground(labelId);
    }

}
