/*
 * Drives the checkout review screen as the view half of an MVP pair. The presenter pushes a
 * CartView.State into loadContent, which fills the cart view, the minimum-order label, the
 * checkout button and the loyalty row. Clicks go either to the presenter or to listeners that the
 * host sets. The coupon and loyalty-reward fragments reload content through presenter::loadContent
 * when they report back. After checkout() the presenter answers through callbacks such as
 * confirmCheckout, verifyPhone, askPhone, showError, showPaymentError and checkoutSuccessful, and
 * the last three hide loading through the host's listener.
 */
package com.garvetia.views.checkout.review;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.swipe.SwipeLayout;
import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.presenters.CheckoutReviewPresenter;
import com.garvetia.stores.AccessStore;
import com.garvetia.utils.DialogUtils;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.views.cart.CartView;
import com.garvetia.views.cart.CartViewImpl;
import com.garvetia.views.checkout.HideLoadingListener;
import com.garvetia.views.checkout.ShowLoadingListener;
import com.garvetia.views.common.BaseMvpFragment;
import com.garvetia.views.coupon.CouponFragment;
import com.garvetia.views.loyalty.reward.LoyaltyRewardFragment;
import com.garvetia.views.viewModels.LoyaltyOption;

import java.text.NumberFormat;

public class CheckoutReviewFragment extends BaseMvpFragment<CheckoutReviewView, CheckoutReviewPresenter> implements CheckoutReviewView {

    @BindView(R.id.checkout_button)
    Button checkoutButton;
    @BindView(R.id.loyaltyProgramSwipe)
    SwipeLayout loyaltySwipeLayout;
    @BindView(R.id.loyaltyTextView)
    TextView loyaltyTextView;
    @BindView(R.id.min_order_time_text_view)
    TextView minOrderTextView;

    /**
     * Built in onViewCreated, after the bind and before the first update, because every
     * loadContent call writes through it.
     */
    private CartView cartView;
    /**
     * The host sets these five listeners. Each one may be null, and every call site checks for
     * null and skips the callback in that case.
     */
    private ChangeAddressListener changeAddressListener;
    private ChangePaymentListener changePaymentListener;
    private ShowLoadingListener showLoadingListener;
    private HideLoadingListener hideLoadingListener;
    private FinishCheckoutListener finishCheckoutListener;

