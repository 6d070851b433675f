/*
 * The apply button sends the trimmed code to CouponStore.validateCoupon and stays disabled until
 * the callback answers. A null error counts as success: the optional AddCouponListener hears of it
 * and the screen closes. Any other error shows a toast with either the invalid-coupon text or the
 * ExceptionHandler message. Without a listener, success only closes the screen.
 */
package com.garvetia.views.coupon;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.garvetia.R;
import com.garvetia.stores.CouponStore;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.views.common.BaseFragment;
import com.parse.ParseException;

/**
 * Takes a coupon code, has the backend check it for the cart's place and puts the coupon on the
 * current cart.
 */
public class CouponFragment extends BaseFragment {

    /**
     * Told after the backend accepts a code, just before this screen closes.
     */
    public interface AddCouponListener {
        void onCouponAdded();
    }

    @BindView(R.id.coupon_code_edit_text)
    EditText couponCodeEditText;
    @BindView(R.id.apply_coupon_button)
    Button applyCouponButton;

    private final CouponStore couponStore = new CouponStore();
    private AddCouponListener addCouponListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon, container, false);
    }

    @OnClick(R.id.apply_coupon_button)
    void applyCoupon() {
        // Disabling first stops a second tap from sending another check while one is pending.
        applyCouponButton.setEnabled(false);
        couponStore.validateCoupon(couponCodeEditText.getText().toString().trim(), e -> {
            // The answer can arrive after the screen has gone, and getString, the toast's context
            // and dismiss all need an attached fragment, so a late answer is dropped.
            if (!isAdded()) {
                return;
            }
            applyCouponButton.setEnabled(true);
            if (e == null) {
                if (addCouponListener != null) {
                    addCouponListener.onCouponAdded();
                }
                // The listener runs before dismiss, while the fragment is still attached.
                dismiss();
            } else {
                // The backend answers OBJECT_NOT_FOUND for a code that is unknown, expired or of
                // another place.
                boolean invalid = e instanceof ParseException && ((ParseException) e).getCode() == ParseException.OBJECT_NOT_FOUND;
                Toast.makeText(getContext(), invalid ? getString(R.string.toast_invalid_coupon)
                        : new ExceptionHandler().getMessageForException(e), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setAddCouponListener(AddCouponListener addCouponListener) {
        this.addCouponListener = addCouponListener;
    }
}
