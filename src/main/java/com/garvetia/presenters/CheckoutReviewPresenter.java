/*
 * Drives the checkout review screen by reading the shared current cart, building a view state from
 * it, and checking the user and cart before an order is placed. Ordering takes two calls:
 * checkout() runs the checks and asks the view to confirm, then actuallyOrder() saves the cart
 * through the checkout interactor, charges a card if one is set, and reports the outcome on the UI
 * thread. After a failed card payment the current cart is rebuilt from the failed one so the user
 * can try again. Each view call is guarded by an attachment check, so results that arrive after
 * the view detaches are dropped.
 */
package com.garvetia.presenters;

import bolts.Task;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.Config;
import com.garvetia.data.LoyaltyProgram;
import com.garvetia.data.Place;
import com.garvetia.data.User;
import com.garvetia.interactors.CartInteractor;
import com.garvetia.interactors.CheckoutInteractor;
import com.garvetia.interactors.PaymentOptionInteractor;
import com.garvetia.stores.AccessStore;
import com.garvetia.stores.Store;
import com.garvetia.utils.LocationUtils;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.utils.exceptions.Exceptions;
import com.garvetia.utils.helpers.CheckoutHelper;
import com.garvetia.views.cart.CartView;
import com.garvetia.views.checkout.review.CheckoutReviewView;
import com.garvetia.views.viewModels.AddressOption;
import com.garvetia.views.viewModels.LoyaltyOption;
import com.garvetia.views.viewModels.PaymentOption;
import com.parse.ParseException;
import com.parse.ParsePush;

import java.util.ArrayList;

public class CheckoutReviewPresenter extends MvpBasePresenter<CheckoutReviewView> {
    private final PaymentOptionInteractor paymentOptionInteractor;
    private final CheckoutInteractor checkoutInteractor;
    private final CartInteractor cartInteractor;
    private final AccessStore accessStore;
    private final CheckoutHelper helper;

    /**
     * Each presenter creates its own interactors, access store and helper, so none of their state
     * is shared between presenter instances.
     */
    public CheckoutReviewPresenter() {
        paymentOptionInteractor = new PaymentOptionInteractor();
        checkoutInteractor = new CheckoutInteractor();
        cartInteractor = new CartInteractor();
        accessStore = new AccessStore();
        helper = new CheckoutHelper();
    }

    /**
     * Rebuilds the full screen state from the current cart; coupon removal, prize removal and a
     * failed payment all call it to refresh the screen. A cart without a place shows
     * SOMETHING_IS_WRONG instead of content.
     */
    public void loadContent() {
        final CheckoutReviewView view = getView();

        if (isViewAttached() && view != null) {
            final Cart cart = Cart.getCurrentCart();
            final Place place = cart.getPlace();

            if (place == null) {
                view.showError(Exceptions.SOMETHING_IS_WRONG);
            } else {
                // Double-brace initialisation: an anonymous subclass whose initializer block fills
                // the state fields, so getPaymentOption and getAddressOption run here and read
                // Cart.getCurrentCart() again.
                CartView.State state = new CartView.State() {{
                    placeName = place.getName();
                    minDeliveryTime = place.getMinDeliveryTime();
                    maxDeliveryTime = place.getMaxDeliveryTime();
                    minOrder = place.getMinDeliveryOrder();
                    paymentOption = getPaymentOption();
                    addressOption = getAddressOption();
                    cartItems = cart.getCartItems();
                    subtotal = cartInteractor.getSubtotal(cart);
                    discount = cartInteractor.getDiscount(cart);
                    deliveryFee = cart.getDeliveryFee();
                    total = cart.getTotal();
                    // Stricter than isPaymentSelected, which also accepts a card or a payment
                    // form, so this button can be disabled while checkout() would still pass its
                    // payment check.
                    enableCheckout = cart.hasSelectedPayment() && cart.hasSelectedAddress();
                    coupon = cart.getCoupon();
                    emptyCouponMsg = R.string.text_add_coupon_code;
                    loyaltyOption = getLoyaltyOption(cart);
                }};

                view.loadContent(state);
            }
        }
    }

    /**
     * Picks one message by precedence: prizes already chosen, then a non-zero prize discount, then
     * whether the program's triggers allow stamps and the user has enough of them. For example,
     * with a trigger of 10 stamps, 12 user stamps make the option clickable with the
     * change-for-prizes text, while 8 give the not-enough-stamps text.
     */
    private LoyaltyOption getLoyaltyOption(final Cart cart) {
        int message;
        boolean canClick = false;

        if (cart.getPrizes().size() > 0) {
            message = R.string.text_string;
        } else if (cart.getPrizeDiscount() != 0.0f) {
            message = R.string.text_use_stamps;
        } else if (canStampsBeUsed(cart)) {
            // The loyalty program is non-null here because canStampsBeUsed returns false without
            // one.
            if (Store.getLoyaltyProgram().getTriggerNumStamps() <= Store.getUserStamps().size()) {
                message = R.string.text_change_for_prizes;
                canClick = true;
            } else {
                message = R.string.text_not_enough_stamps;
            }
        } else {
            message = R.string.text_can_change_stamps;
        }

        final int finalMessage = message;
        final boolean finalCanClick = canClick;

        return new LoyaltyOption() {{
            // With no program, the message is still computed but the option is marked unavailable.
            available = Store.getLoyaltyProgram() != null;
            text = finalMessage;
            clickAvailable = finalCanClick;
            discount = cart.getPrizeDiscount();
            prizes = cart.getPrizes();
            // Removal is offered when either prize state is set; removeAnyPrize clears both.
            canRemove = cart.getPrizeDiscount() > 0 || cart.getPrizes().size() > 0;
        }};
    }

