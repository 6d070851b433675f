package com.garvetia.views.address;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvetia.R;
import com.garvetia.data.Address;
import com.garvetia.data.Cart;
import com.garvetia.interactors.AddressInteractor;
import com.garvetia.stores.Store;
import com.garvetia.views.address.detail.AddressFragment;
import com.garvetia.views.common.BaseFragment;
import com.garvetia.views.widget.LoadingLayout;

/**
 * The user's addresses, from the profile: a tap or the edit control opens the address form, the
 * delete control removes the address, and the add button opens an empty form.
 */
public class AddressesFragment extends BaseFragment {

    @BindView(R.id.addresses_recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.loading_layout) LoadingLayout mLoadingLayout;
    @BindView(R.id.add_address_button) View mAddButton;

    private AddressesAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new AddressesAdapter(getContext());
        mAdapter.setClickListener(this::openAddress);
        mAdapter.setEditListener(this::openAddress);
        mAdapter.setDeleteListener(this::remove);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_addresses, container, false);
        ButterKnife.bind(this, rootView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        mAddButton.setOnClickListener(view -> openAddress(null));

        mLoadingLayout.start();
        new AddressInteractor().fetchAddresses().continueWith(task -> {
            if (getView() != null) {
                updateView();
                // A failed load is said, not shown as a user without addresses.
                if (task.isFaulted()) {
                    mLoadingLayout.empty(R.string.toast_unexpected_error);
                }
            }
            return null;
        });

        return rootView;
    }

    private void updateView() {
        mAdapter.setAddresses(Store.getUserAddresses());
        mAdapter.notifyDataSetChanged();
        if (Store.getUserAddresses().isEmpty()) {
            mLoadingLayout.empty(R.string.text_empty_addresses);
        } else {
            mLoadingLayout.hide();
        }
    }

    /**
     * Opens the form for the address, or an empty one for null. A save refreshes Store before the
     * listener runs.
     */
    private void openAddress(Address address) {
        AddressFragment fragment = AddressFragment.Companion.getInstance(address == null ? null : address.getObjectId());
        fragment.setSaveListener(() -> {
            updateView();
            return null;
        });
        navigateTo(fragment);
    }

    private void remove(Address address) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_remove_address_title)
                .setMessage(R.string.dialog_remove_address_message)
                .setPositiveButton(R.string.button_remove, (dialog, which) -> {
                    address.deleteEventually();
                    Store.getUserAddresses().remove(address);
                    // A cart that was going to this address has to choose again.
                    Cart cart = Cart.getCurrentCart();
                    if (cart.getAddress() == address) {
                        cart.deselectAddress();
                    }
                    updateView();
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }
}
