package com.garvetia.utils.exceptions;

import com.garvetia.R;
import com.garvetia.utils.Settings;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns an error into the message shown to the user.
 */
public class ExceptionHandler {

    private static final Map<Throwable, Integer> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(Exceptions.SOMETHING_IS_WRONG, R.string.exception_something_is_wrong);
        MESSAGES.put(Exceptions.USER_NOT_LOGGED, R.string.exception_user_not_logged);
        MESSAGES.put(Exceptions.NO_INTERNET_AVAILABLE, R.string.exception_no_internet_available);
        MESSAGES.put(Exceptions.NO_PLACE_FOUND_FOR_LABEL, R.string.exception_no_place_found_for_label);
        MESSAGES.put(Exceptions.Login.MISSING_EMAIL, R.string.exception_missing_email);
        MESSAGES.put(Exceptions.Login.INVALID_EMAIL, R.string.exception_invalid_email);
        MESSAGES.put(Exceptions.Login.MISSING_PASSWORD, R.string.exception_missing_password);
        MESSAGES.put(Exceptions.Register.MISSING_FIRST_NAME, R.string.exception_missing_first_name);
        MESSAGES.put(Exceptions.Register.MISSING_LAST_NAME, R.string.exception_missing_last_name);
        MESSAGES.put(Exceptions.User.EMPTY_PHONE_NUMBER, R.string.exception_empty_phone_number);
        MESSAGES.put(Exceptions.User.INVALID_PHONE_NUMBER, R.string.exception_invalid_phone_number);
        MESSAGES.put(Exceptions.Shopping.NO_OPEN_CART, R.string.exception_no_open_cart);
        MESSAGES.put(Exceptions.Shopping.PLACE_NOT_OPEN, R.string.exception_place_not_open);
        MESSAGES.put(Exceptions.Shopping.NO_PAYMENT_SELECTED, R.string.exception_no_payment_selected);
        MESSAGES.put(Exceptions.Shopping.NO_ADDRESS_SELECTED, R.string.exception_no_address_selected);
        MESSAGES.put(Exceptions.Checkout.PAYMENT_ERROR, R.string.exception_payment_error);
        MESSAGES.put(Exceptions.Address.FORM_INCOMPLETE, R.string.exception_address_form_incomplete);
        MESSAGES.put(Exceptions.Address.ADDRESS_SEARCH_ERROR, R.string.exception_address_search_error);
    }

    /**
     * The app's own errors (see {@link Exceptions}) each have their message; of the other errors a
     * failed connection has its own, and everything else gets the generic one.
     */
    public String getMessageForException(Throwable e) {
        Integer message = MESSAGES.get(e);
        if (message == null) {
            if (e instanceof ParseException
                    && ((ParseException) e).getCode() == ParseException.CONNECTION_FAILED) {
                message = R.string.exception_connection_failed;
            } else {
                message = R.string.exception_something_is_wrong;
            }
        }
        return Settings.getInstance().getContext().getString(message);
    }
}
