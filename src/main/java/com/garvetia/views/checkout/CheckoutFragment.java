/*
 * Lets the user review and change the current cart before moving on. The screen has a swipeable
 * list of its items, a summary drawn by CartViewHolder, a due-time picker, and buttons to remove
 * the cart or go to the next screen. Edits and removals go through ShoppingStore on the current
 * cart. After each change, updateView redraws the summary from the presenter's cart and the
 * adapter is reloaded from the cart's item list. The host must supply nextListener before the next
 * button is tapped. It may also supply finishCheckoutListener, which is told when the cart is
 * removed.
 */
package com.garvetia.views.checkout;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.daimajia.swipe.util.Attributes;
import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.CartItem;
import com.garvetia.presenters.ShoppingPresenter;
import com.garvetia.stores.ShoppingStore;
import com.garvetia.stores.Store;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.views.MainLabelActivity;
import com.garvetia.views.cart.AddToCartFragment;
import com.garvetia.views.cart.CartItemsAdapter;
import com.garvetia.views.cart.CartViewHolder;
import com.garvetia.views.checkout.review.FinishCheckoutListener;
import com.garvetia.views.checkout.schedule.ScheduleFragment;
import com.garvetia.views.common.BaseFragment;
import com.garvetia.views.widget.MenuItemDivider;

