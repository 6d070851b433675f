/*
 * The constructor binds the review layout's views once and attaches a CartItemsAdapter that starts
 * with an empty list. loadContent can then be called again with each new State: it replaces the
 * adapter's items and rewrites every shown field. The address and payment lines reuse the static
 * helpers of the checkout step rows, so the summary reads the same as the option the user picked.
 */
package com.garvetia.views.cart;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvetia.R;
import com.garvetia.views.checkout.address.AddressOptionViewHolder;
import com.garvetia.views.checkout.payment.PaymentOptionViewHolder;
import com.garvetia.views.coupon.CouponViewHolder;

import java.util.ArrayList;

/**
 * The cart summary of the checkout review, shown in the views of fragment_checkout_review.
 */
public class CartViewImpl implements CartView {

    @BindView(R.id.place_name_text_view)
    TextView placeNameTextView;
    @BindView(R.id.time_text_view)
    TextView timeTextView;
    @BindView(R.id.cart_items_recycler_view)
    RecyclerView cartItemsRecyclerView;
    @BindView(R.id.address_text_view)
    TextView addressTextView;
    @BindView(R.id.payment_image_view)
    ImageView paymentImageView;
    @BindView(R.id.payment_text_view)
    TextView paymentTextView;
    @BindView(R.id.coupon_text_view)
    TextView couponTextView;
    @BindView(R.id.add_coupon_button)
    View addCouponButton;
    @BindView(R.id.remove_coupon_button)
    View removeCouponButton;
    @BindView(R.id.subtotal_text_view)
    TextView subtotalTextView;
    @BindView(R.id.discount_text_view)
    TextView discountTextView;
    @BindView(R.id.delivery_fee_text_view)
    TextView deliveryFeeTextView;
    @BindView(R.id.total_text_view)
    TextView totalTextView;

    private final Context context;
    /**
     * This binds to the same root view, so it writes the coupon views of this layout.
     */
    private final CouponViewHolder couponViewHolder;
    private final CartItemsAdapter adapter;

    public CartViewImpl(View view) {
        ButterKnife.bind(this, view);
        context = view.getContext();
        couponViewHolder = new CouponViewHolder(view);
        // The adapter is attached before any data arrives, and loadContent swaps in the State's
        // items.
        adapter = new CartItemsAdapter(context, new ArrayList<>());
        cartItemsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        cartItemsRecyclerView.setAdapter(adapter);
    }

    @Override
    public void loadContent(State state) {
        placeNameTextView.setText(state.placeName);
        // The two minute values fill text_delivery_time, e.g. 30 and 45.
        timeTextView.setText(context.getString(R.string.text_delivery_time, state.minDeliveryTime, state.maxDeliveryTime));
        adapter.setItems(state.cartItems);
        // The RecyclerView redraws only after this notification. setItems alone changes nothing on
        // screen.
        adapter.notifyDataSetChanged();
        // This shows the pickup text or "street, number - district".
        addressTextView.setText(AddressOptionViewHolder.getAddressText(context, state.addressOption));
        PaymentOptionViewHolder.showOption(paymentImageView, paymentTextView, state.paymentOption);

        // Without a coupon the line invites adding one; with one it can be removed.
        if (state.coupon == null) {
            // emptyCouponMsg is a string resource id, so this setText overload loads the text from
            // resources.
            couponTextView.setText(state.emptyCouponMsg);
        } else {
            couponViewHolder.updateView(context, state.coupon);
        }
        addCouponButton.setVisibility(state.coupon == null ? View.VISIBLE : View.GONE);
        removeCouponButton.setVisibility(state.coupon == null ? View.GONE : View.VISIBLE);

        subtotalTextView.setText(context.getString(R.string.text_price, state.subtotal));
        // The discount is shown as the State gives it. Combining discounts is up to whoever builds
        // the State.
        discountTextView.setText(context.getString(R.string.text_discount_value, state.discount));
        deliveryFeeTextView.setText(context.getString(R.string.text_price, state.deliveryFee));
        totalTextView.setText(context.getString(R.string.text_price, state.total));
    }
}
