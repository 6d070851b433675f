package com.garvetia.views.place;

import android.net.Uri;

import com.garvetia.views.viewModels.OpeningTime;
import com.garvetia.views.viewModels.PaymentOption;
import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

public interface PlaceView extends MvpView {

    void loadContent(State state);

    void showError(Throwable e);

    /**
     * Opens a geo: uri holding the place's coordinates and address.
     */
    void navigateToMaps(Uri uri);

    /**
     * Opens a tel: uri for the place's phone.
     */
    void navigateToCall(Uri uri);

    class State {
        public String description;
        public String phone;
        public String address;
        public int minDeliveryTime;
        public int maxDeliveryTime;
        public List<PaymentOption> paymentForms;
        /**
         * Ordered by weekday, then start time.
         */
        public List<OpeningTime> openingTimes;
    }
}
