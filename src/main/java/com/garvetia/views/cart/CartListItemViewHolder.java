/*
 * The constructor binds the row's views with findViewById. updateView fills them from one Cart:
 * the place, a joined item summary, status and timing on one line, and the total. getStatusText is
 * static so that CartFragment shows the same status wording as the list.
 */
package com.garvetia.views.cart;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.CartItem;
import com.garvetia.presenters.CartPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of a cart list: place, items, status with timing, total and the details button.
 */
public class CartListItemViewHolder extends CartListItemViewHolderContract {

    private final TextView placeNameTextView;
    private final TextView descriptionTextView;
    private final TextView timeTextView;
    private final TextView totalTextView;
    private final View infoButton;

    public CartListItemViewHolder(View itemView) {
        super(itemView);
        placeNameTextView = (TextView) itemView.findViewById(R.id.place_name_text_view);
        descriptionTextView = (TextView) itemView.findViewById(R.id.description_text_view);
        timeTextView = (TextView) itemView.findViewById(R.id.time_text_view);
        totalTextView = (TextView) itemView.findViewById(R.id.total_text_view);
        infoButton = itemView.findViewById(R.id.info_button_view);
    }

    @Override
    public void updateView(Cart cart) {
        Context context = itemView.getContext();
        placeNameTextView.setText(cart.getPlace().getName());

        // e.g. "2x X-Burguer; 1x Batata frita"
        List<String> items = new ArrayList<>();
        for (CartItem cartItem : cart.getCartItems()) {
            // Each item becomes the text_quantity_x quantity followed by the menu item name.
            items.add(context.getString(R.string.text_quantity_x, cartItem.getQuantity()) + " " + cartItem.getMenuItem().getName());
        }
        descriptionTextView.setText(TextUtils.join("; ", items));

        // The cart being built is not sent yet. Finished orders show when they were placed,
        // the others when they are due.
        CharSequence status = cart.getObjectId() == null ? context.getString(R.string.text_cart_not_sent) : getStatusText(context, cart);
        CharSequence timing;
        // A cart with no object id always takes the presenter's timing. For the others, any status
        // whose ordinal is DELIVERED's or later counts as finished, so DELIVERED itself shows the
        // order date.
        if (cart.getObjectId() != null && cart.getIntForStatus() >= Cart.Status.DELIVERED.ordinal()) {
            // getDateFormat uses the device's short date format.
            timing = context.getString(R.string.text_cart_ordered_on, DateFormat.getDateFormat(context).format(cart.getCreatedAt()));
        } else {
            timing = new CartPresenter(context, cart).getTimingString();
        }
        // TextUtils.concat keeps any spans in the presenter's timing text.
        timeTextView.setText(TextUtils.concat(status, " · ", timing));

        totalTextView.setText(context.getString(R.string.text_price, cart.getTotal()));
    }

    @Override
    public void setMoreInfoListener(View.OnClickListener listener) {
        infoButton.setOnClickListener(listener);
    }

    /**
     * The status as the customer reads it, e.g. "Saiu para entrega"
     */
    static String getStatusText(Context context, Cart cart) {
        // The status int indexes cart_statuses directly. The array needs one entry per status, in
        // the same order, or this throws ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(R.array.cart_statuses)[cart.getIntForStatus()];
    }
}
