package com.garvetia.views.viewModels;

import com.garvetia.data.Address;

/**
 * A row of the checkout address step: one of the user's addresses, or pickup at the place.
 */
public class AddressOption {
    /**
     * Null for pickup.
     */
    public Address address;
    public boolean pickup;
    public boolean selected;

    public AddressOption() {
    }

    public AddressOption(Address address) {
        this.address = address;
    }
}
