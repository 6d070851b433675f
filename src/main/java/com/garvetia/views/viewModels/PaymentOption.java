package com.garvetia.views.viewModels;

import com.garvetia.data.CreditCard;

/**
 * A way to pay: a payment form of the place (cash, card on delivery...) or a saved credit card.
 */
public class PaymentOption {
    public int optionStringResource;
    public int optionImageResource;
    public String paymentForm;
    public CreditCard creditCard;
    public boolean selected;
    /**
     * Cash to change, for a cash payment.
     */
    public float changeFor;

    public PaymentOption() {
    }

    public PaymentOption(CreditCard creditCard) {
        this.creditCard = creditCard;
    }
}
