/*
 * Feeds a list of CartItems into swipeable rows and binds each one through CartItemViewHolder.
 * Taps on a row's edit and delete icons become calls on a CartItemCallback for that row's item.
 * Editable mode only decides whether rows may be swiped open to the right.
 */
package com.garvetia.views.cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.garvetia.R;
import com.garvetia.data.CartItem;

import java.util.List;

public class CartItemsAdapter extends RecyclerSwipeAdapter<CartItemViewHolder> {

    private final Context mContext;
    private final boolean mEditable;
    private List<CartItem> mCartItems;
    private CartItemCallback mCallback;

    public CartItemsAdapter(Context context, List<CartItem> cartItems) {
        this(context, cartItems, false);
    }

    public CartItemsAdapter(Context context, List<CartItem> cartItems, boolean editable) {
        mContext = context;
        mCartItems = cartItems;
        mEditable = editable;
    }

    public void setCallback(CartItemCallback callback) {
        mCallback = callback;
    }

    /**
     * Only replaces the list; the caller must notify the adapter for the rows to redraw.
     */
    public void setItems(List<CartItem> cartItems) {
        mCartItems = cartItems;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not a value taken from the item.
        return position;
    }

    @Override
    public int getItemCount() {
        return mCartItems.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id.
        return R.id.swipe;
    }

    @Override
    public CartItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.list_item_view_cart_item, parent, false);
        // The one-argument constructor is used, so these rows never show the update-item label.
        return new CartItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CartItemViewHolder viewHolder, int position) {
        CartItem cartItem = mCartItems.get(position);
        viewHolder.updateView(mContext, cartItem);

        SwipeLayout swipeLayout = (SwipeLayout) viewHolder.itemView.findViewById(R.id.swipe);
        // Right swipe is allowed only when the adapter was built as editable.
        swipeLayout.setRightSwipeEnabled(mEditable);

        // Listeners are set again on each bind and capture this position's item. The callback is
        // read at tap time, so setting it after binding still works.
        viewHolder.itemView.findViewById(R.id.edit_item_image_view).setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.onEditSelected(cartItem);
            }
        });
        viewHolder.itemView.findViewById(R.id.delete_item_image_view).setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.onRemoveSelected(cartItem);
            }
        });
    }

    public interface CartItemCallback {
        void onEditSelected(CartItem cartItem);

        void onRemoveSelected(CartItem cartItem);
    }
}
