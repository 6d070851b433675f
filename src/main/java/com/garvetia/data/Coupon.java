package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A discount code of a place, handed out by the "validateCoupon" cloud function. It takes off a
 * percentage of the items, a fixed value in reais, or both.
 */
@ParseClassName(Coupon.PARSE_CLASS_NAME)
public class Coupon extends ParseObject {

    public static final String PARSE_CLASS_NAME = "Coupon";

    public static final String KEY_PERCENTAGE = "percentage";
    public static final String KEY_VALUE = "value";


    /**
     * Default constructor
     */
    public Coupon() {
    }


    /**
     * Gets the percentage off the items' subtotal, 0 to 100
     */
    public float getPercentage() {
        return (float) getDouble(KEY_PERCENTAGE);
    }


    /**
     * Gets the fixed value off, in reais
     */
    public float getValue() {
        return (float) getDouble(KEY_VALUE);
    }


}
