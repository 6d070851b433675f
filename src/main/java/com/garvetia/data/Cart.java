package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * An order. The one being built lives in memory as the current cart until checkout saves it.
 * Money values are in reais.
 */
@ParseClassName(Cart.PARSE_CLASS_NAME)
public class Cart extends ParseObject {

    public static final String PARSE_CLASS_NAME = "Cart";

    public static final String KEY_USER = "user";
    public static final String KEY_STATUS = "status";
    public static final String KEY_PLACE = "place";
    public static final String KEY_LABEL = "label";
    public static final String KEY_CART_ITEMS = "cartItems";
    public static final String KEY_COUPON = "coupon";
    public static final String KEY_PRIZES = "prizes";
    public static final String KEY_PRIZE_DISCOUNT = "prizeDiscount";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_DELIVERY_FEE = "deliveryFee";
    public static final String KEY_DUE = "due";
    public static final String KEY_CREDIT_CARD = "creditCard";
    public static final String KEY_PAYMENT_FORM = "paymentForm";
    public static final String KEY_CHANGE_FOR = "changeFor";
    public static final String KEY_GEOLOCATION = "geolocation";
    public static final String KEY_RATING = "rating";
    public static final String KEY_RATE_COMMENT = "rateComment";

    /**
     * The stored status, saved as the constant's name. A saved OPEN cart is an order the place
     * has not accepted yet.
     */
    public enum Status {
        OPEN, ACCEPTED, DISPATCHED, DELIVERED, CANCELED, REJECTED;

        /**
         * Orders still under way, or delivered and waiting for a rating
         */
        public static final List<String> RECENT_STATUS = Arrays.asList(
                OPEN.toString(), ACCEPTED.toString(), DISPATCHED.toString(), DELIVERED.toString());

        /**
         * Orders that ended without delivery
         */
        public static final List<String> HISTORIC_STATUS = Arrays.asList(
                CANCELED.toString(), REJECTED.toString());
    }

    private static Cart sCurrentCart;

    // Checkout choices of the current cart, not stored: pickup counts as a selected address
    // without an Address.
    private boolean mHasSelectedAddress;
    private boolean mHasSelectedPayment;
    private boolean mFavorite;


    /**
     * Default constructor
     */
    public Cart() {
    }


    /**
     * Gets the cart being built, creating an empty open one when there is none
     */
    public static Cart getCurrentCart() {
        if(sCurrentCart == null) {
            sCurrentCart = new Cart();
            sCurrentCart.setStatus(Status.OPEN);
        }
        return sCurrentCart;
    }

    /**
     * Drops the cart being built; the next {@link #getCurrentCart()} starts an empty one
     */
    public static void resetCurrentCart() {
        sCurrentCart = null;
    }

    public static boolean cartHasItems() {
        return getCurrentCart().getCartItems().size() > 0;
    }


    public Status getStatus() {
        return Status.valueOf(getString(KEY_STATUS));
    }

    public void setStatus(Status status) {
        put(KEY_STATUS, status.toString());
    }

    /**
     * Gets the status's place in the order's progress, for sorting
     */
    public int getIntForStatus() {
        return getStatus().ordinal();
    }


    public Place getPlace() {
        return (Place) getParseObject(KEY_PLACE);
    }

    public void setPlace(Place place) {
        putOrRemove(KEY_PLACE, place);
    }


    public void setLabel(Label label) {
        putOrRemove(KEY_LABEL, label);
    }


    /**
     * Gets the items. The list is the stored one: after changing it, call {@link #updateItems()}.
     */
    public ArrayList<CartItem> getCartItems() {
        ArrayList<CartItem> cartItems = (ArrayList<CartItem>) get(KEY_CART_ITEMS);
        if(cartItems == null) {
            cartItems = new ArrayList<>();
        }
        return cartItems;
    }

    public void setCartItems(List<CartItem> cartItems) {
        put(KEY_CART_ITEMS, cartItems);
    }

    /**
     * Stores the item list again after it was changed in place
     */
    public void updateItems() {
        setCartItems(getCartItems());
    }

    /**
     * Puts {@code newItem} where {@code oldItem} was
     */
    public void replaceCartItem(CartItem oldItem, CartItem newItem) {
        ArrayList<CartItem> cartItems = getCartItems();
        cartItems.set(cartItems.indexOf(oldItem), newItem);
        setCartItems(cartItems);
    }

    /**
     * True when every item's menu item can be served now
     */
    public boolean isCartItemAvailable() {
        for(CartItem cartItem : getCartItems()) {
            if(!cartItem.getMenuItem().isAvailable()) {
                return false;
            }
        }
        return true;
    }


    public Coupon getCoupon() {
        return (Coupon) getParseObject(KEY_COUPON);
    }

    public void setCoupon(Coupon coupon) {
        putOrRemove(KEY_COUPON, coupon);
    }


    /**
     * Gets the loyalty prizes, free items outside the subtotal
     */
    public List<CartItem> getPrizes() {
        List<CartItem> prizes = getList(KEY_PRIZES);
        if(prizes == null) {
            prizes = new ArrayList<>();
        }
        return prizes;
    }

