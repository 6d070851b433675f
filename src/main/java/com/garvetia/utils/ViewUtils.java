package com.garvetia.utils;

import android.view.View;

public class ViewUtils {

    /**
     * Makes a hidden view visible with a short fade-in. A view already visible is left as it is.
     */
    public static void fadeShowView(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate()
                    .alpha(1f)
                    .setDuration(view.getResources().getInteger(android.R.integer.config_shortAnimTime));
        }
    }
}
