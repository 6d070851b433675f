package com.garvetia.interactors;

import com.garvetia.data.Cart;

public class CartInteractor {

    /**
     * The items' subtotals added up, before discounts and delivery fee.
     */
    public float getSubtotal(Cart cart) {
        return cart.getSubtotal();
    }

    /**
     * The coupon's discount; the loyalty prize discount is shown on its own line.
     */
    public float getDiscount(Cart cart) {
        return cart.getCouponDiscount();
    }

}
