/*
 * Backs a RecyclerView list of addresses: each row is inflated from list_item_view_address, filled
 * by AddressItemHolder.updateView, and given three click handlers. A click on the row, its edit
 * control or its delete control passes that row's Address to whichever of three separately set
 * listeners is present. The list and the listeners can be replaced at any time, and the handlers
 * read the listener fields when clicked, not when bound.
 */
package com.garvetia.views.address;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvetia.R;
import com.garvetia.data.Address;

import java.util.ArrayList;
import java.util.List;

class AddressesAdapter extends RecyclerView.Adapter<AddressItemHolder> {

    interface OnAddressClickListener {
        void onAddressSelected(Address address);
    }

    interface OnAddressEditClickListener {
        void onAddressEditClick(Address address);
    }

    interface OnAddressDeleteClickListener {
        void onAddressRemoveClick(Address address);
    }

    private final Context mContext;
    /**
     * Starts as an empty list, so getItemCount returns 0 until setAddresses is called.
     */
    private List<Address> mAddresses;

    private OnAddressClickListener mClickListener;
    private OnAddressEditClickListener mEditListener;
    private OnAddressDeleteClickListener mDeleteListener;

    AddressesAdapter(Context context) {
        mContext = context;
        mAddresses = new ArrayList<>();
    }

    @Override
    public AddressItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_view_address, parent, false);
        return new AddressItemHolder(view);
    }

    @Override
    public void onBindViewHolder(AddressItemHolder holder, int position) {
        // The Address is captured on each bind, so a recycled holder has its handlers replaced
        // here and reports the row it last showed.
        final Address address = mAddresses.get(position);
        holder.updateView(address);

        holder.itemView.setOnClickListener(view -> {
            if (mClickListener != null) {
                mClickListener.onAddressSelected(address);
            }
        });

        holder.editItem.setOnClickListener(view -> {
            if (mEditListener != null) {
                mEditListener.onAddressEditClick(address);
            }
        });

        holder.deleteItem.setOnClickListener(view -> {
            if (mDeleteListener != null) {
                mDeleteListener.onAddressRemoveClick(address);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAddresses.size();
    }

    void setAddresses(List<Address> addresses) {
        // Stores the caller's list itself, not a copy, and getItemCount and binding read it
        // directly.
        mAddresses = addresses;
    }

    void setClickListener(OnAddressClickListener listener) {
        mClickListener = listener;
    }

    void setEditListener(OnAddressEditClickListener mEditListener) {
        this.mEditListener = mEditListener;
    }

    void setDeleteListener(OnAddressDeleteClickListener mDeleteListener) {
        this.mDeleteListener = mDeleteListener;
    }

}
