package com.digits.sdk.android;

/**
 * Stand-in for Digits' AuthCallback (Digits, a phone sign-in service, is not served).
 */
public interface AuthCallback {

    void success(DigitsSession session, String phoneNumber);

    void failure(DigitsException error);
}
