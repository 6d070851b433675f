package com.digits.sdk.android;

/**
 * Stand-in for Digits' DigitsAuthConfig (Digits, a phone sign-in service, is not served): the
 * number to confirm and the callback that hears the outcome.
 */
public class DigitsAuthConfig {

    final String phoneNumber;
    final AuthCallback callback;

    private DigitsAuthConfig(Builder builder) {
        phoneNumber = builder.phoneNumber;
        callback = builder.callback;
    }

    public static class Builder {

        private String phoneNumber;
        private AuthCallback callback;

        public Builder withPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        /**
         * The stand-in shows no screen, so the theme is not used.
         */
        public Builder withThemeResId(int themeResId) {
            return this;
        }

        public Builder withAuthCallBack(AuthCallback callback) {
            this.callback = callback;
            return this;
        }

        public DigitsAuthConfig build() {
            return new DigitsAuthConfig(this);
        }
    }
}
