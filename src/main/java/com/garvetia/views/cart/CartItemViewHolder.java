/*
 * Binds one cart item's menu item, quantity, comment, option lists and subtotal into the views of
 * a row or detail layout, and fills each view only if the layout has it. The constructor looks up
 * every view once. updateView then reads the CartItem directly, and through a CartItemPresenter
 * for the comment and the free and paid option text. It also inflates one option-list child per
 * CartItemOption and records each option's name container in a map. scrollTo reads that map, so it
 * needs updateView to have run first.
 */
package com.garvetia.views.cart;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.borjabravo.readmoretextview.ReadMoreTextView;
import com.garvetia.R;
import com.garvetia.data.CartItem;
import com.garvetia.data.CartItemOption;
import com.garvetia.data.MenuItem;
import com.garvetia.presenters.CartItemPresenter;
import com.parse.ParseFile;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class CartItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Keyed by option and holding that option list's name container view; written in updateView
     * and read in scrollTo.
     */
    private Map<CartItemOption, View> cartItemOptionViewMap = new HashMap<>();

    private final ImageView pictureView;
    private final TextView nameView;
    private final ReadMoreTextView descriptionView;
    private final Button subtractButton;
    private final Button addButton;
    private final TextView prettyQuantityView;
    private final TextView quantityView;
    private final EditText commentEditView;
    private final TextView commentTextView;
    private final LinearLayout optionsListContainer;
    private final TextView subtotalView;
    private final Button addToCartSubtotalView;
    private final TextView freeSelectionsView;
    private final TextView paidSelectionsView;
    private final ScrollView menuItemScrollView;
    /**
     * Chooses between the update-item and add-to-cart labels on the subtotal button.
     */
    private final boolean isUpdateItem;

    /**
     * Used by the list adapter, so rows built here always get the add-to-cart label.
     */
    CartItemViewHolder(final View itemView) {
        this(itemView, false);
    }

    public CartItemViewHolder(final View itemView, boolean isUpdateItem) {
        super(itemView);
        pictureView = (ImageView) itemView.findViewById(R.id.picture_parse_image_view);
        nameView = (TextView) itemView.findViewById(R.id.name_text_view);
        descriptionView = (ReadMoreTextView) itemView.findViewById(R.id.description_text_view);
        subtractButton = (Button) itemView.findViewById(R.id.button_subtract);
        addButton = (Button) itemView.findViewById(R.id.button_add);
        prettyQuantityView = (TextView) itemView.findViewById(R.id.pretty_quantity_text_view);
        quantityView = (TextView) itemView.findViewById(R.id.quantity_text_view);
        commentEditView = (EditText) itemView.findViewById(com.garvetia.vitoria.yahoo.R.id.comment_edit_text);
        commentTextView = (TextView) itemView.findViewById(R.id.comment_item_text_view);
        optionsListContainer = (LinearLayout) itemView.findViewById(R.id.list_view_option_lists);
        subtotalView = (TextView) itemView.findViewById(R.id.subtotal_text_view);
        addToCartSubtotalView = (Button) itemView.findViewById(com.garvetia.vitoria.yahoo.R.id.button_add_to_cart_subtotal);
        freeSelectionsView = (TextView) itemView.findViewById(R.id.free_options_text_view);
        paidSelectionsView = (TextView) itemView.findViewById(R.id.paid_options_text_view);
        menuItemScrollView = (ScrollView) itemView.findViewById(R.id.menu_item_scroll_view);
        this.isUpdateItem = isUpdateItem;
        // Stays disabled until updateView enables it, so an item whose menu item is null never
        // gets a usable button.
        if (addToCartSubtotalView != null) {
            addToCartSubtotalView.setEnabled(false);
        }
    }

    public void updateView(Context context, final CartItem cartItem) {
        CartItemPresenter presenter = new CartItemPresenter(context, cartItem);
        MenuItem menuItem = cartItem.getMenuItem();
        // Without a menu item nothing is bound, and the views keep whatever content they had.
        if (menuItem == null) {
            return;
        }
        if (pictureView != null) {
            ParseFile picture = menuItem.getPicture();
            // Falls back to the thumbnail; when both are null, the placeholder drawable itself is
            // loaded.
            if (picture == null) {
                picture = menuItem.getPictureThumbnail();
            }
            if (picture != null) {
                Picasso.with(context)
                        .load(picture.getUrl())
                        .placeholder(R.drawable.ph_menu_item_thumbnail)
                        .into(pictureView);
            } else {
                Picasso.with(context)
                        .load(R.drawable.ph_menu_item_thumbnail)
                        .into(pictureView);
            }
        }
        if (nameView != null) {
            nameView.setText(menuItem.getName());
        }
        if (descriptionView != null) {
            descriptionView.setText(menuItem.getDescription());
            // Descriptions longer than 80 characters are cut to the library's read-more form.
            descriptionView.setTrimLength(80);
        }
        if (subtractButton != null) {
            // A quantity of 1 disables the minus button, so it cannot take the count below 1.
            subtractButton.setEnabled(cartItem.getQuantity() > 1);
        }
        if (addButton != null) {
            addButton.setEnabled(true);
        }
        if (prettyQuantityView != null) {
            prettyQuantityView.setText(context.getString(R.string.text_quantity_x, cartItem.getQuantity()));
        }
        if (quantityView != null) {
            quantityView.setText(String.valueOf(cartItem.getQuantity()));
        }
        if (commentEditView != null) {
            commentEditView.setText(cartItem.getComment());
        }
        // Option lists are built only while the container is empty, so binding the same holder
        // again does not add them twice.
        if (optionsListContainer != null && optionsListContainer.getChildCount() == 0) {
            // Option lists are inflated here, on the main thread, and attached on the main looper
            LayoutInflater inflater = LayoutInflater.from(context);
            for (CartItemOption cartItemOption : cartItem.getOptions()) {
                View listView = inflater.inflate(R.layout.list_item_view_menu_item_option_list, optionsListContainer, false);

                Handler mainThread = new Handler(context.getMainLooper());
                mainThread.post(() -> optionsListContainer.addView(listView));

                // Each option gets its own holder, bound at once, whenever the posted addView
                // actually runs.
                CartItemOptionListViewHolder optionListHolder = new CartItemOptionListViewHolder(listView);
                optionListHolder.updateView(context, cartItemOption);

                // Fills the map that scrollTo reads, before updateView returns.
                cartItemOptionViewMap.put(cartItemOption, optionListHolder.getNameContainerView());
            }
        }
        if (subtotalView != null) {
            // Shows the raw subtotal; the button below clamps it at zero.
            subtotalView.setText(NumberFormat.getCurrencyInstance().format(cartItem.getSubtotal()));
        }
        if (addToCartSubtotalView != null) {
            addToCartSubtotalView.setEnabled(true);
            // Negative subtotals read as zero here: a subtotal of -2.5 shows the
            // currency-formatted 0, while subtotalView still shows -2.5.
            addToCartSubtotalView.setText(context.getString(isUpdateItem ? R.string.text_update_item_in_cart_total : R.string.text_add_to_cart_total, NumberFormat.getCurrencyInstance().format(Math.max(0, cartItem.getSubtotal()))));
        }
        if (commentTextView != null) {
            // A null comment from the presenter hides the view instead of showing empty text.
            if (presenter.getComment() != null) {
                commentTextView.setVisibility(View.VISIBLE);
                commentTextView.setText(presenter.getComment(), TextView.BufferType.SPANNABLE);
            } else {
                commentTextView.setVisibility(View.GONE);
            }
        }
        if (freeSelectionsView != null) {
            // Empty option text hides the view rather than leaving a blank line; the paid options
            // below follow the same rule.
            if (presenter.getFreeOptions().length() > 0) {
                freeSelectionsView.setVisibility(View.VISIBLE);
                freeSelectionsView.setText(presenter.getFreeOptions(), TextView.BufferType.SPANNABLE);
            } else {
                freeSelectionsView.setVisibility(View.GONE);
            }
        }

        if (paidSelectionsView != null) {
            if (presenter.getPaidOptions().length() > 0) {
                paidSelectionsView.setVisibility(View.VISIBLE);
                paidSelectionsView.setText(presenter.getPaidOptions(), TextView.BufferType.SPANNABLE);
            } else {
                paidSelectionsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Scrolls the menu item scroll view so the given option's name container reaches the scroll
     * view's top edge.
     */
    public void scrollTo(CartItemOption cartItemOption) {
        View view = cartItemOptionViewMap.get(cartItemOption);

        int[] viewLocation = new int[]{0, 0};
        int[] scrollViewLocation = new int[]{0, 0};

        view.getLocationOnScreen(viewLocation);
        menuItemScrollView.getLocationOnScreen(scrollViewLocation);

        // Difference of on-screen tops: an option at y 900 inside a scroll view at y 200 gives dy
        // 700, a scroll down by 700 pixels.
        int dy = viewLocation[1] - scrollViewLocation[1];

        menuItemScrollView.smoothScrollBy(0, dy);
    }
}
