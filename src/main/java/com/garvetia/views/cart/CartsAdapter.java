/*
 * Shows a list of carts in a RecyclerView, using one of two row layouts per cart. getItemViewType
 * picks the type, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it
 * and wires its clicks to the adapter's two listeners. setCarts swaps the whole list and redraws
 * every row.
 */
package com.garvetia.views.cart;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvetia.R;
import com.garvetia.data.Cart;

import java.util.ArrayList;
import java.util.List;

class CartsAdapter extends RecyclerView.Adapter<CartListItemViewHolderContract> {

    /**
     * View type codes returned by getItemViewType and read back in onCreateViewHolder; any value
     * other than RATE gets the normal layout.
     */
    final static int NORMAL = 0;
    final static int RATE = 1;

    /**
     * Starts empty so getItemCount returns 0 until setCarts is called.
     */
    private List<Cart> mCarts = new ArrayList<>();
    private final Context mContext;

    private OnItemRateListener mItemRateListener;
    private OnItemInfoListener mItemInfoListener;

    CartsAdapter(Context context) {
        mContext = context;
        mCarts = new ArrayList<>();
    }

    /**
     * Keeps the given list itself rather than a copy. It must not be null, since getItemCount
     * calls size on it. notifyDataSetChanged rebinds every row.
     */
    void setCarts(List<Cart> carts) {
        mCarts = carts;
        notifyDataSetChanged();
    }

    @Override
    public CartListItemViewHolderContract onCreateViewHolder(ViewGroup parent, int viewType) {

        CartListItemViewHolderContract holderContract;

        if (viewType == RATE) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.list_item_view_rating_cart, parent, false);
            holderContract = new CartListItemRatingViewHolder(v);
        } else {
            View v = LayoutInflater.from(mContext).inflate(R.layout.list_item_view_cart, parent, false);
            holderContract = new CartListItemViewHolder(v);
        }

        return holderContract;
    }

    @Override
    public void onBindViewHolder(final CartListItemViewHolderContract holder, final int position) {

        // Captured as final so the click callbacks below report the cart that was bound here.
        final Cart cart = mCarts.get(position);
        holder.updateView(cart);

        holder.setMoreInfoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after binding still
                // applies; with none set, the click does nothing.
                if (mItemInfoListener != null) {
                    mItemInfoListener.onInfoClick(cart);
                }
            }
        });

        // Only rating rows take a rating callback; normal rows skip this.
        if (holder instanceof CartListItemRatingViewHolder) {
            ((CartListItemRatingViewHolder) holder).setListener(new CartListItemRatingViewHolder.DidRateCartListener() {
                @Override
                public void didRate(float rate, String rateComment) {
                    if (mItemRateListener != null) {
                        // The float rating is truncated, so 3.5 is reported as 3.
                        mItemRateListener.onRate(cart, (int) rate, rateComment);
                    }
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {

        Cart cart = mCarts.get(position);

        // A DELIVERED cart with rating 0 gets the rating row; a DELIVERED cart rated 4, or a cart
        // with any other status, gets the normal row.
        if (cart.getStatus() == Cart.Status.DELIVERED &&
                cart.getRating() == 0) {
            return RATE;
        }

        return NORMAL;
    }

    @Override
    public int getItemCount() {
        return mCarts.size();
    }

    void setItemRateListener(OnItemRateListener itemRateListener) {
        mItemRateListener = itemRateListener;
    }

    void setItemInfoListener(OnItemInfoListener itemInfoListener) {
        mItemInfoListener = itemInfoListener;
    }

    public Cart getItem(int position) {
        return mCarts.get(position);
    }

    interface OnItemRateListener {
        void onRate(Cart cart, int rate, String comment);
    }

    interface OnItemInfoListener {
        void onInfoClick(Cart cart);
    }

}
