package com.garvetia.interactors;

import android.net.Uri;

import bolts.Task;

import com.garvetia.data.Place;
import com.garvetia.utils.MaskUtils;
import com.parse.ParseQuery;

public class PlaceInteractor {

    private final PaymentOptionInteractor paymentOptionInteractor = new PaymentOptionInteractor();

    /**
     * Gets the place with its open ranges. With the local datastore on, Parse keeps one instance
     * per object id, so this also refreshes a place already held by the cart.
     */
    public Task<Place> getFetchedPlace(String placeId) {
        return ParseQuery.getQuery(Place.class)
                         .include("openRanges")
                         .getInBackground(placeId);
    }

    /**
     * The phone as Brazilians write it: "(11) 3333-4444", or "(11) 98765-4321" for a mobile. A
     * leading country code 55 is dropped; any other length is returned as its digits.
     */
    public String getFormattedNumber(Place place) {
        String digits = getPhoneDigits(place);
        if ((digits.length() == 12 || digits.length() == 13) && digits.startsWith("55")) {
            digits = digits.substring(2);
        }
        return MaskUtils.formatPhone(digits);
    }

    public Uri getPhoneUri(Place place) {
        return Uri.parse("tel:" + getPhoneDigits(place));
    }

    /**
     * True for the forms the app can show, the {@link Place.PaymentMethod} names.
     */
    public boolean appSupportPaymentForm(String paymentForm) {
        return paymentOptionInteractor.getPaymentMethod(paymentForm) != null;
    }

    public int getStringResource(String paymentForm) {
        return paymentOptionInteractor.getStringResource(paymentForm);
    }

    private String getPhoneDigits(Place place) {
        final String phone = place.getPhone();
        return phone == null ? "" : MaskUtils.unmask(phone);
    }
}
