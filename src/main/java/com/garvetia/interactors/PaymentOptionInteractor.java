package com.garvetia.interactors;

import com.garvetia.R;
import com.garvetia.data.Place;

public class PaymentOptionInteractor {

    /**
     * The name shown for a payment form, a {@link Place.PaymentMethod} name; 0 for a form the app
     * does not know.
     */
    public int getStringResource(String paymentForm) {
        final Place.PaymentMethod method = getPaymentMethod(paymentForm);
        if (method == null) {
            return 0;
        }
        switch (method) {
            case CASH:
                return R.string.text_payment_form_cash;
            case CREDIT_CARD:
                return R.string.text_payment_form_credit_card;
            case DEBIT_CARD:
                return R.string.text_payment_form_debit_card;
            case MEAL_VOUCHER:
                return R.string.text_payment_form_meal_voucher;
            default:
                return R.string.text_payment_form_in_app;
        }
    }

    /**
     * The icon shown for a payment form; 0 for a form the app does not know.
     */
    public int getImageResource(String paymentForm) {
        final Place.PaymentMethod method = getPaymentMethod(paymentForm);
        if (method == null) {
            return 0;
        }
        switch (method) {
            case CASH:
                return R.drawable.ic_attach_money_black_24dp;
            case MEAL_VOUCHER:
                return R.drawable.ic_restaurant_black_24dp;
            default:
                return R.drawable.ic_credit_card_black_24dp;
        }
    }

    /**
     * Null when the name is no {@link Place.PaymentMethod}.
     */
    Place.PaymentMethod getPaymentMethod(String paymentForm) {
        for (Place.PaymentMethod method : Place.PaymentMethod.values()) {
            if (method.name().equals(paymentForm)) {
                return method;
            }
        }
        return null;
    }
}
