/*
 * Shows a rating prompt for a cart's place. The user picks stars, the description and comment hint
 * change with the whole-star value, and Save hands the rating and comment to a
 * DidRateCartListener. ButterKnife wires the info button click, which is passed on to a listener
 * set from outside; the other views are looked up by hand. updateView resets all input, so a
 * reused holder starts blank.
 */
package com.garvetia.views.cart;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.R;
import com.garvetia.data.Cart;

public class CartListItemRatingViewHolder extends CartListItemViewHolderContract {

    private final TextView placeNameTextView;
    private final TextView rateDescriptionTextView;
    private final RatingBar ratingBar;
    private final EditText commentEditText;
    private final Button saveButton;

    private DidRateCartListener mListener;
    private View.OnClickListener moreInfoListener;

    public CartListItemRatingViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        placeNameTextView = (TextView) itemView.findViewById(R.id.place_name_text_view);
        rateDescriptionTextView = (TextView) itemView.findViewById(R.id.rate_description_text_view);
        ratingBar = (RatingBar) itemView.findViewById(R.id.cart_rating_view);
        commentEditText = (EditText) itemView.findViewById(com.garvetia.vitoria.yahoo.R.id.comment_edit_text);
        saveButton = (Button) itemView.findViewById(R.id.button_save);

        // Zero stars or no listener makes Save do nothing; the comment is sent as text even when
        // it is empty.
        saveButton.setOnClickListener(v -> {
            if (ratingBar.getRating() != 0.0f && mListener != null) {
                mListener.didRate(ratingBar.getRating(), String.valueOf(commentEditText.getText()));
            }
        });
    }

    @Override
    public void updateView(Cart cart) {
        placeNameTextView.setText(cart.getPlace().getName());
        // Reset for reuse: Save stays off until the user touches the stars.
        this.saveButton.setEnabled(false);
        this.commentEditText.setText("");
        this.rateDescriptionTextView.setText(R.string.text_rate_your_cart);
        this.ratingBar.setRating(0.0f);
        // Changes made in code, such as the reset to 0 just above, are ignored through the
        // fromUser check.
        this.ratingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            if (fromUser) {
                saveButton.setEnabled(true);
                int newDescription = R.string.text_rate_your_cart;
                int newHint = R.string.hint_rating_cart_comment;
                // The cast drops the fraction, so 3.5 stars picks the OK texts. Anything below 1,
                // such as 0.5, matches no case and keeps the default description and hint.
                switch ((int) rating) {
                    case 5:
                        newDescription = R.string.text_rate_excellent;
                        newHint = R.string.hint_rate_what_was_good;
                        break;
                    case 4:
                        newDescription = R.string.text_rate_good;
                        newHint = R.string.hint_rate_what_could_be_better;
                        break;
                    case 3:
                        newDescription = R.string.text_rate_ok;
                        newHint = R.string.hint_rate_what_was_wrong;
                        break;
                    case 2:
                        newDescription = R.string.text_rate_bad;
                        newHint = R.string.hint_rate_what_was_wrong;
                        break;
                    case 1:
                        newDescription = R.string.text_rate_terrible;
                        newHint = R.string.hint_rate_what_was_wrong;
                        break;
                }
                rateDescriptionTextView.setText(newDescription);
                commentEditText.setHint(newHint);
            }
        });
    }

    @OnClick(R.id.info_button_view)
    void infoButton(View v) {
        // Taps do nothing until a more-info listener is set.
        if (moreInfoListener != null) moreInfoListener.onClick(v);
    }

    @Override
    public void setMoreInfoListener(View.OnClickListener listener) {
        moreInfoListener = listener;
    }

    public void setListener(DidRateCartListener listener) {
        mListener = listener;
    }

    public interface DidRateCartListener {
        void didRate(float rating, String comment);
    }
}
