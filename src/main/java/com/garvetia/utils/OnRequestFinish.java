package com.garvetia.utils;

/**
 * Called once when a request ends: with null on success, or with the error that stopped it.
 */
public interface OnRequestFinish {

    void onFinish(Exception exception);
}
