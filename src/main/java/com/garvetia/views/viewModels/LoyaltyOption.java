package com.garvetia.views.viewModels;

import com.garvetia.data.CartItem;

import java.util.List;

/**
 * The loyalty line of the checkout review.
 */
public class LoyaltyOption {
    /**
     * The label has a loyalty program.
     */
    public boolean available;
    /**
     * String resource; formatted with the first prize's name or with the discount when there is one.
     */
    public int text;
    /**
     * Enough stamps: a tap opens the prize screen.
     */
    public boolean clickAvailable;
    public float discount;
    public List<CartItem> prizes;
    /**
     * A prize or a discount is applied and can be swiped away.
     */
    public boolean canRemove;
}
