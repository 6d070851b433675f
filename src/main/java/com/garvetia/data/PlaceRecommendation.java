package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Registered at startup; no screen reads or writes its fields yet.
 */
@ParseClassName(PlaceRecommendation.PARSE_CLASS_NAME)
public class PlaceRecommendation extends ParseObject {

    public static final String PARSE_CLASS_NAME = "PlaceRecommendation";


    /**
     * Default constructor
     */
    public PlaceRecommendation() {
    }


}
