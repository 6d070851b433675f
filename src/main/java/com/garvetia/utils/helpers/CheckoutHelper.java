package com.garvetia.utils.helpers;

import com.garvetia.data.Cart;
import com.garvetia.data.CartItem;
import com.garvetia.data.LoyaltyProgram;
import com.garvetia.data.MenuItem;
import com.garvetia.data.Place;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Checks on the current cart shared by the checkout steps: its payment methods and the loyalty
 * program's triggers.
 */
public class CheckoutHelper {

    /**
     * The menu item's category, which the loyalty program's trigger categories name.
     */
    private static final String KEY_MENU_ITEM_CATEGORY = "category";

    /**
     * The methods the place takes for this cart: its pickup payment forms when the cart is
     * picked up, its delivery forms otherwise, plus IN_APP when the place takes cards in the app.
     * Form names the app does not know are left out.
     */
    public List<Place.PaymentMethod> getPaymentMethods(Place place, Cart cart) {
        List<String> paymentForms;
        if (cart.hasSelectedAddress() && cart.getAddress() == null) {
            paymentForms = place.getList(Place.KEY_PICKUP_PAYMENT_FORMS);
            if (paymentForms == null) {
                paymentForms = new ArrayList<>();
            }
        } else {
            paymentForms = place.getPaymentForms();
        }

        List<Place.PaymentMethod> methods = new ArrayList<>();
        for (Place.PaymentMethod method : Place.PaymentMethod.values()) {
            if (method == Place.PaymentMethod.IN_APP ? place.paymentInApp() : paymentForms.contains(method.name())) {
                methods.add(method);
            }
        }
        return methods;
    }

    /**
     * IN_APP when a card is chosen, else the method named by the payment form; null when neither
     * names a known method.
     */
    public Place.PaymentMethod getSelectedPaymentMethod(Cart cart) {
        if (cart.getCreditCard() != null) {
            return Place.PaymentMethod.IN_APP;
        }
        for (Place.PaymentMethod method : Place.PaymentMethod.values()) {
            if (method.name().equals(cart.getPaymentForm())) {
                return method;
            }
        }
        return null;
    }

    /**
     * True when an item of the cart belongs to one of the program's trigger categories.
     */
    public boolean cartContainsLoyaltyCategory(Cart cart, LoyaltyProgram program) {
        List<String> categories = program.getTriggerCategories();
        for (CartItem cartItem : cart.getCartItems()) {
            if (categories.contains(cartItem.getMenuItem().getString(KEY_MENU_ITEM_CATEGORY))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when an item of the cart is one of the program's trigger menu items. Items are matched
     * by object id, as the cart's and the program's copies may be different instances.
     */
    public boolean cartContainsLoyaltyMenuItems(Cart cart, LoyaltyProgram program) {
        Set<String> menuItemIds = new HashSet<>();
        for (MenuItem menuItem : program.getTriggerMenuItems()) {
            menuItemIds.add(menuItem.getObjectId());
        }
        for (CartItem cartItem : cart.getCartItems()) {
            if (menuItemIds.contains(cartItem.getMenuItem().getObjectId())) {
                return true;
            }
        }
        return false;
    }
}
