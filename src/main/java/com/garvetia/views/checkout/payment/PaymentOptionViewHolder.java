package com.garvetia.views.checkout.payment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvetia.R;
import com.garvetia.data.CreditCard;
import com.garvetia.views.viewModels.PaymentOption;

/**
 * A row of the checkout payment step: a payment form of the place or a saved card, checked when
 * the cart has it.
 */
public class PaymentOptionViewHolder extends RecyclerView.ViewHolder {

    /**
     * Display keys the backend's addCreditCard stores on a card.
     */
    private static final String KEY_CARD_BRAND = "brand";
    private static final String KEY_CARD_LAST_DIGITS = "lastDigits";

    @BindView(R.id.payment_image_view)
    ImageView paymentImageView;
    @BindView(R.id.payment_text_view)
    TextView paymentTextView;
    @BindView(R.id.selected_image_view)
    ImageView selectedImageView;

    PaymentOptionViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    void updateView(PaymentOption option) {
        showOption(paymentImageView, paymentTextView, option);
        selectedImageView.setVisibility(option.selected ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A card shows its brand and last digits; a payment form its icon and name, with the change
     * asked for when there is one.
     */
    public static void showOption(ImageView imageView, TextView textView, PaymentOption option) {
        Context context = textView.getContext();
        CreditCard card = option.creditCard;
        if (card != null) {
            imageView.setImageResource(R.drawable.ic_credit_card_black_24dp);
            textView.setText(context.getString(R.string.text_credit_card_option,
                    card.getString(KEY_CARD_BRAND), card.getString(KEY_CARD_LAST_DIGITS)));
        } else {
            imageView.setImageResource(option.optionImageResource);
            String name = context.getString(option.optionStringResource);
            textView.setText(option.changeFor > 0
                    ? context.getString(R.string.text_payment_change_for, name, option.changeFor)
                    : name);
        }
    }
}
