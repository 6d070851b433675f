package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Registered at startup; no screen reads or writes its fields yet.
 */
@ParseClassName(WaitingListEnter.PARSE_CLASS_NAME)
public class WaitingListEnter extends ParseObject {

    public static final String PARSE_CLASS_NAME = "WaitingListEnter";


    /**
     * Default constructor
     */
    public WaitingListEnter() {
    }


}
