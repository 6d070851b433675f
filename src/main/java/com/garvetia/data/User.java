package com.garvetia.data;

import android.content.Context;

import com.garvetia.utils.OnRequestFinish;
import com.garvetia.utils.ParseErrorHandlingController;
import com.garvetia.utils.analytics.Analytics;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * "_User" is Parse's built-in user class, so this subclass extends ParseUser instead of defining a
 * new table.
 */
@ParseClassName(User.PARSE_CLASS_NAME)
public class User extends ParseUser {

    public static final String PARSE_CLASS_NAME = "_User";

    public static final String KEY_FIRST_NAME = "firstName";
    public static final String KEY_LAST_NAME = "lastName";
    public static final String KEY_PROFILE_PICTURE = "profilePicture";
    public static final String KEY_FAVORITE_PLACES = "favoritePlaces";
    public static final String KEY_FAVORITE_MENU_ITEMS = "favoriteMenuItems";
    public static final String KEY_CREDIT_CARDS = "creditCards";
    public static final String KEY_DEFAULT_CREDIT_CARD = "defaultCreditCard";
    public static final String KEY_USER_PHONE_NUMBER = "phoneNumber";
    public static final String KEY_USER_BIRTHDAY = "birthday";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_FAVORITE_CART = "favoriteCart";
    public static final String KEY_PHONE_VERIFIED = "phoneVerified";


    /**
     * Default constructor
     */
    public User() {
    }


    /**
     * Gets the current {@link User user}
     */
    public static User getCurrentUser() {
        // The cast holds because User is registered as a subclass at startup; returns null when
        // nobody is logged in.
        return (User) ParseUser.getCurrentUser();
    }


    /**
     * Fetches the current user
     */
    public static void fetchCurrentUser(final Context context, final OnRequestFinish callback) {
        // With no logged-in user nothing is fetched and the callback is never invoked.
        final User currentUser = User.getCurrentUser();

        if(currentUser != null) {
            // Fetches the user from the local datastore if possible
            currentUser.fetchFromLocalDatastoreInBackground((object, e) -> {});

            ParseQuery<User> query = new ParseQuery<>(User.PARSE_CLASS_NAME);

            // Fetching credit cards and user favorite cart
            query.include(User.KEY_CREDIT_CARDS);
            // Included pointers arrive with their full data, so the cards and favorite cart need
            // no separate fetch.
            query.include(User.KEY_FAVORITE_CART);

            query.getInBackground(currentUser.getObjectId(), (user, e) -> {
                // If the object was successfully fetched from parse
                if (e == null) {
                    // Pinning keeps the fetched user, with its included cards and cart, in the
                    // local datastore for the local fetch above.
                    try {
                        // Pinning the information on the local datastore
                        user.pin();
                        // Sending user information to analytics
                        Analytics.getInstance().trackUser(User.getCurrentUser());
                    } catch (ParseException e1) {
                        ParseErrorHandlingController.handleParseError(context, e1);
                        e1.printStackTrace();
                    }
                }

                // Receives only the network error, or null on success; a pin failure is handled
                // above and not passed on.
                if(callback != null) {
                    callback.onFinish(e);
                }
            });
        }
    }


    /**
     * Gets the user first name
     */
    public String getFirstName() {
        return getString(KEY_FIRST_NAME);
    }

    /**
     * Sets the given {@param firstName first name}
     */
    public void setFirstName(String firstName) {
        put(KEY_FIRST_NAME, firstName);
    }


    /**
     * Gets the user last name
     */
    public String getLastName() {
        return getString(KEY_LAST_NAME);
    }

    /**
     * Sets the user last name
     */
    public void setLastName(String lastName) {
        put(KEY_LAST_NAME, lastName);
    }


    /**
     * Gets the user profile picture
     */
    public ParseFile getProfilePicture() {
        return getParseFile(KEY_PROFILE_PICTURE);
    }

    /**
     * Sets the user profile picture
     */
    public void setProfilePicture(ParseFile profilePicture) {
        put(KEY_PROFILE_PICTURE, profilePicture);
    }


    /**
     * Gets the favorite places list
     */
    public ArrayList<Place> getFavoritePlaces() {
        // When the field is unset the returned empty list is not stored on the user, so adding to
        // it changes nothing.
        ArrayList<Place> favoritePlaces = (ArrayList<Place>) get(KEY_FAVORITE_PLACES);
        if(favoritePlaces == null) {
            favoritePlaces = new ArrayList<>();
        }
        return favoritePlaces;
    }


