/*
 * Drives one menu option row: a name label with an optional price, and a quantity with minus and
 * plus buttons. configure sets the name and shows the starting count. Each button reads the count
 * back from the quantity text and asks CanUpdateQuantityListener whether count minus or plus one
 * is allowed. If it is, the holder reports the new count to QuantityUpdateListener and displays
 * it. The displayed text is the only place the count is kept, so configure must run before any
 * click. A QuantityUpdateListener must be set whenever the check can approve a change.
 */
package com.garvetia.views.cart;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvetia.vitoria.yahoo.R;

import java.text.NumberFormat;

public class MenuItemOptionQuantityViewHolder {

    @BindView(com.garvetia.R.id.menuItemOptionNameTextView)
    TextView menuItemOptionNameTextView;

    @BindView(com.garvetia.R.id.subtractButton)
    Button subtractButton;

    @BindView(com.garvetia.R.id.quantityTextView)
    TextView quantityTextView;

    @BindView(R.id.addButton)
    Button addButton;

    View view;

    private QuantityUpdateListener quantityUpdateListener;
    private CanUpdateQuantityListener canUpdateQuantityListener;
    /**
     * Set by configure and passed to both listeners so the caller can tell which option changed.
     */
    private String name;

    //region Constructor

    MenuItemOptionQuantityViewHolder(View _view) {
        view = _view;
        ButterKnife.bind(this, view);

        subtractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canUpdateQuantityListener != null) {
                    // The count comes from the text view, not from a field. If it shows "2", minus
                    // asks canUpdate(name, 1); on true it reports 1 and displays "1". Without a
                    // check listener the button does nothing.
                    Integer currentQuantity = Integer.valueOf(quantityTextView.getText().toString());
                    boolean canUpdate = canUpdateQuantityListener.canUpdate(name, currentQuantity - 1 );
                    if (canUpdate) {
                        currentQuantity--;
                        quantityUpdateListener.onUpdate(name, currentQuantity);
                        updateQuantityText(currentQuantity);
                    }
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canUpdateQuantityListener != null) {
                    // Mirrors the minus button: with "2" shown it asks canUpdate(name, 3), then
                    // reports 3 and displays "3" if allowed.
                    Integer currentQuantity = Integer.valueOf(quantityTextView.getText().toString());
                    boolean canUpdate = canUpdateQuantityListener.canUpdate(name, currentQuantity + 1 );
                    if (canUpdate) {
                        currentQuantity++;
                        quantityUpdateListener.onUpdate(name, currentQuantity);
                        updateQuantityText(currentQuantity);
                    }
                }
            }
        });
    }

    //endregion

    //region Public

    public void configure(final String optionName, Number price, Number quantity) {
        name = optionName;
        // A null price counts as 0, which leaves the label as the bare name.
        float realPrice = price != null ? price.floatValue() : 0;
        menuItemOptionNameTextView.setText(getNameWithPrice(optionName, realPrice));
        // A null quantity shows 0, and fractions are truncated, so 2.7 shows as 2.
        int intQuantity = quantity != null ? quantity.intValue() : 0;
        updateQuantityText(intQuantity);
    }

    //endregion

    //region Private

    private void updateQuantityText(int quantity) {
        quantityTextView.setText(String.valueOf(quantity));
    }

    //endregion

    //region Listeners

    void setQuantityUpdateListener(QuantityUpdateListener _quantityUpdateListener) {
        quantityUpdateListener = _quantityUpdateListener;
    }

    void setCanUpdateQuantityListener(CanUpdateQuantityListener _listener) {
        canUpdateQuantityListener = _listener;
    }

    interface QuantityUpdateListener {
        void onUpdate(String name, int quantity);
    }

    interface CanUpdateQuantityListener {
        boolean canUpdate(String name, int quantity);
    }

    //endregion

    private SpannableStringBuilder getNameWithPrice(String name, float price) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(name);

        // A zero price adds no suffix.
        if (price != 0) {
            spannableString.append(" +").append(NumberFormat.getCurrencyInstance().format(price));
            // The suffix length is found by formatting the price again, and the spans start that
            // many characters before the end. With name "Cheese" (6 chars) and suffix " +$1.50" (7
            // chars), both spans cover characters 6 to 13, making the suffix red and 80% size. The
            // currency format follows the default locale.
            int priceSize = (" +" + NumberFormat.getCurrencyInstance().format(price)).length();
            int initialPosition = spannableString.length() - priceSize;
            ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(255, 0, 0));
            spannableString.setSpan(fcs, initialPosition, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            RelativeSizeSpan rss = new RelativeSizeSpan(0.8f);
            spannableString.setSpan(rss, initialPosition, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return spannableString;
    }

}
