/*
 * Binds a list of schedule options into rows inflated from list_item_schedule_option and reports a
 * tapped row's option through OnDueOptionListener. Each row's click handler is set in
 * onBindViewHolder and looks up the option by the bound position.
 */
package com.garvetia.views.checkout.schedule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvetia.R;
import com.garvetia.presenters.ShoppingPresenter;

import java.util.ArrayList;
import java.util.List;

public class ScheduleOptionsAdapter extends RecyclerView.Adapter<ScheduleOptionsViewHolder> {

    public interface OnDueOptionListener {
        void selected(ShoppingPresenter.ScheduleOption option);
    }

    private final Context mContext;
    private List<ShoppingPresenter.ScheduleOption> mOptions;
    private OnDueOptionListener mListener;

    public ScheduleOptionsAdapter(final Context context, final List<ShoppingPresenter.ScheduleOption> options,
                                  final OnDueOptionListener listener) {
        mContext = context;
        // A null list becomes an empty one, so getItemCount returns 0 rather than failing.
        if (options == null) {
            mOptions = new ArrayList<>();
        } else {
            mOptions = options;
            mListener = listener;
        }

    }

    @Override
    public ScheduleOptionsViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.list_item_schedule_option, parent, false);
        return new ScheduleOptionsViewHolder(root);
    }

    @Override
    public void onBindViewHolder(final ScheduleOptionsViewHolder holder, final int position) {
        holder.updateView(mOptions.get(position));
        // The handler is replaced on every bind, so a reused row reports the option it now shows;
        // with no listener a tap does nothing.
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.selected(mOptions.get(position));
            }

        });
    }

    @Override
    public int getItemCount() {
        return mOptions.size();
    }

}