    /**
     * Gets the favorite menu items list
     */
    public ArrayList<MenuItem> getFavoriteMenuItems() {
        ArrayList<MenuItem> favoriteMenuItems = (ArrayList<MenuItem>) get(KEY_FAVORITE_MENU_ITEMS);
        if(favoriteMenuItems == null) {
            favoriteMenuItems = new ArrayList<>();
        }
        return favoriteMenuItems;
    }


    // TODO - Make sure user username is his email address
    @Override
    public void setUsername(String username) {
        // The username is copied into the email field, which needsReview relies on.
        super.setUsername(username);
        setEmail(username);
    }


    /**
     * Sets the user gender
     */
    public void setGender(String gender) {
        put(KEY_GENDER, gender);
    }

    /**
     * addUnique keeps the list free of duplicates; saveEventually queues the save so it survives
     * being offline.
     */
    public void toggleFavorite(Place place, boolean isFavorite) {
        if(isFavorite) {
            addUnique(User.KEY_FAVORITE_PLACES, place);
        } else {
            removeAll(User.KEY_FAVORITE_PLACES, Collections.singletonList(place));
        }
        place.updateNumberOfFavorites(isFavorite);
        saveEventually();
    }


    public void toggleFavorite(MenuItem menuItem, boolean isFavorite) {
        if(isFavorite) {
            addUnique(User.KEY_FAVORITE_MENU_ITEMS, menuItem);
        } else {
            removeAll(User.KEY_FAVORITE_MENU_ITEMS, Collections.singletonList(menuItem));
        }
        menuItem.updateNumberOfFavorites(isFavorite);
        saveEventually();
    }


    /**
     * Gets the credit cards list
     */
    public ArrayList<CreditCard> getCreditCards() {
        ArrayList<CreditCard> creditCards = (ArrayList<CreditCard>) get(KEY_CREDIT_CARDS);
        if(creditCards == null) {
            creditCards = new ArrayList<>();
        }
        return creditCards;
    }


    /**
     * Sets the given {@code creditCards} to the user account
     */
    public void setCreditCards(ArrayList<CreditCard> creditCards) {
        put(KEY_CREDIT_CARDS, creditCards);
    }


    /**
     * Gets the user default credit card
     */
    public CreditCard getDefaultCreditCard() {
        return (CreditCard) getParseObject(KEY_DEFAULT_CREDIT_CARD);
    }


    /**
     * Sets the given {@param creditCard default credit card}
     */
    public void setDefaultCreditCard(CreditCard creditCard) {
        // A null card removes the field instead of storing null.
        if(creditCard == null) {
            remove(KEY_DEFAULT_CREDIT_CARD);
        } else {
            put(KEY_DEFAULT_CREDIT_CARD, creditCard);
        }
    }


    /**
     * Gets the user phone number without country code
     */
    public String getUserPhoneNumber() {
        String phone = getString(KEY_USER_PHONE_NUMBER);

        // Drops the first two characters, read as the country code: "5511987654321" gives
        // "11987654321". Values of two characters or fewer come back unchanged.
        if(phone != null && phone.length() > 2) {
            phone = phone.substring(2);
        }

        return phone;
    }


    /**
     * Sets the given (@param phoneNumber user phone number)
     */
    public void setUserPhoneNumber(String phoneNumber) {
        // The "+" is removed before storing, e.g. "+5511987654321" is stored as "5511987654321"; a
        // null argument throws.
        put(KEY_USER_PHONE_NUMBER, phoneNumber.replace("+", ""));
    }


    public Date getUserBirthday() {
        // Null when no birthday is stored.
        return (Date) get(KEY_USER_BIRTHDAY);
    }

    public void setUserBirthday(Date birthday) {
        if(birthday == null) {
            remove(KEY_USER_BIRTHDAY);
        } else {
            put(KEY_USER_BIRTHDAY, birthday);
        }
    }




    /**
     * Verifies if the user needs a review
     * @return true if user needs a review, false otherwise
     */
    // TODO - Improve this method and verify more fields
    public boolean needsReview() {
        // True when the email is null or empty.
        return (this.getEmail() == null || this.getEmail().isEmpty());
    }


    /**
     * Checks if the user has a phone number attached on his account
     */
    public boolean hasPhoneNumber() {
        String phone = getString(KEY_USER_PHONE_NUMBER);
        return phone != null && !phone.isEmpty();
    }


    public Cart getFavoriteCart() {
        return (Cart) getParseObject(KEY_FAVORITE_CART);
    }


    public void setFavoriteCart(Cart favoriteCart) {
        put(KEY_FAVORITE_CART, favoriteCart);
    }


    public boolean isPhoneVerified() {
        // Parse returns false when the field has never been set.
        return getBoolean(KEY_PHONE_VERIFIED);
    }


    public void setPhoneVerified(boolean phoneVerified) {
        put(KEY_PHONE_VERIFIED, phoneVerified);
    }


}
