package com.garvetia.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App-wide settings read once at start: the application context and the app version.
 */
public class Settings {

    private static Settings sInstance;

    private final Context mContext;
    private String mAppVersion;

    private Settings(Context context) {
        mContext = context;
        try {
            mAppVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            e.printStackTrace();
        }
    }

    /**
     * Called from Application.onCreate, before anything reads the settings.
     */
    public static void initialize(Context context) {
        sInstance = new Settings(context.getApplicationContext());
    }

    public static Settings getInstance() {
        return sInstance;
    }

    /**
     * The manifest's versionName, e.g. "1.0".
     */
    public String getAppVersionAsString() {
        return mAppVersion;
    }

    public Context getContext() {
        return mContext;
    }
}
