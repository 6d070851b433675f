package com.garvetia.stores;

import com.garvetia.data.Address;
import com.garvetia.data.Cart;
import com.garvetia.data.Label;
import com.garvetia.data.LoyaltyProgram;
import com.garvetia.data.LoyaltyStamp;
import com.garvetia.data.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory state shared by the screens for as long as the process lives. The lists start empty;
 * the label and the loyalty program start as null.
 */
public class Store {

    private static Label sLabel;
    private static List<Place> sLabelPlaces = new ArrayList<>();
    private static LoyaltyProgram sLoyaltyProgram;
    private static List<Cart> sOngoingCarts = new ArrayList<>();
    private static List<Cart> sHistoricCarts = new ArrayList<>();
    private static List<LoyaltyStamp> sUserStamps = new ArrayList<>();
    private static List<Address> sUserAddresses = new ArrayList<>();


    public static Label getLabel() {
        return sLabel;
    }

    public static void setLabel(Label label) {
        sLabel = label;
    }


    public static List<Place> getLabelPlaces() {
        return sLabelPlaces;
    }

    public static void setLabelPlaces(List<Place> labelPlaces) {
        sLabelPlaces = labelPlaces;
    }


    /**
     * Null when the label has no enabled program
     */
    public static LoyaltyProgram getLoyaltyProgram() {
        return sLoyaltyProgram;
    }

    public static void setLoyaltyProgram(LoyaltyProgram loyaltyProgram) {
        sLoyaltyProgram = loyaltyProgram;
    }


    /**
     * The user's saved carts still under way, without the current cart
     */
    public static List<Cart> getOngoingCarts() {
        return sOngoingCarts;
    }

    public static void setOngoingCarts(List<Cart> ongoingCarts) {
        sOngoingCarts = ongoingCarts;
    }


    public static List<Cart> getHistoricCarts() {
        return sHistoricCarts;
    }

    public static void setHistoricCarts(List<Cart> historicCarts) {
        sHistoricCarts = historicCarts;
    }


    public static List<LoyaltyStamp> getUserStamps() {
        return sUserStamps;
    }

    public static void setUserStamps(List<LoyaltyStamp> userStamps) {
        sUserStamps = userStamps;
    }


    public static List<Address> getUserAddresses() {
        return sUserAddresses;
    }

    public static void setUserAddresses(List<Address> userAddresses) {
        sUserAddresses = userAddresses;
    }


}
