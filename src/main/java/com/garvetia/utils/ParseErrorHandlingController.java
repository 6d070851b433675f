package com.garvetia.utils;

import android.content.Context;

import com.garvetia.stores.AccessStore;
import com.parse.ParseException;

/**
 * Central handling of errors coming back from Parse.
 */
public class ParseErrorHandlingController {

    /**
     * An invalid session token means the user's session was revoked or expired: the user is told
     * and sent back to the login screen. Every other error is left to the caller.
     */
    public static void handleParseError(Context context, Exception e) {
        if (e instanceof ParseException
                && ((ParseException) e).getCode() == ParseException.INVALID_SESSION_TOKEN) {
            AccessStore accessStore = new AccessStore();
            accessStore.alertLogout(context);
            accessStore.dismissAllAndShowLogIn(context);
        }
    }
}
