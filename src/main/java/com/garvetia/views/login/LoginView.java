package com.garvetia.views.login;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface LoginView extends MvpView {

    void showLoading();

    void hideLoading();

    void loginSuccessful();

    void loginFailed(Throwable e);

    /**
     * A new user signed in and reviews the profile taken from Facebook.
     */
    void navigateToReview();
}
