/*
 * What EmailLoginPresenter drives on the email login screen: field errors, loading, the login
 * result and the reset mail result.
 */
package com.garvetia.views.login.email;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface EmailLoginView extends MvpView {

    void showEmailError(Throwable e);

    void showPasswordError(Throwable e);

    void startLoading();

    void loginSuccessfully();

    /**
     * Also reports a failed password reset.
     */
    void loginFailed(Throwable e);

    void resetSuccessfully();
}
