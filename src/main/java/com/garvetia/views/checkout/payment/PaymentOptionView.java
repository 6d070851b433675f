package com.garvetia.views.checkout.payment;

import com.garvetia.views.viewModels.PaymentOption;
import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

public interface PaymentOptionView extends MvpView {

    void loadContent(State state);

    /**
     * Asks how much change the cash payment needs.
     */
    void showChangeForDialog();

    class State {
        /**
         * The place takes payment in the app, so cards can be added.
         */
        public boolean paymentInApp;
        /**
         * The cart has an address or pickup chosen; until then no option is listed.
         */
        public boolean hasSelectAddress;
        public List<PaymentOption> options;
    }
}