    /**
     * Every trigger is optional: a minimum order of zero or less skips the amount check, and an
     * empty category or menu-item list skips that check. The amount compared excludes the delivery
     * fee; with a minimum of 30, a total of 35 and a fee of 8, 27 is below 30, so stamps cannot be
     * used.
     */
    private boolean canStampsBeUsed(Cart cart) {
        final LoyaltyProgram program = Store.getLoyaltyProgram();

        return program != null
                && (!(program.getTriggerMinOrder() > 0) || !(cart.getTotal() - cart.getDeliveryFee() < program.getTriggerMinOrder()))
                && (program.getTriggerCategories().size() <= 0 || helper.cartContainsLoyaltyCategory(cart, program))
                && (program.getTriggerMenuItems().size() <= 0 || helper.cartContainsLoyaltyMenuItems(cart, program));
    }

    /**
     * Checks run in a fixed order (place open, user logged in, phone verified when the config
     * demands it, phone number present, payment, address), and the first failure ends the call.
     * Passing them all only asks the view to confirm; the order itself is placed by
     * actuallyOrder().
     */
    public void checkout() {
        if (!isPlaceOpen()) {
            callErrorOnView(Exceptions.Shopping.PLACE_NOT_OPEN);
        } else {
            final User user = User.getCurrentUser();
            final Config config = Config.current();

            if (user == null) {
                callErrorOnView(Exceptions.USER_NOT_LOGGED);
            } else if (!user.isPhoneVerified() && config.getVerifyUserPhone() && isViewAttached()) {
                getView().verifyPhone();
            } else if (!user.hasPhoneNumber() && isViewAttached()) {
                getView().askPhone();
            } else {
                if (!isPaymentSelected()) {
                    callErrorOnView(Exceptions.Shopping.NO_PAYMENT_SELECTED);
                } else if (!isAddressSelected()) {
                    callErrorOnView(Exceptions.Shopping.NO_ADDRESS_SELECTED);
                } else {
                    if (isViewAttached()) {
                        getView().confirmCheckout();
                    }
                }
            }
        }
    }

    public void actuallyOrder() {
        final Cart cart = Cart.getCurrentCart();

        if (!isPlaceOpen()) {
            if (isViewAttached()) {
                getView().showClosedPlace();
            }
        } else {
            // Geolocation is attached only when a current location is known.
            if (LocationUtils.getCurrentLocation() != null) {
                cart.setGeolocation(LocationUtils.getCurrentLocation());
            }

            if (isViewAttached()) {
                getView().showLoading();
            }

            cart.setLabel(Store.getLabel());

            // onSuccessTask and onSuccess are skipped when an earlier step faulted, so a failed
            // checkout goes straight to the final continueWith and its error is shown through
            // callErrorOnView.
            checkoutInteractor.checkout(cart)
                    .onSuccessTask(task -> {
                        if (cart.getCreditCard() != null) {
                            // Any card payment failure is reported as PAYMENT_ERROR
                            return checkoutInteractor.payCart(cart).continueWithTask(payTask -> {
                                if (payTask.isFaulted()) {
                                    throw Exceptions.Checkout.PAYMENT_ERROR;
                                } else {
                                    return payTask;
                                }
                            });
                        } else {
                            return task;
                        }
                    })
                    .onSuccess(task -> {
                        // Runs on the UI thread, and only once the checkout and any card payment
                        // have both succeeded.
                        didFinishCheckout(cart);
                        return null;
                    }, Task.UI_THREAD_EXECUTOR)
                    .continueWith(task -> {
                        if (task.isFaulted()) {
                            // Comparing by identity works because the payment continuation throws
                            // this same shared instance and the later steps pass the error through
                            // unchanged.
                            if (task.getError() == Exceptions.Checkout.PAYMENT_ERROR) {
                                // The replacement current cart is built from the failed cart
                                // before that cart is deleted.
                                paymentFailed(cart, task.getError());

                                // The failed cart is deleted in the background; if that fails,
                                // deletion is scheduled with deleteEventually. The payment error
                                // is shown in either case, once the first delete attempt has
                                // finished.
                                cart.deleteInBackground(e -> {
                                    if (e != null) {
                                        cart.deleteEventually();
                                    }

                                    if (isViewAttached()) {
                                        getView().showPaymentError();
                                    }
                                });

                                // Runs straight away, without waiting for the delete, so the
                                // screen shows the rebuilt cart.
                                loadContent();
                            } else {
                                callErrorOnView(task.getError());
                            }
                        }

                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
        }
    }

    public void removeCoupon() {
        Cart.getCurrentCart().setCoupon(null);
        loadContent();
    }

    /**
     * Only the length is checked: nine characters are rejected and ten or more pass, whatever the
     * characters are.
     */
    public void setUserPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            callErrorOnView(Exceptions.User.EMPTY_PHONE_NUMBER);
        } else if (phone.length() < 10) {
            callErrorOnView(Exceptions.User.INVALID_PHONE_NUMBER);
        } else {
            accessStore.setUserPhone(phone, false);
        }
    }

