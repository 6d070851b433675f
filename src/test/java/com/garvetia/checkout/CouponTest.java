/*
 * Signs up a user with a phone, opens checkout and swipes straight to the review, then uses the
 * coupon screen it opens. A code the backend refuses is tried first, then one it accepts. The
 * review's coupon, discount and total texts are checked before and after the coupon is removed.
 */
package com.garvetia.checkout;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvetia.R;
import com.garvetia.views.coupon.CouponFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/**
 * A coupon code is checked by the backend; an expired one is refused, a valid one shows on
 * the review with its discount and can be removed.
 */
public class CouponTest extends ReviewTestCase {

    @Test
    public void expiredCodeIsRefusedAndValidCodeGivesItsDiscount() throws Exception {
        signUp(true);
        openCheckout();
        View review = swipeToReview().getView();
        review.findViewById(R.id.add_coupon_button).performClick();
        View coupon = page(CouponFragment.class).getView();

        ((EditText) coupon.findViewById(R.id.coupon_code_edit_text)).setText("VERAO20");
        coupon.findViewById(R.id.apply_coupon_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Cupom inválido ou vencido para este restaurante.", ShadowToast.getTextOfLatestToast());

        ((EditText) coupon.findViewById(R.id.coupon_code_edit_text)).setText("bemvindo10");
        coupon.findViewById(R.id.apply_coupon_button).performClick();
        TextView couponText = (TextView) review.findViewById(R.id.coupon_text_view);
        // The cart holds R$ 29,00, so 10% takes off R$ 2,90 and leaves a total of R$ 26,10. No
        // delivery fee is added on this path, as the R$ 29,00 total after removal shows.
        waitFor(() -> couponText.getText().toString().equals("Cupom: 10% de desconto"));
        assertEquals("- R$ 2,90", ((TextView) review.findViewById(R.id.discount_text_view)).getText().toString());
        assertEquals("R$ 26,10", ((TextView) review.findViewById(R.id.total_text_view)).getText().toString());

        // Removal takes effect at once, so the texts are read without waiting.
        review.findViewById(R.id.remove_coupon_button).performClick();
        assertEquals("Adicionar cupom de desconto", couponText.getText().toString());
        assertEquals("R$ 29,00", ((TextView) review.findViewById(R.id.total_text_view)).getText().toString());
    }
}
