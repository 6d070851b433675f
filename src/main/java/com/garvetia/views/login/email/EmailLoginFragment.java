/*
 * The login button sends the trimmed email and the untrimmed password to EmailLoginPresenter; the
 * reset button sends only the email. The presenter answers through EmailLoginView with field
 * errors on the inputs, or with startLoading to raise the activity's loading overlay. It ends with
 * loginSuccessfully or loginFailed, and both lower the overlay again.
 */
package com.garvetia.views.login.email;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.garvetia.R;
import com.garvetia.presenters.EmailLoginPresenter;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.views.MainLabelActivity;
import com.garvetia.views.common.BaseMvpFragment;
import com.garvetia.views.login.LoginView;

/**
 * Login with email and password, and the password reset mail for the email typed. Opened by the
 * login screen (its target fragment), which closes with it after a login.
 */
public class EmailLoginFragment extends BaseMvpFragment<EmailLoginView, EmailLoginPresenter> implements EmailLoginView {

    @BindView(R.id.edit_text_email)
    EditText mEmailEditText;
    @BindView(R.id.edit_text_password)
    EditText mPasswordEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email_login, container, false);
    }

    @NonNull
    @Override
    public EmailLoginPresenter createPresenter() {
        return new EmailLoginPresenter();
    }

    @OnClick(R.id.button_login)
    void login() {
        // The password is passed as typed, so leading or trailing spaces stay part of it.
        presenter.login(mEmailEditText.getText().toString().trim(), mPasswordEditText.getText().toString());
    }

    @OnClick(R.id.button_reset_password)
    void resetPassword() {
        presenter.resetPassword(mEmailEditText.getText().toString().trim());
    }

    /**
     * Field errors show inline through setError and leave the loading overlay as it is.
     */
    @Override
    public void showEmailError(Throwable e) {
        mEmailEditText.setError(new ExceptionHandler().getMessageForException(e));
    }

    @Override
    public void showPasswordError(Throwable e) {
        mPasswordEditText.setError(new ExceptionHandler().getMessageForException(e));
    }

    @Override
    public void startLoading() {
        ((MainLabelActivity) getActivity()).showLoading();
    }

    @Override
    public void loginSuccessfully() {
        ((MainLabelActivity) getActivity()).hideLoading();
        // This screen closes first, then the login screen is told, and its loginSuccessful closes
        // it too; the target must be the LoginView that opened this screen.
        dismiss();
        ((LoginView) getTargetFragment()).loginSuccessful();
    }

    @Override
    public void loginFailed(Throwable e) {
        ((MainLabelActivity) getActivity()).hideLoading();
        Toast.makeText(getContext(), new ExceptionHandler().getMessageForException(e), Toast.LENGTH_LONG).show();
    }

    @Override
    public void resetSuccessfully() {
        // Only a toast: the screen stays open and the overlay is not touched.
        Toast.makeText(getContext(), R.string.toast_password_reset_sent, Toast.LENGTH_LONG).show();
    }
}
