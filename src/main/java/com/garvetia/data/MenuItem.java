package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A dish of a place's menu. The price is in reais, before options.
 */
@ParseClassName(MenuItem.PARSE_CLASS_NAME)
public class MenuItem extends ParseObject {

    public static final String PARSE_CLASS_NAME = "MenuItem";

    public static final String KEY_NAME = "name";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_PICTURE = "picture";
    public static final String KEY_PICTURE_THUMBNAIL = "pictureThumbnail";
    public static final String KEY_PLACE = "place";
    public static final String KEY_PRICE = "price";
    public static final String KEY_OPTION_LISTS = "optionLists";
    public static final String KEY_AVAILABLE = "available";
    public static final String KEY_NUMBER_OF_FAVORITES = "numberOfFavorites";


    /**
     * Default constructor
     */
    public MenuItem() {
    }


    public String getName() {
        return getString(KEY_NAME);
    }


    public String getDescription() {
        return getString(KEY_DESCRIPTION);
    }


    public ParseFile getPicture() {
        return getParseFile(KEY_PICTURE);
    }


    public ParseFile getPictureThumbnail() {
        return getParseFile(KEY_PICTURE_THUMBNAIL);
    }


    public Place getPlace() {
        return (Place) getParseObject(KEY_PLACE);
    }


    public float getPrice() {
        return (float) getDouble(KEY_PRICE);
    }


    /**
     * Gets the option lists the customer chooses from when adding the item
     */
    public List<MenuItemOptionList> getOptionLists() {
        List<MenuItemOptionList> optionLists = getList(KEY_OPTION_LISTS);
        if(optionLists == null) {
            optionLists = new ArrayList<>();
        }
        return optionLists;
    }


    /**
     * Whether the place can serve the item now
     */
    public boolean isAvailable() {
        return getBoolean(KEY_AVAILABLE);
    }


    /**
     * Counts one favorite more or less; the increment is applied on the server, so concurrent
     * changes add up.
     */
    public void updateNumberOfFavorites(boolean isFavorite) {
        increment(KEY_NUMBER_OF_FAVORITES, isFavorite ? 1 : -1);
        saveEventually();
    }


}