    /**
     * Created in onCreate and used only when the user confirms the phone dialog in verifyPhone.
     */
    private AccessStore accessStore;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_checkout_review, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accessStore = new AccessStore();
    }

    @NonNull
    @Override
    public CheckoutReviewPresenter createPresenter() {
        return new CheckoutReviewPresenter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to happen before update(), because loadContent touches the bound button,
        // labels and swipe layout.
        ButterKnife.bind(this, view);
        cartView = new CartViewImpl(view);
        // Asks for the first load as soon as the views exist. The result comes back through
        // loadContent.
        update();
    }

    @OnClick(R.id.change_address_button)
    void changeAddress() {
        if (changeAddressListener != null) {
            changeAddressListener.onChangeAddressClick();
        }
    }

    @OnClick(R.id.change_payment_method_button)
    void changePayment() {
        if (changePaymentListener != null) {
            changePaymentListener.onChangePaymentClick();
        }
    }

    @OnClick(R.id.add_coupon_button)
    void showCoupon() {
        CouponFragment fragment = new CouponFragment();
        // When a coupon is added, the cart reloads, so the review shows the new total without a
        // manual refresh.
        fragment.setAddCouponListener(presenter::loadContent);
        navigateTo(fragment);
    }

    @OnClick(R.id.remove_coupon_button)
    void removeCoupon() {
        presenter.removeCoupon();
    }

    @OnClick(R.id.prize_remove_button)
    void removeAnyPrize() {
        presenter.removeAnyPrize();
    }

    @OnClick(R.id.checkout_button)
    void checkout() {
        presenter.checkout();
    }

    /**
     * The public way to refresh the screen. It runs the presenter's load, which calls back into
     * loadContent.
     */
    public void update() {
        presenter.loadContent();
    }

    @Override
    public void loadContent(CartView.State state) {
        cartView.loadContent(state);

        // The label appears only for a positive minimum. For example, minOrder 0 hides it, and
        // minOrder 15 shows it formatted through text_min_order.
        if (state.minOrder > 0) {
            minOrderTextView.setText(getString(R.string.text_min_order, state.minOrder));
            minOrderTextView.setVisibility(View.VISIBLE);
        } else {
            minOrderTextView.setVisibility(View.GONE);
        }

        // The presenter decides from the state whether the order may be placed. This view only
        // reflects that choice.
        checkoutButton.setEnabled(state.enableCheckout);

        configureLoyaltyView(state);
    }

    /**
     * Chooses the loyalty text by priority. If prizes exist, the text is formatted with the first
     * prize's menu item name. Otherwise a positive discount is formatted into it. Otherwise the
     * raw text resource is used. For example, no prizes and discount 0 give the plain text.
     */
    private void configureLoyaltyView(CartView.State state) {
        LoyaltyOption option = state.loyaltyOption;

        if (!option.available) {
            loyaltySwipeLayout.setVisibility(View.GONE);
        } else {
            loyaltySwipeLayout.setVisibility(View.VISIBLE);
            if (option.prizes.size() > 0) {
                loyaltyTextView.setText(getContext().getString(option.text, option.prizes.get(0).getMenuItem().getName()));
            } else if (option.discount > 0) {
                loyaltyTextView.setText(getContext().getString(option.text, option.discount));
            } else {
                loyaltyTextView.setText(option.text);
            }

            // The click listener is cleared when clicking is not allowed. Otherwise a listener set
            // by an earlier loadContent call would stay on the reused TextView.
            if (option.clickAvailable) {
                loyaltyTextView.setOnClickListener(v -> {
                    LoyaltyRewardFragment fragment = new LoyaltyRewardFragment();
                    // A prize added on the reward screen reloads the cart, just as the coupon flow
                    // does.
                    fragment.setAddPrizeListener(presenter::loadContent);
                    navigateTo(fragment);
                });
            } else {
                loyaltyTextView.setOnClickListener(null);
            }

            // Swiping is allowed only when the state says the loyalty option can be removed.
            loyaltySwipeLayout.setSwipeEnabled(option.canRemove);
        }
    }

    @Override
    public void confirmCheckout() {
        // Reads the current cart's total, formatted with the default locale's currency format, so
        // the user confirms the exact amount.
        Cart cart = Cart.getCurrentCart();

        // Only "yes" calls presenter.actuallyOrder to send the order. "No" just closes the dialog.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.dialog_checkout_confirmation_title)
                .setMessage(getString(R.string.dialog_checkout_confirmation_message,
                        NumberFormat.getCurrencyInstance().format(cart.getTotal())))
                .setNegativeButton(R.string.button_no, null)
                .setPositiveButton(R.string.button_yes, (dialog, which) -> presenter.actuallyOrder())
                .create().show();
    }

    @Override
    public void showError(Throwable err) {
        // Maps the throwable to a user message, then hides loading so the screen does not stay
        // blocked after a failed request.
        Toast.makeText(getContext(), new ExceptionHandler().getMessageForException(err), Toast.LENGTH_SHORT).show();
        hideLoading();
    }

    @Override
    public void navigateToCall(@NonNull Uri uri) {

    }

    @Override
    public void verifyPhone() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_confirm_phone_title)
                .setMessage(R.string.dialog_confirm_phone_message)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> accessStore.verifyPhoneNumberIfNeeded())
                .setNegativeButton(R.string.button_cancel, null)
                .create().show();
    }

    @Override
    public void checkoutSuccessful() {
        // The host is told that checkout finished before loading is hidden and before this
        // fragment dismisses itself.
        Toast.makeText(getContext(), R.string.toast_order_sent, Toast.LENGTH_LONG).show();
        if (finishCheckoutListener != null) {
            finishCheckoutListener.onCheckoutFinished();
        }
        hideLoading();
        dismiss();
    }

    @Override
    public void showPaymentError() {
        Toast.makeText(getContext(), R.string.toast_payment_failed, Toast.LENGTH_LONG).show();
        hideLoading();
    }

    @Override
    public void askPhone() {
        // Passes the root view as the dialog's container. The entered number goes back to the
        // presenter through setUserPhone.
        DialogUtils.askUserPhoneNumber((ViewGroup) getView(), number -> presenter.setUserPhone(number));
    }

    @Override
    public void showLoading() {
        if (showLoadingListener != null) {
            showLoadingListener.showLoading();
        }
    }

    @Override
    public void showClosedPlace() {
        // Only informs the user that ordering is closed. No presenter call follows.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_remove_cart_title)
                .setMessage(R.string.dialog_closed_for_order_message)
                .setPositiveButton(R.string.button_ok, null)
                .create().show();
    }

    /**
     * Shared by showError, showPaymentError and checkoutSuccessful, so each end of a request
     * clears the host's loading state.
     */
    private void hideLoading() {
        if (hideLoadingListener != null) {
            hideLoadingListener.hideLoading();
        }
    }

    public void setChangeAddressListener(ChangeAddressListener changeAddressListener) {
        this.changeAddressListener = changeAddressListener;
    }

    public void setChangePaymentListener(ChangePaymentListener changePaymentListener) {
        this.changePaymentListener = changePaymentListener;
    }

    public void setShowLoadingListener(ShowLoadingListener showLoadingListener) {
        this.showLoadingListener = showLoadingListener;
    }

    public void setHideLoadingListener(HideLoadingListener hideLoadingListener) {
        this.hideLoadingListener = hideLoadingListener;
    }

    public void setFinishCheckoutListener(FinishCheckoutListener finishCheckoutListener) {
        this.finishCheckoutListener = finishCheckoutListener;
    }
}
