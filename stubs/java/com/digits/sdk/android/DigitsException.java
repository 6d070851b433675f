package com.digits.sdk.android;

/**
 * Stand-in for Digits' failure type (Digits, a phone sign-in service, is not served).
 */
public class DigitsException extends RuntimeException {

    public DigitsException(String message) {
        super(message);
    }
}
