package com.garvetia.presenters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.garvetia.R;
import com.garvetia.data.CartItem;
import com.garvetia.data.CartItemOption;
import com.garvetia.data.MenuItemOptionList;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Texts about one cart item: its comment and its chosen options, split into free and paid ones.
 */
public class CartItemPresenter extends Presenter<CartItem> {

    public CartItemPresenter(Context context, CartItem item) {
        super(context, item);
    }

    /**
     * "Observação: sem cebola" with the label in bold; null when the item has no comment.
     */
    public CharSequence getComment() {
        final String comment = getItem().getComment();
        if (comment == null || comment.trim().isEmpty()) {
            return null;
        }
        final SpannableString text = new SpannableString(mContext.getString(R.string.text_cart_item_comment, comment));
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length() - comment.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * The chosen options that cost nothing; empty when there are none.
     */
    public CharSequence getFreeOptions() {
        return getOptions(false);
    }

    /**
     * The chosen options that add to the price, each with its price; empty when there are none.
     */
    public CharSequence getPaidOptions() {
        return getOptions(true);
    }

    /**
     * One line per option list with such choices, the list name in bold, e.g. "Molho: Barbecue,
     * Mostarda" or "Extras: 2x Bacon +R$ 4,00". Choices follow the order of the list's names.
     */
    private CharSequence getOptions(boolean paid) {
        final SpannableStringBuilder text = new SpannableStringBuilder();
        for (CartItemOption option : getItem().getOptions()) {
            // Carts read back from the server hold their options as pointers without data; those
            // choices cannot be shown.
            if (!option.isDataAvailable() || !option.getMenuItemOptionList().isDataAvailable()) {
                continue;
            }
            final MenuItemOptionList optionList = option.getMenuItemOptionList();
            final List<String> names = optionList.getOptionsNames();
            final List<Number> prices = optionList.getOptionsPrices();
            final List<Number> quantities = option.getQuantities();
            final List<String> choices = new ArrayList<>();

            for (int i = 0; i < names.size(); i++) {
                final String name = names.get(i);
                int quantity;
                if (optionList.isQuantityEnabled()) {
                    quantity = i < quantities.size() ? quantities.get(i).intValue() : 0;
                } else {
                    quantity = option.getSelections().contains(name) ? 1 : 0;
                }
                final float price = prices.get(i).floatValue() * quantity;
                if (quantity > 0 && (price > 0) == paid) {
                    String choice = optionList.isQuantityEnabled()
                            ? mContext.getString(R.string.text_cart_item_option_quantity, quantity, name)
                            : name;
                    if (paid) {
                        choice += " +" + NumberFormat.getCurrencyInstance().format(price);
                    }
                    choices.add(choice);
                }
            }

            if (!choices.isEmpty()) {
                if (text.length() > 0) {
                    text.append("\n");
                }
                final int start = text.length();
                text.append(optionList.getName()).append(": ");
                text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.append(TextUtils.join(", ", choices));
            }
        }
        return text;
    }
}
