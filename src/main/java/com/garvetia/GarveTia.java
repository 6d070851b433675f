/*
 * Sets up the app's libraries once per process and keeps one push subscription in step with a user
 * preference. onCreate runs the setup in order: default font, analytics and settings, Fabric with
 * crash reporting and Twitter/Digits login, then Parse. Parse data subclasses are registered
 * before Parse is initialized, and Facebook, session and installation calls follow it. A listener
 * on the default shared preferences subscribes or unsubscribes the cart-update push channel when
 * its preference changes. The class also holds a current-activity reference that other code sets
 * and reads.
 */
package com.garvetia;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.digits.sdk.android.Digits;
import com.garvetia.data.Address;
import com.garvetia.data.Cart;
import com.garvetia.data.CartItem;
import com.garvetia.data.CartItemOption;
import com.garvetia.data.Coupon;
import com.garvetia.data.CreditCard;
import com.garvetia.data.Feedback;
import com.garvetia.data.Label;
import com.garvetia.data.LoyaltyProgram;
import com.garvetia.data.LoyaltyStamp;
import com.garvetia.data.MenuItem;
import com.garvetia.data.MenuItemOptionList;
import com.garvetia.data.OpenRange;
import com.garvetia.data.Place;
import com.garvetia.data.PlaceRecommendation;
import com.garvetia.data.User;
import com.garvetia.data.WaitingListEnter;
import com.garvetia.utils.Settings;
import com.garvetia.utils.analytics.Analytics;
import com.parse.Parse;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseUser;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class GarveTia extends Application {

    /**
     * Also read by updateNotificationSubscription, so it must be assigned before the listener can
     * fire.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, and a
     * lambda held nowhere else could be collected and stop receiving changes.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener;

    /**
     * Null until setCurrentActivity is called; holds whatever activity was set last.
     */
    private Activity mCurrentActivity;


    @Override
    public void onCreate() {
        super.onCreate();

        // Default font face
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // Initialize the Analytics SDK
        Analytics.initialize(this);

        // Initialize settings API
        Settings.initialize(this);

        // Fabric initialization
        TwitterAuthConfig authConfig = new TwitterAuthConfig(
                getString(R.string.twitter_key),
                getString(R.string.twitter_secret)
        );

        // Uses the Twitter keys read from string resources just above.
        Fabric.with(this, new Crashlytics(), new TwitterCore(authConfig), new Digits());


        /**
         * Parse initialization
         */

        ParseObject.registerSubclass(User.class);
        // Registration must come before Parse.initialize so fetched objects are built as these
        // subclasses; User.getCurrentUser casts ParseUser to User and depends on it.
        ParseObject.registerSubclass(Place.class);
        ParseObject.registerSubclass(MenuItem.class);
        ParseObject.registerSubclass(MenuItemOptionList.class);
        ParseObject.registerSubclass(Cart.class);
        ParseObject.registerSubclass(CartItem.class);
        ParseObject.registerSubclass(CartItemOption.class);
        ParseObject.registerSubclass(Feedback.class);
        ParseObject.registerSubclass(CreditCard.class);
        ParseObject.registerSubclass(OpenRange.class);
        ParseObject.registerSubclass(PlaceRecommendation.class);
        ParseObject.registerSubclass(WaitingListEnter.class);
        ParseObject.registerSubclass(Coupon.class);
        ParseObject.registerSubclass(Address.class);
        ParseObject.registerSubclass(Label.class);
        ParseObject.registerSubclass(LoyaltyProgram.class);
        ParseObject.registerSubclass(LoyaltyStamp.class);

        // The local datastore enabled here is what User.fetchCurrentUser uses when it pins the
        // fetched user.
        Parse.initialize(
                new Parse.Configuration.Builder(this)
                        .applicationId(getString(R.string.parse_app_id))
                        .clientKey("")
                        .server(getString(R.string.parse_server_url))
                        .enableLocalDataStore()
                        .build()
        );

        // Depends on Parse being initialized on the line above.
        ParseFacebookUtils.initialize(this);

        ParseUser.enableRevocableSessionInBackground();

        // Queues the save so it still reaches the server when the device starts offline.
        ParseInstallation.getCurrentInstallation().saveEventually();


        /**
         * Update notification subscription
         */

        // Updating the user push subscription when the user changes the notification settings
        mSharedPreferenceChangeListener = (sharedPreferences, key) -> {
            // Changes to any other preference key are ignored.
            if(key.equals(getString(R.string.preference_key_cart_update_notifications))) {
                updateNotificationSubscription(
                        key,
                        getString(R.string.parse_channel_cart_update)
                );
            }
        };

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mSharedPreferences.registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);


        /**
         * Locale information
         */

        // Setting application locale
        Locale.setDefault(new Locale("pt", "BR"));
    }


    private void updateNotificationSubscription(String preferenceKey, String channel) {
        // Defaults to true, so a user who never touched the setting stays subscribed.
        if(mSharedPreferences.getBoolean(preferenceKey, true)) {
            ParsePush.subscribeInBackground(channel);
        } else {
            ParsePush.unsubscribeInBackground(channel);
        }
    }


    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

}
