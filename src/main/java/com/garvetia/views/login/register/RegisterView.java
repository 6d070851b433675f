/*
 * What RegisterPresenter drives on the sign-up screen: per-field errors, loading, a general error
 * and success.
 */
package com.garvetia.views.login.register;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface RegisterView extends MvpView {

    void showFirstNameError(Throwable e);

    void showLastNameError(Throwable e);

    void showEmailError(Throwable e);

    void showPasswordError(Throwable e);

    void showLoading();

    void showError(Throwable e);

    void registerSuccessfully();
}
