package com.garvetia.utils.analytics;

/**
 * A screen that reports itself to analytics under a name.
 */
public interface AnalyticsFragment {

    String getScreenName();
}
