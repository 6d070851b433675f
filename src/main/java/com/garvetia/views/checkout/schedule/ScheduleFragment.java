/*
 * Shows a bottom sheet that lists the current cart's schedule options and reports the one the user
 * picks to a listener. A ShoppingPresenter built over Cart.getCurrentCart() supplies the options
 * in onCreate, where the adapter is also made, so onCreateView only wires that adapter into the
 * recycler. A tap calls the listener and then dismisses the sheet.
 */
package com.garvetia.views.checkout.schedule;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader;
import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.presenters.ShoppingPresenter;
import com.garvetia.views.widget.MenuItemDivider;

public class ScheduleFragment extends BottomSheetDialogFragment {

    /**
     * Callback of whoever opened the sheet; it receives the option the user tapped just before the
     * sheet closes.
     */
    public interface ScheduleOptionListener {
        void didSelectScheduleOption(ShoppingPresenter.ScheduleOption option);
    }

    private ScheduleOptionListener mListener;
    private ScheduleOptionsAdapter mAdapter;

    public static ScheduleFragment getInstance(final ScheduleOptionListener listener) {
        ScheduleFragment dueBottomSheet = new ScheduleFragment();
        // The listener lives in this field, not in the arguments bundle; onCreate finds it again
        // after a recreation.
        dueBottomSheet.mListener = listener;
        return dueBottomSheet;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet that the system recreated has lost its field: its listener is then the target
        // fragment that opened it.
        if (mListener == null) {
            mListener = (ScheduleOptionListener) getTargetFragment();
        }
        // The options are fetched once, when the fragment is created, and handed to the adapter.
        ShoppingPresenter shoppingPresenter = new ShoppingPresenter(getContext(), Cart.getCurrentCart());
        // The row callback forwards the option to the listener first and dismisses afterwards, so
        // selection and closing happen together on a single tap.
        mAdapter = new ScheduleOptionsAdapter(getContext(), shoppingPresenter.getScheduleOptions(), option -> {
            mListener.didSelectScheduleOption(option);
            dismiss();
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_schedule, container, false);

        RecyclerView recycler = (RecyclerView) root.findViewById(R.id.schedule_options_recycler_view);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setAdapter(mAdapter);
        MenuItemDivider divider = new MenuItemDivider(getActivity(), 0.0F);
        recycler.addItemDecoration(divider);
        RecyclerViewHeader header = (RecyclerViewHeader) root.findViewById(R.id.schedule_options_header);
        header.attachTo(recycler, true);

        return root;
    }
}
