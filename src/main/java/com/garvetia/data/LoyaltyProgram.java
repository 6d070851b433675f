package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The label's stamp program. The triggers are the conditions a cart must meet before stamps can
 * be exchanged for a prize.
 */
@ParseClassName(LoyaltyProgram.PARSE_CLASS_NAME)
public class LoyaltyProgram extends ParseObject {

    public static final String PARSE_CLASS_NAME = "LoyaltyProgram";

    public static final String KEY_LABEL = "label";
    public static final String KEY_ENABLED = "enabled";
    public static final String KEY_PRIZE_MENU_ITEMS = "prizeMenuItems";
    public static final String KEY_TRIGGER_NUM_STAMPS = "triggerNumStamps";
    public static final String KEY_TRIGGER_MIN_ORDER = "triggerMinOrder";
    public static final String KEY_TRIGGER_CATEGORIES = "triggerCategories";
    public static final String KEY_TRIGGER_MENU_ITEMS = "triggerMenuItems";


    /**
     * Default constructor
     */
    public LoyaltyProgram() {
    }


    /**
     * Gets the number of stamps needed for a prize
     */
    public int getTriggerNumStamps() {
        return getInt(KEY_TRIGGER_NUM_STAMPS);
    }


    /**
     * Gets the minimum cart value, without delivery fee, in reais; 0 means no minimum
     */
    public float getTriggerMinOrder() {
        return (float) getDouble(KEY_TRIGGER_MIN_ORDER);
    }


    /**
     * Gets the menu categories of which the cart must hold an item; empty means any
     */
    public List<String> getTriggerCategories() {
        List<String> categories = getList(KEY_TRIGGER_CATEGORIES);
        if(categories == null) {
            categories = new ArrayList<>();
        }
        return categories;
    }


    /**
     * Gets the menu items of which the cart must hold one; empty means any
     */
    public List<MenuItem> getTriggerMenuItems() {
        List<MenuItem> menuItems = getList(KEY_TRIGGER_MENU_ITEMS);
        if(menuItems == null) {
            menuItems = new ArrayList<>();
        }
        return menuItems;
    }


}
