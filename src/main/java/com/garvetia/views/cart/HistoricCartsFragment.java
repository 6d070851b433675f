/*
 * Shows the user's past carts and opens a cart's detail screen when its info is tapped. onCreate
 * builds the adapter, marks loading and starts the fetch through ShoppingStore. The fetch callback
 * clears the flag, fills the adapter from Store and refreshes the view. updateView turns
 * connectivity, the loading flag and the Store list into a loading, empty, error or list state. It
 * is called from onCreate, from onCreateView and after the fetch, and does nothing until the views
 * are bound.
 */
package com.garvetia.views.cart;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.stores.ShoppingStore;
import com.garvetia.stores.Store;
import com.garvetia.utils.InternetUtils;
import com.garvetia.utils.OnRequestFinish;
import com.garvetia.utils.ViewUtils;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.utils.analytics.AnalyticsFragment;
import com.garvetia.views.common.BaseFragment;
import com.garvetia.views.widget.LoadingLayout;

public class HistoricCartsFragment extends BaseFragment implements AnalyticsFragment {

    @BindView(R.id.historic_recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.loading_layout)
    LoadingLayout mLoadingLayout;

    private CartsAdapter mAdapter;
    private ShoppingStore mShoppingStore;
    /**
     * True from the start of the fetch until its callback; updateView reads it to show the loading
     * message.
     */
    private boolean mLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.getInstance().trackScreen("History Orders");

        mShoppingStore = new ShoppingStore(getContext());

        // Built in onCreate rather than onCreateView so the fetch callback can fill it even if the
        // view does not exist yet; onCreateView attaches it later.
        mAdapter = new CartsAdapter(getContext());
        mAdapter.setItemInfoListener(new CartsAdapter.OnItemInfoListener() {
            @Override
            public void onInfoClick(Cart cart) {
                HistoricCartsFragment.this.onItemClick(cart);
            }
        });

        mLoading = true;
        // Before onCreateView the bound layout field is still null, so this call returns at once.
        updateView();
        mShoppingStore.fetchHistoricCarts(new OnRequestFinish() {
            @Override
            public void onFinish(Exception exception) {
                // Runs on success and failure alike. The list is always refilled from whatever
                // Store holds, and a failure is said rather than shown as an empty history.
                mLoading = false;
                mAdapter.setCarts(Store.getHistoricCarts());
                updateView();
                // The layout may not be bound yet when the callback fires, hence the null check.
                // The error text is shown only while connected, because updateView has already
                // shown the connection-failed message when offline.
                if (exception != null && mLoadingLayout != null && InternetUtils.isConnected(getContext())) {
                    mLoadingLayout.empty(R.string.toast_unexpected_error);
                }
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_historic_carts, container, false);
        ButterKnife.bind(this, rootView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);

        // Reapplies the current state once views are bound, which covers a fetch that finished
        // before the view was created.
        updateView();

        return rootView;
    }

    void updateView() {

        if (mLoadingLayout == null) {
            return;
        }

        // Connectivity is checked first, so being offline shows the connection-failed message even
        // when carts are already loaded.
        if (InternetUtils.isConnected(getContext())) {
            if (mLoading) {
                mLoadingLayout.setText(R.string.text_loading_historic_carts);
                mLoadingLayout.start();
            } else {
                // Reads Store directly; it is the same list the fetch callback gave the adapter.
                if (Store.getHistoricCarts().size() == 0) {
                    mLoadingLayout.empty(R.string.text_empty_historic_carts);
                } else {
                    mLoadingLayout.hide();
                    ViewUtils.fadeShowView(recyclerView);
                }
            }
        } else {
            mLoadingLayout.empty(R.string.toast_connection_failed);
        }
    }

    void onItemClick(Cart cart) {
        showCartDetail(cart);
    }

    void showCartDetail(Cart cart) {
        navigateTo(CartFragment.getInstance(cart));
    }

    @Override
    public String getScreenName() {
        return "History Orders";
    }
}
