package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A restaurant of the label. Money values are in reais and times in minutes.
 */
@ParseClassName(Place.PARSE_CLASS_NAME)
public class Place extends ParseObject {

    public static final String PARSE_CLASS_NAME = "Place";

    public static final String KEY_NAME = "name";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_PICTURE = "picture";
    public static final String KEY_APP_LOGO_PICTURE = "appLogoPicture";
    public static final String KEY_GEOLOCATION = "geolocation";
    public static final String KEY_OPEN = "open";
    public static final String KEY_ENABLED = "enabled";
    public static final String KEY_DELIVERY_ENABLED = "deliveryEnabled";
    public static final String KEY_PICKUP_AVAILABLE = "pickupAvailable";
    public static final String KEY_PICKUP_FEE = "pickupFee";
    public static final String KEY_MIN_DELIVERY_TIME = "minDeliveryTime";
    public static final String KEY_MAX_DELIVERY_TIME = "maxDeliveryTime";
    public static final String KEY_MIN_DELIVERY_ORDER = "minDeliveryOrder";
    public static final String KEY_MIN_TIME_TO_ORDER_AHEAD = "minTimeToOrderAhead";
    public static final String KEY_PAYMENT_FORMS = "paymentForms";
    public static final String KEY_PICKUP_PAYMENT_FORMS = "pickupPaymentForms";
    public static final String KEY_PAYMENT_IN_APP = "paymentInApp";
    public static final String KEY_OPEN_RANGES = "openRanges";
    public static final String KEY_NUMBER_OF_FAVORITES = "numberOfFavorites";


    /**
     * The ways to pay. The place's payment form lists hold the names of all but IN_APP, which is
     * a saved card paid in the app and is offered when {@link #paymentInApp()} holds.
     */
    public enum PaymentMethod {
        CASH, CREDIT_CARD, DEBIT_CARD, MEAL_VOUCHER, IN_APP
    }


    /**
     * Default constructor
     */
    public Place() {
    }


    public String getName() {
        return getString(KEY_NAME);
    }


    public String getDescription() {
        return getString(KEY_DESCRIPTION);
    }


    /**
     * Gets the place address as one line of text
     */
    public String getAddress() {
        return getString(KEY_ADDRESS);
    }


    public String getPhone() {
        return getString(KEY_PHONE);
    }


    public ParseFile getPicture() {
        return getParseFile(KEY_PICTURE);
    }


    public ParseFile getAppLogoPicture() {
        return getParseFile(KEY_APP_LOGO_PICTURE);
    }


    public ParseGeoPoint getGeolocation() {
        return getParseGeoPoint(KEY_GEOLOCATION);
    }


    /**
     * Whether the place takes orders now, as the place itself sets it; the hours alone are read by
     * OldPlacePresenter.
     */
    public boolean isOpen() {
        return getBoolean(KEY_OPEN);
    }


    public boolean isPlaceEnabled() {
        return getBoolean(KEY_ENABLED);
    }


    public boolean isDeliveryEnabled() {
        return getBoolean(KEY_DELIVERY_ENABLED);
    }


    public boolean isPickupAvailable() {
        return getBoolean(KEY_PICKUP_AVAILABLE);
    }


    /**
     * Gets the fee charged for pickup orders, used as the cart's delivery fee
     */
    public float getPickupFee() {
        return (float) getDouble(KEY_PICKUP_FEE);
    }


    public int getMinDeliveryTime() {
        return getInt(KEY_MIN_DELIVERY_TIME);
    }


    public int getMaxDeliveryTime() {
        return getInt(KEY_MAX_DELIVERY_TIME);
    }


    /**
     * Gets the minimum order value; 0 means no minimum
     */
    public float getMinDeliveryOrder() {
        return (float) getDouble(KEY_MIN_DELIVERY_ORDER);
    }


    /**
     * Gets the minutes an order must be placed ahead of its due time
     */
    public int getMinTimeToOrderAhead() {
        return getInt(KEY_MIN_TIME_TO_ORDER_AHEAD);
    }


    /**
     * Gets the names of the {@link PaymentMethod payment methods} taken on delivery
     */
    public List<String> getPaymentForms() {
        List<String> paymentForms = getList(KEY_PAYMENT_FORMS);
        if(paymentForms == null) {
            paymentForms = new ArrayList<>();
        }
        return paymentForms;
    }


    /**
     * True when pickup takes the same payment forms as delivery, in any order
     */
    public boolean isPaymentListsEqual() {
        List<String> pickupPaymentForms = getList(KEY_PICKUP_PAYMENT_FORMS);
        if(pickupPaymentForms == null) {
            pickupPaymentForms = new ArrayList<>();
        }
        return new HashSet<>(getPaymentForms()).equals(new HashSet<>(pickupPaymentForms));
    }


    /**
     * Whether the place takes saved credit cards paid in the app
     */
    public boolean paymentInApp() {
        return getBoolean(KEY_PAYMENT_IN_APP);
    }


    public ArrayList<OpenRange> getOpenRanges() {
        ArrayList<OpenRange> openRanges = (ArrayList<OpenRange>) get(KEY_OPEN_RANGES);
        if(openRanges == null) {
            openRanges = new ArrayList<>();
        }
        return openRanges;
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
