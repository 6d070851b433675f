package com.garvetia.views.cart;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvetia.data.Cart;

/**
 * A row of CartsAdapter: shows one cart and reports taps on its details button.
 */
public abstract class CartListItemViewHolderContract extends RecyclerView.ViewHolder {

    public CartListItemViewHolderContract(View itemView) {
        super(itemView);
    }

    public abstract void updateView(Cart cart);

    public abstract void setMoreInfoListener(View.OnClickListener listener);
}
