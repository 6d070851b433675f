package com.digits.sdk.android;

/**
 * Stand-in for Digits' session (Digits, a phone sign-in service, is not served): the confirmed
 * phone number.
 */
public class DigitsSession {

    private final String phoneNumber;

    DigitsSession(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
