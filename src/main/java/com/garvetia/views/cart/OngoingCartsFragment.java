/*
 * Shows the user's carts in progress as a swipe-to-refresh list: the local current cart first when
 * it holds items, then the ongoing carts the store keeps. loadCarts draws the cached list at once,
 * asks ShoppingStore to fetch, and redraws when the callback returns. mLoading and mFirstLoad
 * carry that state into updateView, which chooses between the list, loading text, empty text and
 * offline text. Tapping a cart opens checkout or its detail screen, and the screen jumps to
 * checkout by itself once per instance when the current cart has items.
 */
package com.garvetia.views.cart;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.stores.ShoppingStore;
import com.garvetia.stores.Store;
import com.garvetia.utils.InternetUtils;
import com.garvetia.utils.ParseErrorHandlingController;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.utils.analytics.AnalyticsFragment;
import com.garvetia.views.checkout.CheckoutPagerFragment;
import com.garvetia.views.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class OngoingCartsFragment extends BaseFragment implements AnalyticsFragment {

    @BindView(android.R.id.list) RecyclerView mRecyclerView;
    @BindView(android.R.id.empty) TextView mEmptyTextView;
    @BindView(R.id.swipe_container) SwipeRefreshLayout mSwipeContainer;

    private ShoppingStore mShoppingStore;

    private CartsAdapter mAdapter;
    /**
     * True from the start of a fetch until its callback runs; while it is set, updateView keeps
     * the refresh spinner going and does not show the list.
     */
    private boolean mLoading = false;
    /**
     * Stays true until a load ends while online; after that, updateView no longer swaps in the
     * status text when the list is empty.
     */
    private boolean mFirstLoad = true;
    /**
     * Limits the automatic jump to checkout to once for this fragment instance rather than once
     * per resume.
     */
    private boolean hasShownCheckoutAutomatically = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().trackScreen(getScreenName());
        mShoppingStore = new ShoppingStore(getContext());


        if (mFirstLoad) {
            mAdapter = new CartsAdapter(getActivity());
            mAdapter.setItemInfoListener(this::showCartDetail);
            // When the rated cart is the only row, the screen closes. The reload is delayed 150
            // ms, and if the screen is gone by then, updateView does nothing.
            mAdapter.setItemRateListener(
                    (cart, rate, comment) -> {
                        mShoppingStore.rateCart(cart, rate, comment);
                        if (mAdapter.getItemCount() == 1) {
                            dismiss();
                        }
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            updateCarts();
                            updateView();
                        }, 150);
                    }
            );

            // Fills the adapter from local data so that it already has rows when it is attached in
            // onCreateView.
            updateCarts();
            mLoading = false;
            updateView();
        }
    }

    /**
     * An open cart with no object id is handled by checkout; every other cart opens its detail
     * screen and is tracked as an order view.
     */
    final void showCartDetail(Cart cart) {
        if (cart.getStatus() == Cart.Status.OPEN && cart.getObjectId() == null) {
            navigateToCheckout();
        } else {
            navigateTo(CartFragment.getInstance(cart));
            Analytics.getInstance().trackOrdersVisualize();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_ongoing_carts, container, false);
        ButterKnife.bind(this, rootView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        // A pull runs the same fetch as a resume, and updateView stops the spinner once the fetch
        // returns.
        mSwipeContainer.setOnRefreshListener(() -> loadCarts());
        mSwipeContainer.setColorSchemeResources(R.color.primaryColor, R.color.primaryColor_dark, R.color.primaryColor_light);

        updateView();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        navigateToCheckoutAutomaticallyIfNeeded();
        loadCarts();
    }

    private void navigateToCheckoutAutomaticallyIfNeeded() {
        if (Cart.cartHasItems() && !hasShownCheckoutAutomatically) {
            // Posting defers the navigation until after the resume in progress. The flag is set at
            // once, so a second resume before the post runs cannot queue another.
            new Handler().postDelayed(() -> navigateToCheckout(), 10);
            hasShownCheckoutAutomatically = true;
        }
    }

    final void navigateToCheckout() {
        CheckoutPagerFragment fragment = new CheckoutPagerFragment();
        // When checkout ends, the list is fetched again so that it reflects the cart's new state.
        fragment.setFinishCheckoutListener(() -> loadCarts());
        navigateTo(fragment);
    }

    /**
     * Shows cached carts and the loading state at once, then fetches. On error, only the view is
     * redrawn, so the cached rows stay in the adapter.
     */
    final void loadCarts() {
        mLoading = true;
        updateCarts();
        updateView();
        mShoppingStore.fetchOngoingCarts(e -> {
            mLoading = false;
            if (e != null) {
                ParseErrorHandlingController.handleParseError(getContext(), e);
                updateView();
            } else {
                updateCarts();
                updateView();
            }
        });
    }

    private void updateCarts() {
        List<Cart> carts = new ArrayList<>();
        // Example: with items in the current cart and two stored ongoing carts, the adapter gets
        // three rows, the current cart first.
        if (Cart.cartHasItems()) {
            carts.add(Cart.getCurrentCart());
        }
        carts.addAll(Store.getOngoingCarts());
        mAdapter.setCarts(carts);
    }

    private void updateView() {
        // The bound views are null until onCreateView, so calls made from onCreate do nothing
        // here; nor do delayed calls that run after the screen was closed.
        if (mEmptyTextView != null && getActivity() != null) {
            if (InternetUtils.isConnected(getActivity())) {
                if (!mLoading) {
                    mFirstLoad = false;
                    if (mSwipeContainer != null) {
                        mSwipeContainer.setRefreshing(false);
                    }
                }
                // Rows are shown only when no fetch is running and the adapter has at least one.
                if (!mLoading && mAdapter != null && mAdapter.getItemCount() > 0) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mEmptyTextView.setVisibility(View.GONE);
                } else if (mFirstLoad) {
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyTextView.setVisibility(View.VISIBLE);
                    mEmptyTextView.setText(mLoading ? R.string.text_loading_ongoing_carts : R.string.text_empty_ongoing_carts);
                }

            } else {
                mRecyclerView.setVisibility(View.GONE);
                mEmptyTextView.setVisibility(View.VISIBLE);
                mSwipeContainer.setRefreshing(false);
                mEmptyTextView.setText(R.string.toast_connection_failed);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // super is called only once the fragment is attached. Becoming visible triggers a reload
        // only after onCreate has built the adapter.
        if (isAdded()) {
            super.setUserVisibleHint(isVisibleToUser);
        }

        if (isVisibleToUser && mAdapter != null) {
            loadCarts();
        }
    }

    @Override
    public String getScreenName() {
        return "Current Orders";
    }
}
