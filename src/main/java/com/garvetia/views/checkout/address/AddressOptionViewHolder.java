/*
 * The constructor binds the row's views with ButterKnife, and updateView sets the text and the
 * check mark. getAddressText is public and static so that CartViewImpl writes the same line in the
 * checkout summary.
 */
package com.garvetia.views.checkout.address;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvetia.R;
import com.garvetia.data.Address;
import com.garvetia.views.viewModels.AddressOption;

/**
 * A row of the checkout address step: one of the user's addresses, or pickup, checked when the
 * cart has it.
 */
public class AddressOptionViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.address_text_view)
    TextView addressTextView;
    @BindView(R.id.selected_image_view)
    ImageView selectedImageView;

    AddressOptionViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    void updateView(AddressOption option) {
        addressTextView.setText(getAddressText(itemView.getContext(), option));
        // INVISIBLE keeps the check mark's space, so the row's text does not shift when the
        // selection changes.
        selectedImageView.setVisibility(option.selected ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Pickup, or the address as "street, number - district".
     */
    public static String getAddressText(Context context, AddressOption option) {
        // For pickup the address is never read, so a pickup option needs no address.
        if (option.pickup) {
            return context.getString(R.string.text_pickup_at_place);
        }
        Address address = option.address;
        // This reads the raw line1, number and district values by key and passes them to
        // text_address_option.
        return context.getString(R.string.text_address_option, address.getString(Address.KEY_LINE1),
                address.getString(Address.KEY_NUMBER), address.getString(Address.KEY_DISTRICT));
    }
}
