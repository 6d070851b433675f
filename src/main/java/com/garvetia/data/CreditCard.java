package com.garvetia.data;

import com.parse.FunctionCallback;
import com.parse.ParseClassName;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A card the user saved for paying in the app. The number never stays on the device: the
 * "addCreditCard" cloud function registers it with the payment provider and creates this object.
 */
@ParseClassName(CreditCard.PARSE_CLASS_NAME)
public class CreditCard extends ParseObject {

    public static final String PARSE_CLASS_NAME = "CreditCard";

    public static final String KEY_BRAND = "brand";
    public static final String KEY_LAST_DIGITS = "lastDigits";
    public static final String KEY_HOLDER = "holder";
    public static final String KEY_EXPIRATION = "expiration";

    /**
     * Card brands told apart by the number's first digits. Brands are tried in this order, so
     * Hipercard's 3841 comes before Diners' 38.
     */
    public enum Brand {
        AMEX("^3[47]"),
        HIPERCARD("^(606282|3841)"),
        DINERS("^3(0[0-5]|[68])"),
        VISA("^4"),
        MASTERCARD("^(5[1-5]|2[2-7])"),
        INVALID(null);

        private final Pattern mPrefix;

        Brand(String prefix) {
            mPrefix = prefix == null ? null : Pattern.compile(prefix);
        }
    }


    /**
     * Default constructor
     */
    public CreditCard() {
    }


    /**
     * Gets the brand of a card number given as digits only, or INVALID for an unknown prefix
     */
    public static Brand getBrandFromNumber(String number) {
        for(Brand brand : Brand.values()) {
            if(brand.mPrefix != null && brand.mPrefix.matcher(number).find()) {
                return brand;
            }
        }
        return Brand.INVALID;
    }


    /**
     * Checks a card number of 13 to 19 digits with the Luhn check digit
     */
    public static boolean validateNumber(String number) {
        if(!number.matches("\\d{13,19}")) {
            return false;
        }
        // From the right, every second digit is doubled, and a two-digit result counts as the sum
        // of its digits (same as subtracting 9).
        int sum = 0;
        boolean doubled = false;
        for(int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if(doubled) {
                digit *= 2;
                if(digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }


    /**
     * Registers a card through the backend. On success the new card is added to the current
     * user's cards before the callback gets it; on failure the callback gets the error.
     *
     * @param expiration month and year as "MM/YY"
     */
    public static void addCreditCard(Brand brand, String number, String holder, String expiration, String cvv,
                                     final FunctionCallback<CreditCard> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("brand", brand.toString());
        params.put("number", number);
        params.put("holder", holder);
        params.put("expiration", expiration);
        params.put("cvv", cvv);

        ParseCloud.callFunctionInBackground("addCreditCard", params, (CreditCard creditCard, ParseException e) -> {
            if(e == null) {
                User user = User.getCurrentUser();
                ArrayList<CreditCard> creditCards = user.getCreditCards();
                creditCards.add(creditCard);
                user.setCreditCards(creditCards);
                user.saveEventually();
            }
            callback.done(creditCard, e);
        });
    }


    /**
     * Gets the brand the card was registered with
     */
    public Brand getBrand() {
        return Brand.valueOf(getString(KEY_BRAND));
    }


    /**
     * Gets the last four digits of the number, the only digits kept
     */
    public String getLastDigits() {
        return getString(KEY_LAST_DIGITS);
    }


    public String getHolder() {
        return getString(KEY_HOLDER);
    }


    /**
     * Gets the expiration as "MM/YY"
     */
    public String getExpiration() {
        return getString(KEY_EXPIRATION);
    }


}
