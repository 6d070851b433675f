/*
 * Lets the user set a menu item's quantity, option selections and comment, then adds the result to
 * the current cart or replaces an existing cart item. Two factories choose the mode. A menu item
 * id in the arguments loads the item from Parse in the background and builds a new CartItem with
 * quantity 1. An existing CartItem is edited through a copy, with the update flag set. The
 * quantity buttons and the comment field change mCartItem, whose total-change listener redraws the
 * view holder. The subtotal button checks each option list's minimum, then adds or replaces the
 * item, dismisses and notifies the optional listener.
 */
package com.garvetia.views.cart;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.CartItem;
import com.garvetia.data.CartItemOption;
import com.garvetia.data.MenuItem;
import com.garvetia.data.MenuItemOptionList;
import com.garvetia.data.User;
import com.garvetia.utils.ParseObjectUtils;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.views.common.BaseFragment;
import com.parse.ParseQuery;

import java.util.ArrayList;

public class AddToCartFragment extends BaseFragment {

    public interface AddToCartListener {
        void onFinishAdding();
    }

    private static final String MENU_ITEM_ID_KEY = "menuItemId";
    private static final String UPDATE_ITEM_KEY = "updateItems";

    private MenuItem mMenuItem;
    private CartItem mCartItem;
    /**
     * The cart item being edited in update mode, kept so that subtotal can swap it for mCartItem
     * in the cart.
     */
    private CartItem mOldCartItem;
    /**
     * True only when the fragment was created for an update; onCreateView reads it to set up the
     * view holder, and subtotal reads it to choose replace over add.
     */
    private boolean mIsUpdate = false;

    private CartItemViewHolder mCartItemViewHolder;
    private AddToCartListener mAddToCartListener;

