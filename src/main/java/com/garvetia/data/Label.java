package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The restaurant brand the app is built for, with its places
 */
@ParseClassName(Label.PARSE_CLASS_NAME)
public class Label extends ParseObject {

    public static final String PARSE_CLASS_NAME = "Label";

    public static final String KEY_PLACES = "places";
    public static final String KEY_ACCEPTS_CREDIT_CARDS = "acceptsCreditCards";


    /**
     * Default constructor
     */
    public Label() {
    }


    public List<Place> getPlaces() {
        List<Place> places = getList(KEY_PLACES);
        if(places == null) {
            places = new ArrayList<>();
        }
        return places;
    }


    /**
     * Whether the label's users can keep credit cards for paying in the app
     */
    public boolean acceptsCreditCards() {
        return getBoolean(KEY_ACCEPTS_CREDIT_CARDS);
    }


}
