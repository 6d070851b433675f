/*
 * Feeds address options to a RecyclerView. Each row is inflated from one layout, filled by its
 * view holder, and reports a tap through an optional click listener. setAddressList replaces the
 * whole list and redraws every row.
 */
package com.garvetia.views.checkout.address;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvetia.R;
import com.garvetia.views.viewModels.AddressOption;

import java.util.ArrayList;
import java.util.List;

public class AddressOptionsAdapter
        extends RecyclerView.Adapter<AddressOptionViewHolder> {

    private List<AddressOption> addressList;
    private AddressOptionItemClickListener addressOptionItemClickListener;
    private Context context;

    AddressOptionsAdapter(Context context) {
        this.context = context;
        // Starts empty so that getItemCount returns 0 before any data arrives.
        this.addressList = new ArrayList<>();
    }

    @Override
    public AddressOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_view_address_option, parent, false);
        return new AddressOptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddressOptionViewHolder holder, int position) {
        // Captured at bind time, so a tap reports the option this row showed when it was bound.
        final AddressOption address = addressList.get(position);
        holder.updateView(address);
        holder.itemView.setOnClickListener(view -> {
            // Checked at tap time, so the listener may be set after rows are bound; with none set,
            // taps do nothing.
            if (addressOptionItemClickListener != null) {
                addressOptionItemClickListener.onItemClick(address);
            }
        });
    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }

    //region UI actions
    public void setAddressList(List<AddressOption> addressList) {
        // Keeps the given list itself, so later changes to that list show up after the next
        // notify.
        this.addressList = addressList;
        notifyDataSetChanged();
    }
    //endregion

    //region setters
    public void setAddressOptionItemClickListener(AddressOptionItemClickListener addressOptionItemClickListener) {
        this.addressOptionItemClickListener = addressOptionItemClickListener;
    }
    //endregion
}
