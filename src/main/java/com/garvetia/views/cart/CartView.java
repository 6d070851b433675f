package com.garvetia.views.cart;

import com.garvetia.data.CartItem;
import com.garvetia.data.Coupon;
import com.garvetia.views.viewModels.AddressOption;
import com.garvetia.views.viewModels.LoyaltyOption;
import com.garvetia.views.viewModels.PaymentOption;

import java.util.List;

/**
 * Shows a cart summary: place, items, chosen address and payment, coupon and totals.
 */
public interface CartView {

    void loadContent(State state);

    class State {
        public String placeName;
        public int minDeliveryTime;
        public int maxDeliveryTime;
        public float minOrder;
        public PaymentOption paymentOption;
        public AddressOption addressOption;
        public List<CartItem> cartItems;
        public float subtotal;
        public float discount;
        public float deliveryFee;
        public float total;
        public boolean enableCheckout;
        public Coupon coupon;
        /**
         * String resource shown when the cart has no coupon.
         */
        public int emptyCouponMsg;
        public LoyaltyOption loyaltyOption;
    }
}
