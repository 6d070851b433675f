package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A stamp the user earned towards the label's {@link LoyaltyProgram}. The app only counts them.
 */
@ParseClassName(LoyaltyStamp.PARSE_CLASS_NAME)
public class LoyaltyStamp extends ParseObject {

    public static final String PARSE_CLASS_NAME = "LoyaltyStamp";


    /**
     * Default constructor
     */
    public LoyaltyStamp() {
    }


}
