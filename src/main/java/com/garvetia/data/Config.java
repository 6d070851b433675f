package com.garvetia.data;

import com.parse.ParseConfig;

/**
 * Typed access to the backend's Parse Config values. Not a ParseObject: it reads the config last
 * fetched by the app.
 */
public class Config {

    public static final String KEY_VERIFY_USER_PHONE = "verifyUserPhone";

    private final ParseConfig mConfig;


    private Config(ParseConfig config) {
        mConfig = config;
    }


    /**
     * Gets the last fetched config, or the defaults before any fetch
     */
    public static Config current() {
        return new Config(ParseConfig.getCurrentConfig());
    }


    /**
     * Whether the phone must be verified through Digits before checkout, instead of only typed
     */
    public boolean getVerifyUserPhone() {
        return mConfig.getBoolean(KEY_VERIFY_USER_PHONE);
    }


}
