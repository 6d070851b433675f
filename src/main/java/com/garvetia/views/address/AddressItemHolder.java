package com.garvetia.views.address;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvetia.R;
import com.garvetia.data.Address;

/**
 * One row of the address list: the address in two lines, with its edit and delete controls.
 */
class AddressItemHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.address_text_view) TextView addressTextView;
    @BindView(R.id.edit_item_image_view) View editItem;
    @BindView(R.id.delete_item_image_view) View deleteItem;

    AddressItemHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    /**
     * Shows e.g. "Avenida Paulista, 1000 - apto 12" over "Bela Vista, São Paulo - SP"; the number
     * and the complement may be empty.
     */
    void updateView(Address address) {
        StringBuilder text = new StringBuilder(address.getLine1());
        if (!TextUtils.isEmpty(address.getNumber())) {
            text.append(", ").append(address.getNumber());
        }
        if (!TextUtils.isEmpty(address.getLine2())) {
            text.append(" - ").append(address.getLine2());
        }
        text.append('\n').append(address.getDistrict()).append(", ").append(address.getCity())
                .append(" - ").append(address.getState());
        addressTextView.setText(text);
    }
}
