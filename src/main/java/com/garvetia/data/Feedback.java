package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Registered at startup; no screen reads or writes its fields yet.
 */
@ParseClassName(Feedback.PARSE_CLASS_NAME)
public class Feedback extends ParseObject {

    public static final String PARSE_CLASS_NAME = "Feedback";


    /**
     * Default constructor
     */
    public Feedback() {
    }


}
