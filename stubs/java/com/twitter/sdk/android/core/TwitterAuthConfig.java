package com.twitter.sdk.android.core;

/**
 * Stand-in for TwitterCore's TwitterAuthConfig (not served by any registry): the consumer key and
 * secret of the app.
 */
public class TwitterAuthConfig {

    private final String consumerKey;
    private final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
