/*
 * Validates a coupon code for the open cart through the Parse cloud function "validateCoupon",
 * sending the cart's place id and the code. A returned Coupon is attached to the cart and the
 * callback gets null; Parse errors are passed through unchanged, and an empty cart, a missing
 * place or any non-Coupon result reports a predefined exception.
 */
package com.garvetia.stores;

import com.garvetia.data.Cart;
import com.garvetia.data.Coupon;
import com.garvetia.utils.OnRequestFinish;
import com.garvetia.utils.exceptions.Exceptions;
import com.parse.ParseCloud;

import java.util.HashMap;
import java.util.Map;

public class CouponStore {

    //region Coupon
    public void validateCoupon(String couponCode, OnRequestFinish callback){
        // Checked before reading the current cart, so a coupon is never validated without items.
        if (!Cart.cartHasItems()){
            callback.onFinish(Exceptions.Shopping.NO_OPEN_CART);
            return;
        }

        final Cart cart = Cart.getCurrentCart();

        if(cart.getPlace() == null) {
            callback.onFinish(Exceptions.SOMETHING_IS_WRONG);
            return;
        }

        String placeId = cart.getPlace().getObjectId();

        Map<String,String> params = new HashMap<>();
        params.put("placeId", placeId);
        params.put("couponCode", couponCode);

        // The callback runs asynchronously; the cart captured above is the one that gets the
        // coupon.
        ParseCloud.callFunctionInBackground("validateCoupon", params, (o, e) -> {
            if(e != null) {
                callback.onFinish(e);
            }
            else if(o instanceof Coupon) {
                final Coupon coupon = (Coupon) o;

                cart.setCoupon(coupon);
                callback.onFinish(null);
                return;
            }
            else {
                callback.onFinish(Exceptions.SOMETHING_IS_WRONG);
                return;
            }
        });
    }

    /**
     * Does nothing when the cart has no items.
     */
    public void removeCouponFromOpenCart(){
        if (Cart.cartHasItems())
            Cart.getCurrentCart().setCoupon(null);
    }
   //endregion

}
