/*
 * Backs the review screen, where a user signed in through Facebook confirms their name and email.
 * loadContent refreshes the current user and tells the view when it has loaded. saveUser checks
 * the three inputs in order and reports only the first failing one. Only when all three pass does
 * it write them to the user and save in the background.
 */
package com.garvetia.presenters;

import android.content.Context;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.garvetia.data.User;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.utils.exceptions.Exceptions;
import com.garvetia.views.login.review.LoginReviewView;
import com.parse.ParseException;
import com.parse.SaveCallback;

public class LoginReviewPresenter extends MvpBasePresenter<LoginReviewView> {

    public void loadContent(Context context) {
        final LoginReviewView view = getView();
        if (isViewAttached() && view != null) {
            // The callback gets a non-null exception on failure and null on success.
            User.fetchCurrentUser(context, e -> {
                if (e != null)
                    view.showError(e);
                else
                    view.userLoaded();
            });
        }
    }

    public void saveUser(String name, String lastName, String email) {
        final LoginReviewView view = getView();
        if (isViewAttached() && view != null) {

            final User user = User.getCurrentUser();

            if (user != null) {

                // The checks stop at the first failure: an empty first name together with a bad
                // email shows only the first-name error.
                if (name.isEmpty())
                    view.showFirstNameError(Exceptions.Register.MISSING_FIRST_NAME);
                else if (lastName.isEmpty())
                    view.showLastNameError(Exceptions.Register.MISSING_LAST_NAME);
                else if (email.isEmpty())
                    view.showEmailError(Exceptions.Login.MISSING_EMAIL);
                else if (!email.matches("^[\\w.%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$"))
                    view.showEmailError(Exceptions.Login.INVALID_EMAIL);
                else {
                    user.setFirstName(name);
                    user.setLastName(lastName);
                    // The email also becomes the username, as in the Facebook login.
                    user.setUsername(email);
                    user.setEmail(email);

                    user.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                view.registerSuccessfully();
                                // The current user is read again for tracking, while the sign-up
                                // event uses the instance that was saved.
                                Analytics.getInstance().trackUser(User.getCurrentUser());
                                Analytics.getInstance().trackSignUp(user, "Review");
                            } else {
                                view.showError(e);
                            }
                        }
                    });
                }
            } else
                view.showError(Exceptions.USER_NOT_LOGGED);
        }
    }
}
