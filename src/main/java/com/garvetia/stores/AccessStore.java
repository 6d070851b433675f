/*
 * Handles phone verification and logout for the current user. verifyPhone opens Digits
 * authentication with the stored number prefixed by "+55" and passes it the shared callback; on
 * success the callback sends the number to setUserPhone, which stores it with a leading "55",
 * marks it verified and saves it in the background. The logout and login-navigation methods get
 * the current activity through the GarveTia application object and cast it to MainLabelActivity,
 * so they need that activity to be one. Logout clears the open cart and the cached Store lists
 * only when the Parse logout succeeds.
 */
package com.garvetia.stores;

import android.app.FragmentManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.digits.sdk.android.AuthCallback;
import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsAuthConfig;
import com.digits.sdk.android.DigitsException;
import com.digits.sdk.android.DigitsSession;
import com.garvetia.GarveTia;
import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.User;
import com.garvetia.views.MainLabelActivity;
import com.garvetia.views.login.LoginFragment;
import com.parse.ParseUser;

import java.util.ArrayList;

public class AccessStore {

    //region Digits Callback
    private AuthCallback mCallback = new AuthCallback() {
        @Override
        public void success(DigitsSession session, String phoneNumber) {
            // Every "+" is removed first, so "+5511987654321" reaches setUserPhone as
            // "5511987654321" and is kept unchanged because it already starts with 55.
            setUserPhone(phoneNumber.replace("+", ""), true);
        }

        @Override
        public void failure(DigitsException error) {
        }
    };
    //endregion

    //region User Phone
    public void setUserPhone(String phone, boolean verified){
        // A null phone or a missing current user does nothing; otherwise the phone must have at
        // least two characters for the prefix check below, and "11987654321" would be stored as
        // "5511987654321".
        if(phone != null) {
            User user = User.getCurrentUser();
            if (user != null) {
                // Stored numbers always carry the country code 55
                if (phone.substring(0, 2).equals("55"))
                    user.setUserPhoneNumber(phone);
                else
                    user.setUserPhoneNumber("55" + phone);
                user.setPhoneVerified(verified);
                // Saving happens in the background, so the method returns before the number is
                // persisted.
                user.saveInBackground();
            }
        }
    }

    private AuthCallback getDigitsCallback(){
        return mCallback;
    }
    //endregion

    //region User
    public void logout(Context context){

        final MainLabelActivity activity = (MainLabelActivity) ((GarveTia) context.getApplicationContext())
                .getCurrentActivity();

        // The loading indicator stays up until the asynchronous logout reports back.
        activity.showLoading();

        ParseUser.logOutInBackground(e -> {
            if (e == null) {
                Cart.resetCurrentCart();
                Store.setOngoingCarts(new ArrayList<>());
                Store.setHistoricCarts(new ArrayList<>());
                Store.setUserStamps(new ArrayList<>());
                Store.setUserAddresses(new ArrayList<>());
                activity.showFabButtonIfNeeded();
                activity.logOut();
            }
            // Runs on both success and failure, so a failed logout still hides the loading
            // indicator but keeps all local data.
            activity.hideLoading();
        });
    }

    public void alertLogout(Context context){
        new AlertDialog.Builder(((GarveTia) context.getApplicationContext()).getCurrentActivity())
                .setTitle(R.string.dialog_logged_out_title)
                .setMessage(R.string.dialog_logged_out_message)
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }

    public void dismissAllAndShowLogIn(Context context){
        final MainLabelActivity mainActivity = (MainLabelActivity) ((GarveTia) context.getApplicationContext())
                .getCurrentActivity();
        // Popping with a null name and the inclusive flag empties the whole back stack, so the
        // login fragment is not stacked on earlier screens.
        mainActivity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mainActivity.navigateTo(new LoginFragment());
    }
    //endregion

    //region Phone
    public void verifyPhoneNumberIfNeeded(){
        User user = User.getCurrentUser();
        // Reads the current user without a null check, so a user must be logged in.
        if(!user.isPhoneVerified())
            verifyPhone();
    }
    public void verifyPhone(){
        User user = User.getCurrentUser();
        String phone = user.getUserPhoneNumber();
        // A missing number, or one of two characters or fewer, pre-fills only "+55" in the Digits
        // screen.
        if(phone != null && phone.length() > 2)
            phone = "+55" + phone;
        else
            phone = "+55";

        DigitsAuthConfig config = new DigitsAuthConfig.Builder()
                .withPhoneNumber(phone)
                .withThemeResId(R.style.Base_Theme_GarveTia)
                .withAuthCallBack(getDigitsCallback())
                .build();

        // The active Digits session is cleared before authenticating, so Digits starts from no
        // active session.
        Digits.getSessionManager().clearActiveSession();

        Digits.authenticate(config);
    }
    //endregion

}
