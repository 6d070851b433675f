/*
 * getInstance hands the Cart over in a field. onCreate records the screen with Analytics and
 * builds the ShoppingStore, and onCreateView fills every view once from that cart. The favourite
 * button writes the cart to the current User and refreshes the two buttons. The order-again button
 * asks ShoppingStore to copy the favourite into the current cart, and opens CheckoutPagerFragment
 * only when that succeeds.
 */
package com.garvetia.views.cart;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.User;
import com.garvetia.presenters.CartPresenter;
import com.garvetia.stores.ShoppingStore;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.utils.analytics.AnalyticsFragment;
import com.garvetia.views.checkout.CheckoutPagerFragment;
import com.garvetia.views.common.BaseFragment;
import com.garvetia.views.coupon.CouponViewHolder;

/**
 * One saved order: place, status, due time, items, coupon and totals. The order can be made the
 * user's favourite; the favourite can be ordered again.
 */
public class CartFragment extends BaseFragment implements AnalyticsFragment {

    @BindView(R.id.place_name_text_view) TextView mPlaceNameTextView;
    @BindView(R.id.status_text_view) TextView mStatusTextView;
    @BindView(R.id.time_text_view) TextView mTimeTextView;
    @BindView(R.id.cart_items_recycler_view) RecyclerView mCartItemsRecyclerView;
    @BindView(R.id.subtotal_text_view) TextView mSubtotalTextView;
    @BindView(R.id.discount_text_view) TextView mDiscountTextView;
    @BindView(R.id.delivery_fee_text_view) TextView mDeliveryFeeTextView;
    @BindView(R.id.total_text_view) TextView mTotalTextView;
    @BindView(R.id.favorite_cart_button) Button mFavoriteButton;
    @BindView(R.id.order_again_button) View mOrderAgainButton;

    /**
     * Only getInstance sets this. A CartFragment built any other way has null here, and
     * onCreateView fails on its first use.
     */
    private Cart mCart;
    private ShoppingStore mShoppingStore;

    public static CartFragment getInstance(Cart cart) {
        CartFragment fragment = new CartFragment();
        // The cart lives only in this field, not in the arguments bundle.
        fragment.mCart = cart;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().trackScreen(getScreenName());
        // The ShoppingStore is built from the context and used only by orderFavoriteAgain.
        mShoppingStore = new ShoppingStore(getContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cart, container, false);
        ButterKnife.bind(this, rootView);

        mPlaceNameTextView.setText(mCart.getPlace().getName());
        // The status text is shared with the order list rows, so both read the same cart_statuses
        // entry.
        mStatusTextView.setText(CartListItemViewHolder.getStatusText(getContext(), mCart));
        // The timing comes from CartPresenter and is stored as a SPANNABLE buffer.
        mTimeTextView.setText(new CartPresenter(getContext(), mCart).getTimingString(), TextView.BufferType.SPANNABLE);
        mCartItemsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mCartItemsRecyclerView.setAdapter(new CartItemsAdapter(getContext(), mCart.getCartItems()));
        // CouponViewHolder finds its own views inside rootView.
        new CouponViewHolder(rootView).updateView(getContext(), mCart.getCoupon());
        mSubtotalTextView.setText(getString(R.string.text_price, mCart.getSubtotal()));
        // The coupon and prize discounts are summed into one line, e.g. 5.0 + 2.5 shows 7.5
        // through text_discount_value.
        mDiscountTextView.setText(getString(R.string.text_discount_value, mCart.getCouponDiscount() + mCart.getPrizeDiscount()));
        mDeliveryFeeTextView.setText(getString(R.string.text_price, mCart.getDeliveryFee()));
        mTotalTextView.setText(getString(R.string.text_price, mCart.getTotal()));
        // This runs last, so the favourite button and the order-again visibility match the current
        // user's favourite.
        updateFavoriteView();

        return rootView;
    }

    @OnClick(R.id.favorite_cart_button)
    void markAsFavorite() {
        User user = User.getCurrentUser();
        user.setFavoriteCart(mCart);
        // saveEventually queues the save, and the buttons update at once from the local user
        // without waiting for it.
        user.saveEventually();
        updateFavoriteView();
    }

    @OnClick(R.id.order_again_button)
    void orderFavoriteAgain() {
        // The current cart is filled only when the favourite's items are available and its place
        // is enabled.
        if (mShoppingStore.setFavoriteAsCurrent()) {
            navigateTo(new CheckoutPagerFragment());
        } else {
            Toast.makeText(getContext(), R.string.toast_favorite_cart_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    private void updateFavoriteView() {
        Cart favoriteCart = User.getCurrentUser().getFavoriteCart();
        // The carts are compared by object id, not by instance, so a separately fetched copy of
        // the same order still counts as the favourite.
        boolean isFavorite = favoriteCart != null && mCart.getObjectId().equals(favoriteCart.getObjectId());
        // For the favourite, the button is disabled and shows text_favorite_cart, and order-again
        // is visible. For any other order, the button offers to mark it and order-again is gone.
        mFavoriteButton.setEnabled(!isFavorite);
        mFavoriteButton.setText(isFavorite ? R.string.text_favorite_cart : R.string.button_favorite_cart);
        mOrderAgainButton.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getScreenName() {
        // onCreate passes this name to Analytics.trackScreen.
        return "Order Detail";
    }
}
