/*
 * Holds a user's delivery address as a Parse object. Each getter and setter reads or writes one
 * string field under its key constant, and setUser links the address to the user it belongs to.
 * Getters return null for a field that was never set, because getString gives null for a missing
 * key.
 */
package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A delivery address of a user
 */
@ParseClassName(Address.PARSE_CLASS_NAME)
public class Address extends ParseObject {

    /**
     * The ParseClassName annotation reads this constant, so addresses are stored under this Parse
     * class name.
     */
    public static final String PARSE_CLASS_NAME = "Address";

    /**
     * These are the backend column names. Renaming one makes values already saved under the old
     * name unreadable through these accessors.
     */
    public static final String KEY_ZIP_CODE = "zipCode";
    public static final String KEY_LINE1 = "line1";
    public static final String KEY_LINE2 = "line2";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_DISTRICT = "district";
    public static final String KEY_CITY = "city";
    public static final String KEY_STATE = "state";
    public static final String KEY_USER = "user";


    /**
     * Default constructor
     */
    public Address() {
    }


    public String getZipCode() {
        return getString(KEY_ZIP_CODE);
    }

    /**
     * Sets the postal code (CEP)
     */
    public void setZipCode(String zipCode) {
        put(KEY_ZIP_CODE, zipCode);
    }


    public String getLine1() {
        return getString(KEY_LINE1);
    }

    /**
     * Sets the street
     */
    public void setLine1(String line1) {
        put(KEY_LINE1, line1);
    }


    public String getLine2() {
        return getString(KEY_LINE2);
    }

    /**
     * Sets the complement, e.g. the apartment
     */
    public void setLine2(String line2) {
        put(KEY_LINE2, line2);
    }


    public String getNumber() {
        return getString(KEY_NUMBER);
    }

    /**
     * The number is stored as a string, like every other field here.
     */
    public void setNumber(String number) {
        put(KEY_NUMBER, number);
    }


    public String getDistrict() {
        return getString(KEY_DISTRICT);
    }

    /**
     * Sets the neighbourhood (bairro)
     */
    public void setDistrict(String district) {
        put(KEY_DISTRICT, district);
    }


    public String getCity() {
        return getString(KEY_CITY);
    }

    public void setCity(String city) {
        put(KEY_CITY, city);
    }


    public String getState() {
        return getString(KEY_STATE);
    }

    public void setState(String state) {
        put(KEY_STATE, state);
    }


    /**
     * Parse saves a ParseObject value as a pointer to that User.
     */
    public void setUser(User user) {
        put(KEY_USER, user);
    }


}
