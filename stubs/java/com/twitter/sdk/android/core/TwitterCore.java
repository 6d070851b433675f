package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the TwitterCore kit (not served by any registry); the app only starts it for Digits.
 */
public class TwitterCore extends Kit {

    private final TwitterAuthConfig authConfig;

    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }
}
