/*
 * Mosby MVP callbacks AddressFragment implements for loading, filling, errors, saving and
 * postal-code search results.
 */
package com.garvetia.views.address.detail;

import com.garvetia.data.Address;
import com.hannesdorfmann.mosby.mvp.MvpView;

public interface AddressView extends MvpView {

    void startView();

    /**
     * No address id was given: the form starts empty.
     */
    void loadContent();

    void loadContent(Address address);

    void showError(Throwable e);

    void startLoading();

    void savedAddress();

    void showSearchedAddress(String line1, String city, String state, String district);
}