public class CheckoutFragment extends BaseFragment implements CartItemsAdapter.CartItemCallback, AddToCartFragment.AddToCartListener,
        ScheduleFragment.ScheduleOptionListener {

    /**
     * Wraps the current cart as it was in onCreate; the summary and timing text read the cart
     * through it.
     */
    private ShoppingPresenter mShoppingPresenter;
    private ShoppingStore mShoppingStore;
    private CartItemsAdapter mAdapter;
    private CartViewHolder mViewHolder;


    private CheckoutNextScreenListener nextListener;
    private FinishCheckoutListener finishCheckoutListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShoppingStore = new ShoppingStore(getContext());
        mShoppingPresenter = new ShoppingPresenter(getContext(), Cart.getCurrentCart());
        mAdapter = new CartItemsAdapter(getActivity(), Cart.getCurrentCart().getCartItems(), true);
        // Multiple mode lets more than one row stay swiped open at a time.
        mAdapter.setMode(Attributes.Mode.Multiple);
        mAdapter.setCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_checkout, container, false);
        ButterKnife.bind(this, rootView);

        // nextListener is called without a null check, so setNextListener must have run before the
        // button is tapped.
        rootView.findViewById(R.id.next_view_button).setOnClickListener(v -> nextListener.goToNextScreen());
        rootView.findViewById(R.id.remove_cart_button).setOnClickListener(v -> showRemoveAlert());
        rootView.findViewById(R.id.time_text_view).setOnClickListener(v -> showSchedule());

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.cart_items_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new MenuItemDivider(getActivity(), 0));
        recyclerView.setAdapter(mAdapter);

        // The holder must exist before updateView, which draws through it.
        createViewHolder(rootView);
        updateView();

        return rootView;
    }

    private void createViewHolder(View rootView) {
        mViewHolder = new CartViewHolder(rootView);
        mViewHolder.setListener(this::showRemoveCouponAlert);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().trackScreen("Checkout");
        // Rebuilds the holder from the current view if it does not exist yet, so that updateView
        // below has something to draw into.
        if (mViewHolder == null) {
            createViewHolder(getView());
        }
        updateView();
    }

    private void updateView() {
        // Reads the presenter's cart, fixed in onCreate, rather than looking up the current cart
        // again.
        Cart cart = mShoppingPresenter.getCartPresenter().getItem();
        mViewHolder.updateView(getContext(), cart);
    }

    @Override
    public void onEditSelected(CartItem item) {
        AddToCartFragment addToCartFragment = AddToCartFragment.getInstance(item, this);
        ((MainLabelActivity)getActivity()).navigateTo(addToCartFragment);
        Analytics.getInstance().trackCheckOutEditItem();
    }

    @Override
    public void onRemoveSelected(CartItem item) {
        // When the presenter reports that this is the last item, the user is asked to remove the
        // whole cart instead of the item. Analytics records the tap in both cases.
        if (mShoppingPresenter.isRemovingLastItem()) {
            showRemoveLastItemAlert();
        } else {
            mShoppingStore.removeCartItem(item);
            updateView();
            // The adapter is given the current cart's item list again after the store has changed
            // it, then told to redraw every row.
            mAdapter.setItems(Cart.getCurrentCart().getCartItems());
            mAdapter.notifyDataSetChanged();
        }
        Analytics.getInstance().trackCheckoutRemoveItem();
    }

    /**
     * Confirming removes the whole cart through the same path as the remove button.
     */
    public void showRemoveLastItemAlert() {
        new AlertDialog.Builder(getActivity())
            .setTitle(R.string.dialog_checkout_last_item_delete_title)
            .setMessage(getString(R.string.dialog_checkout_last_item_delete_message))
            .setNegativeButton(R.string.button_cancel, null)
            .setPositiveButton(R.string.button_confirm, (DialogInterface dialog, int which) -> removeCart())
            .create().show();
    }

    private void showSchedule() {
        ScheduleFragment schedule = ScheduleFragment.getInstance(this);
        // The sheet finds this screen again through its target when the system recreates it.
        schedule.setTargetFragment(this, 0);
        schedule.show(getFragmentManager(), null);
    }

    @Override
    public void didSelectScheduleOption(ShoppingPresenter.ScheduleOption option) {
        Cart cart = mShoppingPresenter.getCartPresenter().getItem();
        // The chosen option's date becomes the cart's due time before the store checks it.
        cart.setDue(option.date);
        // A time the place can no longer make goes back to as soon as possible.
        mShoppingStore.updateCurrentCartDueIfNeeded(cart);
        // CartViewHolder leaves the row as it was for a cart without a due time.
        ((TextView) getView().findViewById(R.id.time_text_view)).setText(mShoppingPresenter.getCartPresenter().getTimingString());
        updateView();
    }

    private void showRemoveAlert() {
        new AlertDialog.Builder(getActivity())
            .setTitle(R.string.dialog_remove_cart_title)
            .setMessage(getString(R.string.dialog_remove_cart_message))
            .setNegativeButton(R.string.button_cancel, null)
            .setPositiveButton(R.string.button_confirm, (DialogInterface dialog, int which) -> removeCart())
            .create().show();
    }

    /**
     * Confirming removes the coupon from the open cart, then the summary is redrawn.
     */
    final void showRemoveCouponAlert() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_remove_coupon_title)
                .setMessage(R.string.dialog_remove_coupon_message)
                .setNegativeButton(R.string.dialog_remove_coupon_cancel, null)
                .setPositiveButton(R.string.dialog_remove_coupon_confirm, (DialogInterface dialog, int which) -> {
                    mShoppingStore.removeCouponFromOpenCart();
                    updateView();
                })
                .create().show();
    }

    /**
     * dismiss is used when other ongoing carts remain, and dismissAll when none do.
     * finishCheckoutListener, if set, is told afterwards so that its owner can reload.
     */
    private void removeCart() {
        mShoppingStore.removeOpenCart();
        if (Store.getOngoingCarts().size() > 0) {
            dismiss();
        } else {
            dismissAll();
        }
        if (finishCheckoutListener != null) {
            finishCheckoutListener.onCheckoutFinished();
        }

        Analytics.getInstance().trackCheckoutRemoveCart();
    }

    @Override
    public void onFinishAdding() {
        // AddToCartFragment calls this when an edit ends. updateItems runs on the cart before the
        // summary and the adapter read its item list again.
        mShoppingPresenter.getCartPresenter().getItem().updateItems();
        updateView();
        mAdapter.setItems(mShoppingPresenter.getCartPresenter().getItem().getCartItems());
        mAdapter.notifyDataSetChanged();
    }

    public void setNextListener(CheckoutNextScreenListener nextListener) {
        this.nextListener = nextListener;
    }

    public void setFinishCheckoutListener(FinishCheckoutListener finishCheckoutListener) {
        this.finishCheckoutListener = finishCheckoutListener;
    }
}
