package com.garvetia.utils.exceptions;

import com.parse.ParseException;

/**
 * The app's own errors. Each is one shared instance, so callers may compare by identity; they are
 * ParseExceptions (code OTHER_CAUSE) so they travel the same paths as errors from Parse.
 * ExceptionHandler gives the message shown for each.
 */
public class Exceptions {

    public static final ParseException SOMETHING_IS_WRONG = create("Something is wrong");
    public static final ParseException USER_NOT_LOGGED = create("User not logged in");
    public static final ParseException NO_INTERNET_AVAILABLE = create("No internet available");
    public static final ParseException NO_PLACE_FOUND_FOR_LABEL = create("No place found for label");

    public static class Login {
        public static final ParseException MISSING_EMAIL = create("Missing email");
        public static final ParseException INVALID_EMAIL = create("Invalid email");
        public static final ParseException MISSING_PASSWORD = create("Missing password");
    }

    public static class Register {
        public static final ParseException MISSING_FIRST_NAME = create("Missing first name");
        public static final ParseException MISSING_LAST_NAME = create("Missing last name");
    }

    public static class User {
        public static final ParseException EMPTY_PHONE_NUMBER = create("Empty phone number");
        public static final ParseException INVALID_PHONE_NUMBER = create("Invalid phone number");
    }

    public static class Shopping {
        public static final ParseException NO_OPEN_CART = create("No open cart");
        public static final ParseException PLACE_NOT_OPEN = create("Place not open");
        public static final ParseException NO_PAYMENT_SELECTED = create("No payment selected");
        public static final ParseException NO_ADDRESS_SELECTED = create("No address selected");
    }

    public static class Checkout {
        public static final ParseException PAYMENT_ERROR = create("Payment error");
    }

    public static class Address {
        public static final ParseException FORM_INCOMPLETE = create("Address form incomplete");
        public static final ParseException ADDRESS_SEARCH_ERROR = create("Address search error");
    }

    private static ParseException create(String message) {
        return new ParseException(ParseException.OTHER_CAUSE, message);
    }
}
