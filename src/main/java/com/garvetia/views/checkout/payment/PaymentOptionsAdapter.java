/*
 * Turns a list of PaymentOption view models into rows and reports row taps to one
 * PaymentOptionListener. The fragment owns the list: it calls setOptions and then
 * notifyDataSetChanged, and each row is drawn by PaymentOptionViewHolder.updateView.
 */
package com.garvetia.views.checkout.payment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvetia.R;
import com.garvetia.views.viewModels.PaymentOption;

import java.util.ArrayList;
import java.util.List;

public class PaymentOptionsAdapter extends RecyclerView.Adapter<PaymentOptionViewHolder> {
	private PaymentOptionListener paymentOptionListener;

	private final Context context;
	private List<PaymentOption> options;

	public PaymentOptionsAdapter(Context context) {
		this.context = context;
		// Starts with an empty list, so getItemCount is 0 until setOptions is called.
		this.options = new ArrayList<>();
	}

	@Override
	public PaymentOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View itemView = inflater.inflate(R.layout.list_item_payment_option, parent, false);
		return new PaymentOptionViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(PaymentOptionViewHolder holder, int position) {
		holder.updateView(options.get(position));
		// Taps are ignored while no listener is set; the fragment sets one to the presenter's
		// didSelectPaymentOption.
		holder.itemView.setOnClickListener(v -> {
			if (paymentOptionListener != null) {
				paymentOptionListener.selected(options.get(position));
			}
		});
	}

	public void setOptions(List<PaymentOption> options) {
		// Stores the caller's list as given, so the caller must notify the adapter of changes.
		this.options = options;
	}

	@Override
	public int getItemCount() {
		return options.size();
	}

	public void setPaymentOptionListener(PaymentOptionListener paymentOptionListener) {
		this.paymentOptionListener = paymentOptionListener;
	}

	public interface PaymentOptionListener {
		void selected(PaymentOption option);
	}

}
