package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu item in a cart, with its quantity, chosen options and comment. The subtotal, in reais,
 * is stored so carts read back from the server show it without their options.
 */
@ParseClassName(CartItem.PARSE_CLASS_NAME)
public class CartItem extends ParseObject {

    public static final String PARSE_CLASS_NAME = "CartItem";

    public static final String KEY_MENU_ITEM = "menuItem";
    public static final String KEY_QUANTITY = "quantity";
    public static final String KEY_OPTIONS = "options";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_SUBTOTAL = "subtotal";

    /**
     * Called whenever the quantity or an option changes the subtotal
     */
    public interface OnTotalChangeListener {
        void onTotalChange();
    }

    private OnTotalChangeListener mOnTotalChangeListener;


    /**
     * Default constructor
     */
    public CartItem() {
    }


    public MenuItem getMenuItem() {
        return (MenuItem) getParseObject(KEY_MENU_ITEM);
    }

    /**
     * Sets the menu item, with one empty option for each of its option lists
     */
    public void setMenuItem(MenuItem menuItem) {
        put(KEY_MENU_ITEM, menuItem);

        ArrayList<CartItemOption> options = new ArrayList<>();
        for(MenuItemOptionList optionList : menuItem.getOptionLists()) {
            options.add(new CartItemOption(optionList));
        }
        put(KEY_OPTIONS, options);
        listenToOptions();

        updateSubtotal();
    }


    public int getQuantity() {
        return getInt(KEY_QUANTITY);
    }

    public void setQuantity(int quantity) {
        put(KEY_QUANTITY, quantity);
        updateSubtotal();
    }


    public List<CartItemOption> getOptions() {
        List<CartItemOption> options = getList(KEY_OPTIONS);
        if(options == null) {
            options = new ArrayList<>();
        }
        return options;
    }


    public String getComment() {
        return getString(KEY_COMMENT);
    }

    public void setComment(String comment) {
        put(KEY_COMMENT, comment);
    }


    /**
     * Gets (menu item price + option prices) x quantity, in reais
     */
    public float getSubtotal() {
        return (float) getDouble(KEY_SUBTOTAL);
    }


    public void setOnTotalChangeListener(OnTotalChangeListener listener) {
        mOnTotalChangeListener = listener;
        // A copied item holds new option objects that do not report to it yet.
        listenToOptions();
    }

    private void listenToOptions() {
        for(CartItemOption option : getOptions()) {
            option.setOnChangeListener(this::updateSubtotal);
        }
    }

    private void updateSubtotal() {
        float unitPrice = getMenuItem().getPrice();
        for(CartItemOption option : getOptions()) {
            unitPrice += option.getPrice();
        }
        put(KEY_SUBTOTAL, unitPrice * getQuantity());

        if(mOnTotalChangeListener != null) {
            mOnTotalChangeListener.onTotalChange();
        }
    }


}
