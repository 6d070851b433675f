package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the customer chose from one {@link MenuItemOptionList} of a cart item: the names picked,
 * or for a quantity list a count per name, in the order of the list's names.
 */
@ParseClassName(CartItemOption.PARSE_CLASS_NAME)
public class CartItemOption extends ParseObject {

    public static final String PARSE_CLASS_NAME = "CartItemOption";

    public static final String KEY_MENU_ITEM_OPTION_LIST = "menuItemOptionList";
    public static final String KEY_SELECTIONS = "selections";
    public static final String KEY_QUANTITIES = "quantities";

    /**
     * Tells the owning cart item that its price changed; not stored
     */
    private CartItem.OnTotalChangeListener mOnChangeListener;


    /**
     * Default constructor
     */
    public CartItemOption() {
    }


    /**
     * Starts with nothing picked and a count of 0 for every name
     */
    CartItemOption(MenuItemOptionList optionList) {
        put(KEY_MENU_ITEM_OPTION_LIST, optionList);
        put(KEY_SELECTIONS, new ArrayList<String>());
        ArrayList<Number> quantities = new ArrayList<>();
        for(int i = 0; i < optionList.getOptionsNames().size(); i++) {
            quantities.add(0);
        }
        put(KEY_QUANTITIES, quantities);
    }


    public MenuItemOptionList getMenuItemOptionList() {
        return (MenuItemOptionList) getParseObject(KEY_MENU_ITEM_OPTION_LIST);
    }


    /**
     * Gets the picked names. The list is the stored one, so changes must be set back.
     */
    public List<String> getSelections() {
        List<String> selections = getList(KEY_SELECTIONS);
        if(selections == null) {
            selections = new ArrayList<>();
        }
        return selections;
    }

    public void setSelections(List<String> selections) {
        put(KEY_SELECTIONS, selections);
        notifyChange();
    }


    /**
     * Gets the count per name. The list is the stored one, so changes must be set back.
     */
    public List<Number> getQuantities() {
        List<Number> quantities = getList(KEY_QUANTITIES);
        if(quantities == null) {
            quantities = new ArrayList<>();
        }
        return quantities;
    }

    public void setQuantities(List<Number> quantities) {
        put(KEY_QUANTITIES, quantities);
        notifyChange();
    }


    /**
     * Gets the price in reais these choices add to one unit of the item: the price of each picked
     * name, or each count times its price.
     */
    float getPrice() {
        MenuItemOptionList optionList = getMenuItemOptionList();
        List<Number> prices = optionList.getOptionsPrices();
        float price = 0;
        if(optionList.isQuantityEnabled()) {
            List<Number> quantities = getQuantities();
            for(int i = 0; i < quantities.size(); i++) {
                price += quantities.get(i).floatValue() * prices.get(i).floatValue();
            }
        } else {
            List<String> names = optionList.getOptionsNames();
            for(String selection : getSelections()) {
                price += prices.get(names.indexOf(selection)).floatValue();
            }
        }
        return price;
    }


    void setOnChangeListener(CartItem.OnTotalChangeListener listener) {
        mOnChangeListener = listener;
    }

    private void notifyChange() {
        if(mOnChangeListener != null) {
            mOnChangeListener.onTotalChange();
        }
    }


}
