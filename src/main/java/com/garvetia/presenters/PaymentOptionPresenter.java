package com.garvetia.presenters;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.garvetia.data.Cart;
import com.garvetia.data.CreditCard;
import com.garvetia.data.Place;
import com.garvetia.data.User;
import com.garvetia.interactors.PaymentOptionInteractor;
import com.garvetia.utils.helpers.CheckoutHelper;
import com.garvetia.views.checkout.payment.PaymentOptionView;
import com.garvetia.views.viewModels.PaymentOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for {@link PaymentOptionView}: the current cart's ways to pay and the choice among
 * them.
 */
public class PaymentOptionPresenter extends MvpBasePresenter<PaymentOptionView> {

    private final PaymentOptionInteractor interactor = new PaymentOptionInteractor();
    private final CheckoutHelper helper = new CheckoutHelper();

    /**
     * Runs once the checkout has loaded, so the cart has a place and a logged-in user whose cards are
     * fetched.
     */
    public void loadContent() {
        if (!isViewAttached()) {
            return;
        }
        final Cart cart = Cart.getCurrentCart();
        final Place place = cart.getPlace();

        getView().loadContent(new PaymentOptionView.State() {{
            paymentInApp = place.paymentInApp();
            hasSelectAddress = cart.hasSelectedAddress();
            options = getPaymentOptions(cart, place);
        }});
    }

    /**
     * The chosen option replaces any earlier payment. Cash asks how much change the courier
     * brings.
     */
    public void didSelectPaymentOption(PaymentOption option) {
        final Cart cart = Cart.getCurrentCart();
        cart.deselectPayment();
        if (option.creditCard != null) {
            cart.setCreditCard(option.creditCard);
        } else {
            cart.setPaymentForm(option.paymentForm);
        }
        cart.setHasSelectedPayment(true);

        loadContent();

        if (Place.PaymentMethod.CASH.name().equals(option.paymentForm) && isViewAttached()) {
            getView().showChangeForDialog();
        }
    }

    /**
     * Takes the amount as typed, "50" or "50,00"; empty or unreadable text means no change.
     */
    public void didSelectChange(String change) {
        float changeFor;
        try {
            changeFor = Float.parseFloat(change.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            changeFor = 0;
        }
        Cart.getCurrentCart().setChangeFor(changeFor);
        loadContent();
    }

    /**
     * The place's payment forms for this delivery or pickup, then the user's saved cards when the
     * place takes payment in the app.
     */
    private List<PaymentOption> getPaymentOptions(Cart cart, Place place) {
        final List<PaymentOption> options = new ArrayList<>();
        for (final Place.PaymentMethod method : helper.getPaymentMethods(place, cart)) {
            if (method == Place.PaymentMethod.IN_APP) {
                for (final CreditCard card : User.getCurrentUser().getCreditCards()) {
                    options.add(new PaymentOption(card) {{
                        selected = cart.hasSelectedPayment() && cart.getCreditCard() == card;
                    }});
                }
            } else {
                final String form = method.name();
                options.add(new PaymentOption() {{
                    paymentForm = form;
                    optionStringResource = interactor.getStringResource(form);
                    optionImageResource = interactor.getImageResource(form);
                    selected = cart.hasSelectedPayment() && form.equals(cart.getPaymentForm());
                    changeFor = selected ? cart.getChangeFor() : 0;
                }});
            }
        }
        return options;
    }
}