    public void setPrizes(List<CartItem> prizes) {
        put(KEY_PRIZES, prizes);
    }


    /**
     * Gets the value taken off for loyalty stamps
     */
    public float getPrizeDiscount() {
        return (float) getDouble(KEY_PRIZE_DISCOUNT);
    }

    public void setPrizeDiscount(float prizeDiscount) {
        put(KEY_PRIZE_DISCOUNT, prizeDiscount);
    }


    /**
     * Gets the sum of the items' subtotals
     */
    public float getSubtotal() {
        float subtotal = 0;
        for(CartItem cartItem : getCartItems()) {
            subtotal += cartItem.getSubtotal();
        }
        return subtotal;
    }

    /**
     * Gets the coupon's percentage of the subtotal plus its fixed value, at most the subtotal;
     * 0 without a coupon
     */
    public float getCouponDiscount() {
        Coupon coupon = getCoupon();
        if(coupon == null) {
            return 0;
        }
        float subtotal = getSubtotal();
        return Math.min(subtotal, subtotal * coupon.getPercentage() / 100 + coupon.getValue());
    }

    /**
     * Gets subtotal - coupon discount - prize discount + delivery fee
     */
    public float getTotal() {
        return getSubtotal() - getCouponDiscount() - getPrizeDiscount() + getDeliveryFee();
    }


    /**
     * Gets the delivery address, null for pickup or when none is chosen
     */
    public Address getAddress() {
        return (Address) getParseObject(KEY_ADDRESS);
    }

    /**
     * Chooses where the order goes: an address, or null for pickup at the place
     */
    public void setAddress(Address address) {
        putOrRemove(KEY_ADDRESS, address);
        mHasSelectedAddress = true;
    }

    public boolean hasSelectedAddress() {
        return mHasSelectedAddress;
    }

    /**
     * Clears the address and the delivery or pickup choice
     */
    public void deselectAddress() {
        remove(KEY_ADDRESS);
        mHasSelectedAddress = false;
    }


    /**
     * Gets the delivery fee, or the pickup fee for pickup
     */
    public float getDeliveryFee() {
        return (float) getDouble(KEY_DELIVERY_FEE);
    }

    public void setDeliveryFee(float deliveryFee) {
        put(KEY_DELIVERY_FEE, deliveryFee);
    }


    /**
     * Gets when the order is scheduled for, null for as soon as possible
     */
    public Date getDue() {
        return getDate(KEY_DUE);
    }

    public void setDue(Date due) {
        putOrRemove(KEY_DUE, due);
    }


    public CreditCard getCreditCard() {
        return (CreditCard) getParseObject(KEY_CREDIT_CARD);
    }

    public void setCreditCard(CreditCard creditCard) {
        putOrRemove(KEY_CREDIT_CARD, creditCard);
    }


    /**
     * Gets the name of the {@link Place.PaymentMethod} paid on delivery, null when paying by card
     * in the app
     */
    public String getPaymentForm() {
        return getString(KEY_PAYMENT_FORM);
    }

    public void setPaymentForm(String paymentForm) {
        putOrRemove(KEY_PAYMENT_FORM, paymentForm);
    }


    /**
     * Gets the cash amount the customer pays with, so the courier brings change; 0 for none
     */
    public float getChangeFor() {
        return (float) getDouble(KEY_CHANGE_FOR);
    }

    public void setChangeFor(float changeFor) {
        put(KEY_CHANGE_FOR, changeFor);
    }


    public boolean hasSelectedPayment() {
        return mHasSelectedPayment;
    }

    public void setHasSelectedPayment(boolean hasSelectedPayment) {
        mHasSelectedPayment = hasSelectedPayment;
    }

    /**
     * Clears the card, payment form and change, so a payment has to be chosen again
     */
    public void deselectPayment() {
        remove(KEY_CREDIT_CARD);
        remove(KEY_PAYMENT_FORM);
        remove(KEY_CHANGE_FOR);
        mHasSelectedPayment = false;
    }


    /**
     * Sets where the customer was when ordering
     */
    public void setGeolocation(ParseGeoPoint geolocation) {
        put(KEY_GEOLOCATION, geolocation);
    }


    /**
     * Gets the stars given, 0 while not rated
     */
    public int getRating() {
        return getInt(KEY_RATING);
    }

    public void setRating(int rating) {
        put(KEY_RATING, rating);
    }

    public void setRateComment(String rateComment) {
        put(KEY_RATE_COMMENT, rateComment);
    }


    /**
     * Whether this current cart was started from the user's favorite cart
     */
    public boolean isFavorite() {
        return mFavorite;
    }

    public void setFavorite(boolean favorite) {
        mFavorite = favorite;
    }


    /**
     * Parse refuses null values, so a null removes the key
     */
    private void putOrRemove(String key, Object value) {
        if(value == null) {
            remove(key);
        } else {
            put(key, value);
        }
    }


}
