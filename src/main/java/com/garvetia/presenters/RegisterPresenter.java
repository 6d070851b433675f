/*
 * Checks registration input in a fixed order and shows only the first error it finds. If the input
 * is valid, it saves the optional profile picture before signing the user up. Uploading the
 * picture first lets actuallyRegister attach a file that is already saved. After a successful
 * sign-up it records analytics events; on any failure it shows the error on the view. Nothing
 * happens when no view is attached.
 */
package com.garvetia.presenters;

import android.graphics.Bitmap;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.garvetia.data.User;
import com.garvetia.utils.ImageUtils;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.utils.exceptions.Exceptions;
import com.garvetia.views.login.register.RegisterView;
import com.parse.ParseException;
import com.parse.ParseFile;

public class RegisterPresenter extends MvpBasePresenter<RegisterView> {

    public void register(String firstName, String lastName, String email, String password, Bitmap profilePicture) {
        // The view is captured here, so the async callbacks below report to this instance even if
        // it detaches later.
        final RegisterView view = getView();
        if (isViewAttached() && view != null) {
            if (firstName.isEmpty()) {
                view.showFirstNameError(Exceptions.Register.MISSING_FIRST_NAME);
            } else if (lastName.isEmpty()) {
                view.showLastNameError(Exceptions.Register.MISSING_LAST_NAME);
            } else if (email.isEmpty()) {
                view.showEmailError(Exceptions.Login.MISSING_EMAIL);
            } else if (!email.matches("^[\\w.%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$")) {
                view.showEmailError(Exceptions.Login.INVALID_EMAIL);
            } else if (password.isEmpty()) {
                view.showPasswordError(Exceptions.Login.MISSING_PASSWORD);
            } else {
                view.showLoading();
                if (profilePicture == null) {
                    actuallyRegister(null, firstName, lastName, email, password);
                } else {
                    final ParseFile profilePictureFile = new ParseFile("profile_picture.jpg",
                            ImageUtils.encodeJPG(profilePicture));
                    // The JPEG must finish uploading before sign-up; if the upload fails, no user
                    // is created.
                    profilePictureFile.saveInBackground((ParseException e) -> {
                        if (e == null) {
                            actuallyRegister(profilePictureFile, firstName, lastName, email, password);
                        } else {
                            view.showError(e);
                        }
                    });
                }
            }
        }
    }

    /**
     * Runs on the UI thread after validation, or from the upload callback, so the view is checked
     * again.
     */
    private void actuallyRegister(ParseFile profilePicture, String firstName, String lastName, String email,
                                  String password) {
        final RegisterView view = getView();
        if (isViewAttached() && view != null) {
            final User user = new User();
            if (profilePicture != null) {
                user.setProfilePicture(profilePicture);
            }
            user.setFirstName(firstName);
            user.setLastName(lastName);
            // The email also becomes the username, so the user logs in with it.
            user.setUsername(email);
            user.setEmail(email);
            user.setPassword(password);

            user.signUpInBackground((ParseException e) -> {
                if (e == null) {
                    view.registerSuccessfully();
                    // Analytics run only after a successful sign-up, and trackUser reads the
                    // now-current user.
                    Analytics.getInstance().trackUser(User.getCurrentUser());
                    Analytics.getInstance().trackSignUpEmail();
                    Analytics.getInstance().trackSignUp(user, "Email");
                } else {
                    view.showError(e);
                }
            });
        }
    }
}
