/*
 * Shows a place's menu items in a vertical list and reacts to a tap by either warning that the
 * place is closed or opening an add-to-cart screen for that item. The adapter can arrive before or
 * after the view exists: setListAdapter stores it and attaches it if the list is already built,
 * and onCreateView attaches any stored one, so either call order ends with the adapter on the
 * list. Navigation goes through the hosting activity, which must be a MainLabelActivity.
 */
package com.garvetia.views.menu;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Slide;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvetia.R;
import com.garvetia.data.MenuItem;
import com.garvetia.views.MainLabelActivity;
import com.garvetia.views.cart.AddToCartFragment;
import com.garvetia.views.widget.MenuItemDivider;

public class MenuItemsFragment extends Fragment {

    private RecyclerView mRecyclerView;

    private MenuItemsAdapter mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_items, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.menu_items_recycler_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new MenuItemDivider(getContext(), 0));

        // Covers the case where setListAdapter ran before the view was created.
        if (mAdapter != null) {
            mRecyclerView.setAdapter(mAdapter);
        }

        return view;
    }

    /**
     * The adapter must be a non-null MenuItemsAdapter, because it is cast and then has its click
     * listener set straight away.
     */
    public void setListAdapter(RecyclerView.Adapter adapter) {
        this.mAdapter = (MenuItemsAdapter) adapter;
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(mAdapter);
        }

        mAdapter.setItemClickListener((MenuItem menuItem) -> {
            if (!menuItem.getPlace().isOpen()) {
                showPlaceClosedAlert();
            } else {
                AddToCartFragment addToCartFragment = AddToCartFragment.getInstance(menuItem);
                // The Slide transitions are only applied from Lollipop on; older devices open the
                // screen without them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    addToCartFragment.setExitTransition(new Slide(Gravity.TOP));
                    addToCartFragment.setReenterTransition(new Slide(Gravity.BOTTOM));
                    addToCartFragment.setEnterTransition(new Slide(Gravity.BOTTOM));
                    addToCartFragment.setAllowEnterTransitionOverlap(true);
                    addToCartFragment.setAllowReturnTransitionOverlap(true);
                }

                // The context is null once the fragment is detached, so a tap arriving then opens
                // nothing.
                Context context = getContext();
                if (context != null) {
                    // The cast requires the hosting activity to be a MainLabelActivity.
                    MainLabelActivity activity = (MainLabelActivity) context;
                    activity.navigateTo(addToCartFragment);
                }
            }
        });
    }

    private void showPlaceClosedAlert() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.dialog_closed_for_order_title)
                .setMessage(R.string.dialog_closed_for_order_message)
                .setPositiveButton(R.string.button_ok, null)
                .create()
                .show();
    }
}
