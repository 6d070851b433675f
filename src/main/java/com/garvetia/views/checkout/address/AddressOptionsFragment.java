/*
 * Lets the user pick a delivery address during checkout and shows the delivery fee for it. The
 * presenter loads the options and calls back through the view methods. setData fills the list,
 * selectAddress and showContent refresh the screen from the shared current cart, and
 * startLoadingDeliveryFee shows a spinner while a new fee is fetched. A row tap goes to
 * presenter.selectAddressOption. The next button is enabled only when the cart has a selected
 * address, and it calls the listener set by the host. The add button opens the address editor, and
 * the options reload after a save.
 */
package com.garvetia.views.checkout.address;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader;
import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.presenters.AddressOptionPresenter;
import com.garvetia.stores.Store;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.views.address.detail.AddressFragment;
import com.garvetia.views.checkout.CheckoutNextScreenListener;
import com.garvetia.views.common.BaseMvpLceFragment;
import com.garvetia.views.viewModels.AddressOption;
import com.garvetia.views.widget.MenuItemDivider;

import java.util.List;

public class AddressOptionsFragment
        extends BaseMvpLceFragment<AddressOptionsView, AddressOptionPresenter>
        implements AddressOptionsView {

    @BindView(R.id.address_options_recycler_view)
    RecyclerView addressRecyclerView;
    @BindView(R.id.address_options_header)
    RecyclerViewHeader recyclerViewHeader;
    @BindView(R.id.add_address_button)
    AppCompatButton addAddressButton;
    @BindView(R.id.next_view_button)
    Button nextViewButton;
    @BindView(R.id.delivery_fee_text_view)
    TextView deliveryFeeTextView;
    @BindView(R.id.loading_progress_bar)
    ProgressBar loadingDeliveryFee;

    private AddressOptionsAdapter adapter;
    private ExceptionHandler exceptionHandler;
    private CheckoutNextScreenListener nextScreenListener;

    /**
     * Plain factory that takes no arguments.
     */
    public static AddressOptionsFragment getInstance() {
        return new AddressOptionsFragment();
    }

    @NonNull
    @Override
    public AddressOptionPresenter createPresenter() {
        return new AddressOptionPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance, so the same adapter and its click wiring are
        // reattached to each new RecyclerView in onViewCreated.
        adapter = new AddressOptionsAdapter(getContext());
        adapter.setAddressOptionItemClickListener(option -> onSelectAddressOption(option));
        exceptionHandler = new ExceptionHandler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_address_options, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        addressRecyclerView.addItemDecoration(new MenuItemDivider(getActivity(), 0.0F));
        addressRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        addressRecyclerView.setAdapter(adapter);
        recyclerViewHeader.attachTo(addressRecyclerView, true);
        loadData(false);
    }

    @OnClick(R.id.add_address_button)
    void showAddAddress() {
        AddressFragment fragment = AddressFragment.Companion.getInstance();
        // Reloads the options after an address is saved, so the new address appears in the list.
        // The listener type expects a return value, so the lambda returns null.
        fragment.setSaveListener(() -> {
            presenter.loadAddressOptions();
            return null;
        });
        navigateTo(fragment);
    }

    @OnClick(R.id.next_view_button)
    void nextScreenButton() {
        // Does nothing until the host sets a listener.
        if (nextScreenListener != null) {
            nextScreenListener.goToNextScreen();
        }
    }

    private void enableNextButtonIfNeeded() {
        // Reads the shared current cart, so the button reflects whatever selection the cart holds
        // at the time of the call.
        Cart cart = Cart.getCurrentCart();
        if (cart.hasSelectedAddress()) {
            nextViewButton.setEnabled(true);
        } else {
            nextViewButton.setEnabled(false);
        }
    }

    /**
     * Chooses one of three fee displays from the cart: a dash when no address is selected, "free"
     * in green when the fee is 0, and otherwise the fee passed into text_price (a fee of 5 is
     * formatted by that string). Each branch sets the color because the TextView keeps the last
     * one, which could still be green from an earlier free fee.
     */
    private void updateDeliveryFeeView() {
        Cart cart = Cart.getCurrentCart();
        // Undoes startLoadingDeliveryFee by swapping the spinner back for the fee text.
        loadingDeliveryFee.setVisibility(View.GONE);
        deliveryFeeTextView.setVisibility(View.VISIBLE);
        if (!cart.hasSelectedAddress()) {
            deliveryFeeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_darker));
            deliveryFeeTextView.setText(R.string.text_dash);
        } else if (cart.getDeliveryFee() == 0) {
            deliveryFeeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            deliveryFeeTextView.setText(R.string.text_free);
        } else {
            deliveryFeeTextView.setText(getString(R.string.text_price, cart.getDeliveryFee()));
            deliveryFeeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_darker));
        }
    }

    /**
     * Full refresh used after a selection or an error; unlike showContent, it also rebinds the
     * rows.
     */
    private void updateView() {
        updateDeliveryFeeView();
        enableNextButtonIfNeeded();
        adapter.notifyDataSetChanged();
        updateAddAddressButton();
    }

    private void updateAddAddressButton() {
        // Black when the user has no saved addresses, grey otherwise.
        if (Store.getUserAddresses().size() == 0) {
            addAddressButton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        } else {
            addAddressButton.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_darker));
        }
    }

    public void setNextScreenListener(CheckoutNextScreenListener nextScreenListener) {
        this.nextScreenListener = nextScreenListener;
    }

    //region adapter UI actions
    void onSelectAddressOption(AddressOption addressOption) {
        presenter.selectAddressOption(addressOption);
    }
    //endregion

    //region surfaceView
    @Override
    public void loadData(boolean pullToRefresh) {
        // The pullToRefresh flag is ignored, so every call reloads in the same way.
        presenter.loadAddressOptions();
    }

    @Override
    public void showAddAddressButton() {
        addAddressButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAddAddressButton() {
        addAddressButton.setVisibility(View.GONE);
    }

    /**
     * Does nothing, so no loading state is shown for the list itself; only the fee has a spinner.
     */
    @Override
    public void showLoading(boolean pullToRefresh) {
    }

    @Override
    public void showContent() {
        updateDeliveryFeeView();
        enableNextButtonIfNeeded();
        updateAddAddressButton();
    }

    @Override
    public void showError(Throwable e, boolean pullToRefresh) {
        Toast.makeText(getContext(), exceptionHandler.getMessageForException(e), Toast.LENGTH_SHORT).show();
        // After an error the screen is redrawn from the cart as it stands. This also restores the
        // fee text and the next button if a fee load was in progress.
        updateView();
    }

    @Override
    public void setData(List<AddressOption> data) {
        adapter.setAddressList(data);
        adapter.notifyDataSetChanged();
    }
    //endregion

    //region AddressOptionsView
    @Override
    public void selectAddress() {
        updateView();
    }

    @Override
    public void startLoadingDeliveryFee() {
        // Hides the fee and disables the next button until selectAddress, showContent or showError
        // redraws them from the cart.
        loadingDeliveryFee.setVisibility(View.VISIBLE);
        deliveryFeeTextView.setVisibility(View.GONE);
        nextViewButton.setEnabled(false);
        // Rebinds every row while the fee loads.
        adapter.notifyDataSetChanged();
    }
    //endregion

}
