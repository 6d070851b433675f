package com.garvetia.views.checkout.address;

import com.garvetia.views.viewModels.AddressOption;
import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

/**
 * The checkout address step. The first five methods are the load-content-error contract of
 * mosby's MvpLceView, whose artifact is not available here.
 */
public interface AddressOptionsView extends MvpView {

    void showLoading(boolean pullToRefresh);

    void showContent();

    void showError(Throwable e, boolean pullToRefresh);

    void setData(List<AddressOption> data);

    void loadData(boolean pullToRefresh);

    void showAddAddressButton();

    void hideAddAddressButton();

    /**
     * The cart's address (or pickup) and its delivery fee are set.
     */
    void selectAddress();

    void startLoadingDeliveryFee();
}