    public static AddToCartFragment getInstance(MenuItem menuItem) {
        Bundle args = new Bundle();
        args.putString(MENU_ITEM_ID_KEY, menuItem.getObjectId());
        AddToCartFragment fragment = new AddToCartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static AddToCartFragment getInstance(CartItem cartItem, AddToCartListener listener) {
        Bundle args = new Bundle();
        args.putBoolean(UPDATE_ITEM_KEY, true);
        AddToCartFragment fragment = new AddToCartFragment();
        fragment.setArguments(args);
        // The cart item goes into a field, not the arguments Bundle, which holds only the update
        // flag; onCreate reaches this field through fetchCartItem.
        fragment.mOldCartItem = cartItem;
        fragment.setOnAddToCartListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context context = getActivity();
        final Bundle arguments = getArguments();

        if (arguments != null) {
            if (arguments.containsKey(MENU_ITEM_ID_KEY)) {
                // The id key is checked first, so arguments holding both keys take the new-item
                // path.
                fetchMenuItem(context, arguments);
            } else if (arguments.containsKey(UPDATE_ITEM_KEY)) {
                // The view holder does not exist yet at this point, so the updateCartItemView
                // calls inside do nothing; onCreateView draws the item later.
                fetchCartItem(context);
                mIsUpdate = arguments.getBoolean(UPDATE_ITEM_KEY, false);
            } else {
                showUnexpectedError(context);
            }
        } else {
            showUnexpectedError(context);
        }
    }

    public void setOnAddToCartListener(AddToCartListener handler) {
        mAddToCartListener = handler;
    }

    public void fetchCartItem(Context context) {
        if (mOldCartItem != null) {
            mMenuItem = mOldCartItem.getMenuItem();
            // Edits go to the object returned by copyParseObject rather than to mOldCartItem,
            // which subtotal later passes to replaceCartItem as the item to swap out.
            mCartItem = ParseObjectUtils.copyParseObject(mOldCartItem);
            mCartItem.setOnTotalChangeListener(new CartItem.OnTotalChangeListener() {
                @Override
                public void onTotalChange() {
                    updateCartItemView(context);
                }
            });
            updateCartItemView(context);
        } else {
            showUnexpectedError(context);
            dismiss();
        }
    }

    public void fetchMenuItem(final Context context, Bundle arguments) {

        // Download Menu Item.
        ParseQuery<MenuItem> query = ParseQuery.getQuery("MenuItem");
        query.include("optionLists");
        // The callback runs asynchronously. mCartItem stays null until it returns, so comment,
        // the quantity buttons and updateCartItemView check for null.
        query.getInBackground(arguments.getString(MENU_ITEM_ID_KEY), (menuItem, e) -> {
            if (e == null) {
                mMenuItem = menuItem;
                mCartItem = new CartItem();
                mCartItem.setMenuItem(menuItem);
                mCartItem.setQuantity(1);
                mCartItem.setOnTotalChangeListener(new CartItem.OnTotalChangeListener() {
                    @Override
                    public void onTotalChange() {
                        updateCartItemView(context);
                    }
                });

                updateCartItemView(context);
            } else {
                // Any failure, such as an unknown id, only shows a toast and leaves mCartItem
                // null, so the quantity buttons and the comment field do nothing.
                showUnexpectedError(context);
            }
        });
    }

    public void showUnexpectedError(Context context) {
        Toast.makeText(context, R.string.toast_unexpected_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_add_to_cart, container, false);
        ButterKnife.bind(this, rootView);

        mCartItemViewHolder = new CartItemViewHolder(rootView, mIsUpdate);

        // The comment field's id comes from a different R class than the layout's other ids. Each
        // edit copies the whole text into the cart item, and comment() drops edits made before the
        // item exists.
        EditText editText = (EditText) rootView.findViewById(com.garvetia.vitoria.yahoo.R.id.comment_edit_text);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                comment(editable.toString());
            }
        });

        final Context context = getActivity();
        // Draws the item here if it arrived before the view was created; otherwise the fetch
        // callback draws it once both exist.
        updateCartItemView(context);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.getInstance().trackScreen("Item Option");
    }

    @OnClick(R.id.button_subtract)
    void subtract() {
        // Before the menu item has arrived there is no quantity to change.
        if (mCartItem == null) {
            return;
        }
        int quantity = mCartItem.getQuantity();
        // Stops at zero. From quantity 1 a press gives 0, and later presses change nothing and log
        // nothing.
        if (quantity > 0) {
            mCartItem.setQuantity(quantity - 1);
            Analytics.getInstance().trackItemOptionMinusOne(mCartItem.getQuantity());
        }
    }

    @OnClick(R.id.button_add)
    void add() {
        if (mCartItem == null) {
            return;
        }
        mCartItem.setQuantity(mCartItem.getQuantity() + 1);
        Analytics.getInstance().trackItemOptionPlusOne(mCartItem.getQuantity());
    }

    @OnClick(com.garvetia.vitoria.yahoo.R.id.button_add_to_cart_subtotal)
    void subtotal() {
        // Only a completed check adds or replaces the item; on failure the screen stays open,
        // scrolled to the option that falls short.
        boolean completed = checkMinMenuItemOptionListsSelections();
        if (completed) {
            if (!mIsUpdate) {
                addToCart();
            } else {
                Cart cart = Cart.getCurrentCart();
                cart.replaceCartItem(mOldCartItem, mCartItem);
                finishAddingItem();
            }
        }
        // Logs 1 or 0 whether or not anything was added yet, so a press that only opens the
        // different-place dialog still counts as 1.
        Analytics.getInstance().trackItemOptionAddItem(completed ? 1 : 0);
    }

    private void comment(String comment) {
        if (mCartItem != null) {
            mCartItem.setComment(comment);
        }
    }

    /**
     * Returns false at the first option whose list minimum is not met, after a toast and a scroll
     * to it. Quantity lists sum their quantities: values 1 and 2 give 3, which fails a minimum of
     * 4. Other lists count selections, and a minimum of 0 skips the check, while one selection
     * fails a minimum of 2.
     */
    private boolean checkMinMenuItemOptionListsSelections() {

        for (CartItemOption cartItemOption : mCartItem.getOptions()) {
            MenuItemOptionList menuItemOptionList = cartItemOption.getMenuItemOptionList();
            if (menuItemOptionList.isQuantityEnabled()) {
                int quantities = 0;
                for (Number number : cartItemOption.getQuantities()) {
                    quantities += number.intValue();
                }
                if (quantities < menuItemOptionList.getMin()) {
                    scrollToCartItemOption(cartItemOption); return false;
                }
            } else {
                if (menuItemOptionList.getMin() != 0) {
                    if (cartItemOption.getSelections().size() < menuItemOptionList.getMin()) {
                        scrollToCartItemOption(cartItemOption); return false;
                    }
                }
            }
        }
        return true;
    }

    private void scrollToCartItemOption(CartItemOption cartItemOption) {
        Toast.makeText(getActivity(), R.string.toast_less_than_min_selected, Toast.LENGTH_LONG)
                .show();
        mCartItemViewHolder.scrollTo(cartItemOption);
    }

    private void addToCart() {
        // A favorite cart is never added to: it is reset first, and the place comparison below
        // runs on the cart that Cart.getCurrentCart returns afterwards.
        if (Cart.getCurrentCart().isFavorite()) {
            Cart.resetCurrentCart();
        }
        Cart cart = Cart.getCurrentCart();
        // A cart holds items from one place, told by its id. Adding from another place asks to
        // empty the cart first. Answering no leaves both the cart and the fragment unchanged.
        if (cart.getPlace() != null && !cart.getPlace().getObjectId().equals(mMenuItem.getPlace().getObjectId())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_different_cart_place_title);
            builder.setMessage(R.string.dialog_different_cart_place_message);
            builder.setNegativeButton(R.string.button_no, null);
            builder.setPositiveButton(R.string.button_yes, (dialog, which) -> {
                Cart.resetCurrentCart();
                actuallyAddToCart();
            });
            builder.create().show();
        } else {
            actuallyAddToCart();
        }
    }

    private void actuallyAddToCart() {
        // Checked before adding, so cart creation is logged only when this item is the first one.
        if (!Cart.cartHasItems()) {
            Analytics.getInstance().trackUserCreateCart(User.getCurrentUser());
        }
        Cart cart = Cart.getCurrentCart();
        // The place set on each add is what later adds from other places are compared against.
        cart.setPlace(mMenuItem.getPlace());
        ArrayList<CartItem> cartItems = cart.getCartItems();
        cartItems.add(mCartItem);
        // The list is written back with setCartItems after adding, rather than relying on the
        // change made to the list that getCartItems returned.
        cart.setCartItems(cartItems);
        finishAddingItem();
    }

    public void finishAddingItem() {
        dismiss();
        if (mAddToCartListener != null) {
            mAddToCartListener.onFinishAdding();
        }
    }

    private void updateCartItemView(Context context) {
        // Called from the fetch callbacks, onCreateView and each total change; drawing needs both
        // the view holder and the item, whichever arrives last.
        if (mCartItemViewHolder != null && mCartItem != null) {
            mCartItemViewHolder.updateView(context, mCartItem);
        }
    }

}
