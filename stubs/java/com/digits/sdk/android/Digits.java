package com.digits.sdk.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Digits kit, a phone sign-in service that is not served and cannot be reached
 * here: authenticate confirms the number its config carries, at once, through the config's
 * callback, without sending any SMS.
 */
public class Digits extends Kit {

    private static final SessionManager sessionManager = new SessionManager();

    public static SessionManager getSessionManager() {
        return sessionManager;
    }

    public static void authenticate(DigitsAuthConfig config) {
        if (config.phoneNumber == null || config.phoneNumber.isEmpty()) {
            config.callback.failure(new DigitsException("No phone number to confirm"));
            return;
        }
        sessionManager.activeSession = new DigitsSession(config.phoneNumber);
        config.callback.success(sessionManager.activeSession, config.phoneNumber);
    }

    public static class SessionManager {

        private DigitsSession activeSession;

        public void clearActiveSession() {
            activeSession = null;
        }
    }
}
