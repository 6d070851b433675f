package com.garvetia.utils;

import android.content.res.Resources;

public class NumberUtils {

    /**
     * Pixels for the given dp on this device's screen density, rounded.
     */
    public static int convertDpToPixels(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
