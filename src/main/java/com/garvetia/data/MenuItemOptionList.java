package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of choices for a menu item, e.g. "Molho" with its names and prices side by side. With
 * quantities enabled each choice takes a count; otherwise choices are picked or not.
 */
@ParseClassName(MenuItemOptionList.PARSE_CLASS_NAME)
public class MenuItemOptionList extends ParseObject {

    public static final String PARSE_CLASS_NAME = "MenuItemOptionList";

    public static final String KEY_NAME = "name";
    public static final String KEY_MIN = "min";
    public static final String KEY_MAX = "max";
    public static final String KEY_OPTIONS_NAMES = "optionsNames";
    public static final String KEY_OPTIONS_PRICES = "optionsPrices";
    public static final String KEY_QUANTITY_ENABLED = "quantityEnabled";


    /**
     * Default constructor
     */
    public MenuItemOptionList() {
    }


    public String getName() {
        return getString(KEY_NAME);
    }


    /**
     * Gets the fewest choices (or total quantity) required; 0 makes the list optional
     */
    public int getMin() {
        return getInt(KEY_MIN);
    }


    /**
     * Gets the most choices (or total quantity) allowed
     */
    public int getMax() {
        return getInt(KEY_MAX);
    }


    public List<String> getOptionsNames() {
        List<String> names = getList(KEY_OPTIONS_NAMES);
        if(names == null) {
            names = new ArrayList<>();
        }
        return names;
    }


    /**
     * Gets the price in reais added by each choice, in the order of the names
     */
    public List<Number> getOptionsPrices() {
        List<Number> prices = getList(KEY_OPTIONS_PRICES);
        if(prices == null) {
            prices = new ArrayList<>();
        }
        return prices;
    }


    public boolean isQuantityEnabled() {
        return getBoolean(KEY_QUANTITY_ENABLED);
    }


}
