package com.garvetia.views.profile;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvetia.R;
import com.garvetia.data.CreditCard;
import com.garvetia.data.User;

/**
 * Holds the views of one saved card: a page of the cards screen, or an entry of its strip. The
 * nullable views are on the page only.
 */
public class CreditCardViewHolder {

    @BindView(R.id.credit_card_brand_image_view) ImageView brandImageView;
    @BindView(R.id.credit_card_number_text_view) TextView numberTextView;
    @Nullable @BindView(R.id.credit_card_holder_text_view) TextView holderTextView;
    @Nullable @BindView(R.id.credit_card_expiration_text_view) TextView expirationTextView;
    @Nullable @BindView(R.id.credit_card_default_text_view) TextView defaultTextView;
    @Nullable @BindView(R.id.button_default) View defaultButton;
    @Nullable @BindView(R.id.button_remove_default) View removeDefaultButton;

    private final View mainView;

    public CreditCardViewHolder(View view) {
        mainView = view;
        ButterKnife.bind(this, view);
    }

    /**
     * @param selected whether the card is the chosen entry of the strip
     */
    public void updateView(Context context, CreditCard creditCard, boolean selected) {
        mainView.setSelected(selected);

        // The drawable has one level per brand, in the enum's order.
        CreditCard.Brand brand = creditCard.getBrand();
        brandImageView.setImageLevel(brand.ordinal());
        brandImageView.setContentDescription(brand.name());
        numberTextView.setText(context.getString(R.string.text_credit_card_number, brand.name(), creditCard.getLastDigits()));

        if (holderTextView != null) {
            holderTextView.setText(creditCard.getHolder());
        }
        if (expirationTextView != null) {
            expirationTextView.setText(context.getString(R.string.text_credit_card_expiration, creditCard.getExpiration()));
        }

        // The default is read from the user each time, so a change made on another page shows.
        CreditCard defaultCreditCard = User.getCurrentUser().getDefaultCreditCard();
        boolean isDefault = defaultCreditCard != null && creditCard.getObjectId().equals(defaultCreditCard.getObjectId());
        if (defaultTextView != null) {
            defaultTextView.setVisibility(isDefault ? View.VISIBLE : View.GONE);
        }
        if (defaultButton != null && removeDefaultButton != null) {
            defaultButton.setVisibility(isDefault ? View.GONE : View.VISIBLE);
            removeDefaultButton.setVisibility(isDefault ? View.VISIBLE : View.GONE);
        }
    }
}