    public void removeAnyPrize() {
        final Cart cart = Cart.getCurrentCart();

        // Clears both prize fields, which are the two conditions behind canRemove in
        // getLoyaltyOption.
        cart.setPrizes(new ArrayList<>());
        cart.setPrizeDiscount(0.0f);

        loadContent();
    }

    private void callErrorOnView(Exception exception) {
        if (isViewAttached()) {
            getView().showError(exception);
        }
    }

    /**
     * A failure code is tracked only when the error is a ParseException.
     */
    private void paymentFailed(Cart cart, Exception exception) {
        resetCart(cart);

        if (exception instanceof ParseException) {
            Analytics.getInstance().trackCheckoutFail(((ParseException) exception).getCode());
        }
    }

    /**
     * The current cart is reset before the view is told, while the passed cart still holds the
     * order for analytics and for the push channel, which is named after the place's object id.
     */
    private void didFinishCheckout(Cart cart) {
        Cart.resetCurrentCart();
        if (isViewAttached()) {
            getView().checkoutSuccessful();
        }

        Analytics.getInstance().trackCheckoutCart(cart);
        Analytics.getInstance().trackCheckoutFinish();
        ParsePush.subscribeInBackground("customerOf_" + cart.getPlace().getObjectId());
    }

    /**
     * Copies items, card, place, coupon, address, delivery fee, due time, payment form and change
     * into a fresh current cart. Prizes, prize discount and geolocation are not carried over.
     */
    private void resetCart(Cart cart) {
        Cart.resetCurrentCart();
        final Cart newCurrentCart = Cart.getCurrentCart();
        newCurrentCart.setCartItems(cart.getCartItems());
        newCurrentCart.setCreditCard(cart.getCreditCard());
        newCurrentCart.setPlace(cart.getPlace());
        newCurrentCart.setCoupon(cart.getCoupon());
        newCurrentCart.setAddress(cart.getAddress());
        newCurrentCart.setDeliveryFee(cart.getDeliveryFee());
        newCurrentCart.setDue(cart.getDue());
        newCurrentCart.setPaymentForm(cart.getPaymentForm());
        newCurrentCart.setChangeFor(cart.getChangeFor());
        // The label is read from Store again, as actuallyOrder does before checking out, instead
        // of being copied from the old cart.
        newCurrentCart.setLabel(Store.getLabel());
    }

    private boolean isAddressSelected() {
        final Cart cart = Cart.getCurrentCart();
        return cart.hasSelectedAddress();
    }

    private boolean isPaymentSelected() {
        final Cart cart = Cart.getCurrentCart();
        // Payment counts as chosen if any one of the three signals is set.
        return cart.hasSelectedPayment() || cart.getCreditCard() != null || cart.getPaymentForm() != null;
    }

    private boolean isPlaceOpen() {
        final Cart cart = Cart.getCurrentCart();
        return cart.getPlace().isOpen();
    }

    private AddressOption getAddressOption() {
        final Cart cart = Cart.getCurrentCart();
        // A cart with no address is shown as pickup.
        return cart.getAddress() == null ? new AddressOption() {{
            pickup = true;
        }} : new AddressOption(cart.getAddress());
    }

    private PaymentOption getPaymentOption() {
        final Cart cart = Cart.getCurrentCart();
        // Three cases: nothing selected gives a placeholder, a selection without a card shows the
        // payment form with its change amount, and a card builds the option from the card.
        return !cart.hasSelectedPayment() ? new PaymentOption() {{
            optionImageResource = R.drawable.ic_exit_to_app_black_24dp;
            optionStringResource = R.string.text_none_payment;
        }} : cart.getCreditCard() == null ? new PaymentOption() {{
            final String paymentForm = cart.getPaymentForm();
            this.paymentForm = paymentForm;
            optionStringResource = paymentOptionInteractor.getStringResource(paymentForm);
            optionImageResource = paymentOptionInteractor.getImageResource(paymentForm);
            selected = true;
            changeFor = cart.getChangeFor();
        }} : new PaymentOption(cart.getCreditCard());
    }
}
