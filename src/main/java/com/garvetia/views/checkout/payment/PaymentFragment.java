/*
 * Shows the checkout step where the user picks a payment option, and gates the next-screen button
 * on the cart having one selected. After views are bound, update() asks the presenter to load
 * content, and the presenter renders through loadContent(State). Row taps, the change-for dialog's
 * OK and the credit-card screen's callback all go back into the presenter. Selection lives in
 * Cart.getCurrentCart(), which the button state reads directly.
 */
package com.garvetia.views.checkout.payment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.User;
import com.garvetia.presenters.PaymentOptionPresenter;
import com.garvetia.views.checkout.CheckoutNextScreenListener;
import com.garvetia.views.common.BaseMvpFragment;
import com.garvetia.views.profile.CreditCardsFragment;
import com.garvetia.views.widget.LoadingLayout;
import com.garvetia.views.widget.MenuItemDivider;

public class PaymentFragment
		extends BaseMvpFragment<PaymentOptionView, PaymentOptionPresenter>
		implements PaymentOptionView {

	@BindView(R.id.payment_options_recycler_view) RecyclerView optionsRecyclerView;
	@BindView(R.id.loading_layout) LoadingLayout loadingLayout;
	@BindView(R.id.next_view_button) Button nextViewButton;
	@BindView(R.id.add_payment_button) TextView addPaymentView;
	private PaymentOptionsAdapter adapter;
	private CheckoutNextScreenListener nextScreenListener;

	public static PaymentFragment getInstance() {
		return new PaymentFragment();
	}

	@NonNull
	@Override
	public PaymentOptionPresenter createPresenter() {
		return new PaymentOptionPresenter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_payment, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binding must come first, because every @BindView field below is null until it runs.
		ButterKnife.bind(this, view);

		// The adapter is built before update() so that any call into loadContent from the
		// presenter finds it ready for setOptions.
		adapter = new PaymentOptionsAdapter(getContext());
		adapter.setPaymentOptionListener(presenter::didSelectPaymentOption);

		optionsRecyclerView.setAdapter(adapter);
		optionsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		final float dividerLeftMargin =
				getResources().getDimension(R.dimen.payment_option_divider_left_margin);
		final MenuItemDivider itemDivider =
				new MenuItemDivider(getContext(), dividerLeftMargin);
		optionsRecyclerView.addItemDecoration(itemDivider);

		// Starts with the loading layout hidden, and loadContent shows it again only when no
		// address is selected.
		loadingLayout.hide();
		update();
	}


	@OnClick(R.id.next_view_button)
	void nextScreen() {
		// Does nothing if no listener has been set through setNextScreenListener.
		if (nextScreenListener != null) {
			nextScreenListener.goToNextScreen();
		}
	}

	public void update() {
		presenter.loadContent();
	}

	/**
	 * Sets the add-card link's text, colour and click action from whether the place takes in-app
	 * payment.
	 */
	private void updatePaymentTextView(boolean placeAcceptsPayment) {
		if (placeAcceptsPayment) {
			addPaymentView.setText(R.string.button_add_credit_card_text);
			final User currentUser = User.getCurrentUser();
			// Black when the current user has no saved cards; grey when they have some or there is
			// no current user.
			if (currentUser != null && currentUser.getCreditCards().size() == 0) {
				addPaymentView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
			} else {
				addPaymentView.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_darker));
			}
			addPaymentView.setOnClickListener(view -> {
				final CreditCardsFragment creditCardsFragment = new CreditCardsFragment();
				// Reloads the presenter's content when the card screen reports back, so new cards
				// can show up as options.
				creditCardsFragment.setListener(presenter::loadContent);
				navigateTo(creditCardsFragment);
			});
		} else {
			addPaymentView.setText(R.string.text_place_doesnt_accept_payment_in_app);
			// Clears any listener left from an earlier state in which the place accepted payment.
			addPaymentView.setOnClickListener(null);
		}
	}

	private void updateNextViewButton() {
		// Reads the global cart, so the button follows whatever selection the presenter stored
		// there.
		final boolean enableButton = Cart.getCurrentCart().hasSelectedPayment();
		nextViewButton.setEnabled(enableButton);
	}

	public void setNextScreenListener(CheckoutNextScreenListener nextScreenListener) {
		this.nextScreenListener = nextScreenListener;
	}

	@Override
	public void loadContent(PaymentOptionView.State state) {
		boolean placeAcceptsPayment = state.paymentInApp;
		updatePaymentTextView(placeAcceptsPayment);
		// Without a delivery address only the empty message is shown, and the options list and the
		// next button keep their previous state.
		if (!state.hasSelectAddress) {
			loadingLayout.empty(R.string.text_select_delivery_address_before_payment);
		} else {
			loadingLayout.hide();
			adapter.setOptions(state.options);
			// Needed because setOptions only swaps the list reference and does not notify the
			// RecyclerView itself.
			adapter.notifyDataSetChanged();
			updateNextViewButton();
		}
	}

	@Override
	public void showChangeForDialog() {
		// The fragment's root view is passed only for layout params; attachToRoot is false, so the
		// dialog's setView owns the view.
		final View viewInflated = LayoutInflater.from(getContext())
		                                        .inflate(
				                                        R.layout.dialog_change_for,
				                                        (ViewGroup) getView(),
				                                        false);
		final EditText input = (EditText) viewInflated.findViewById(R.id.edit_text_input);
		input.requestFocus();


		final AlertDialog dialog = new AlertDialog.Builder(getContext())
				.setTitle(R.string.title_change)
				.setView(viewInflated)
				.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
					dialogInterface.dismiss();
					String change = input.getText().toString();
					// The raw text goes to the presenter as typed, including an empty string if
					// the user entered nothing.
					presenter.didSelectChange(change);
				})
				.create();

		// Asks for the keyboard to open with the dialog, since the input already holds focus.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

}
