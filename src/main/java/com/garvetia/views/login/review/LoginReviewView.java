/*
 * What LoginReviewPresenter drives: the user loaded, per-field errors, a general error and a saved
 * user.
 */
package com.garvetia.views.login.review;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface LoginReviewView extends MvpView {

    void userLoaded();

    void showFirstNameError(Throwable e);

    void showLastNameError(Throwable e);

    void showEmailError(Throwable e);

    void showError(Throwable e);

    void registerSuccessfully();
}
