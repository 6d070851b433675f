/*
 * Callback that receives the AddressOption of a tapped checkout address row.
 */
package com.garvetia.views.checkout.address;

import com.garvetia.views.viewModels.AddressOption;

public interface AddressOptionItemClickListener {
    void onItemClick(AddressOption option);
}
