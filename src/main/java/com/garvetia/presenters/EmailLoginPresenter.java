/*
 * Checks the input for email login and password reset, then runs each through Parse's background
 * calls and reports the result to the view. Both methods apply the same email checks and do
 * nothing unless a view is attached.
 */
package com.garvetia.presenters;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.garvetia.utils.exceptions.Exceptions;
import com.garvetia.views.login.email.EmailLoginView;
import com.parse.ParseUser;

public class EmailLoginPresenter extends MvpBasePresenter<EmailLoginView> {

    public void login(String email, String password) {
        final EmailLoginView view = getView();

        if (isViewAttached() && view != null) {
            if (email.isEmpty()) {
                view.showEmailError(Exceptions.Login.MISSING_EMAIL);
            } else if (!email.matches("^[\\w.%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$")) {
                view.showEmailError(Exceptions.Login.INVALID_EMAIL);
            } else if (password.isEmpty()) {
                view.showPasswordError(Exceptions.Login.MISSING_PASSWORD);
            } else {
                view.startLoading();

                ParseUser.logInInBackground(email, password, (user, e) -> {
                    if (user != null) {
                        view.loginSuccessfully();
                    } else {
                        view.loginFailed(e);
                    }
                });
            }
        }
    }

    public void resetPassword(String email) {
        final EmailLoginView view = getView();

        if (isViewAttached() && view != null) {
            if (email.isEmpty()) {
                view.showEmailError(Exceptions.Login.MISSING_EMAIL);
            } else if (!email.matches("^[\\w.%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$")) {
                view.showEmailError(Exceptions.Login.INVALID_EMAIL);
            } else {

                ParseUser.requestPasswordResetInBackground(email, e -> {
                    if (e == null) {
                        view.resetSuccessfully();
                    } else {
                        // A reset error is reported through loginFailed, the same view method used
                        // for a failed login.
                        view.loginFailed(e);
                    }
                });

            }
        }
    }
}
