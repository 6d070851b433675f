package com.garvetia.views.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.OnClick;

import com.garvetia.R;
import com.garvetia.presenters.LoginPresenter;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.views.MainLabelActivity;
import com.garvetia.views.common.BaseMvpFragment;
import com.garvetia.views.login.email.EmailLoginFragment;
import com.garvetia.views.login.register.RegisterFragment;
import com.garvetia.views.login.review.LoginReviewFragment;

/**
 * The ways to sign in: Facebook here, or the email login and register screens. Those screens, and
 * the review of a new Facebook user, report their success back through loginSuccessful, which
 * closes this screen too.
 */
public class LoginFragment extends BaseMvpFragment<LoginView, LoginPresenter> implements LoginView {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @NonNull
    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @OnClick(R.id.facebook_login_button)
    void facebookLogin() {
        // The Facebook result comes back to MainLabelActivity, which hands it to ParseFacebookUtils.
        presenter.facebookLogin(getActivity());
    }

    @OnClick(R.id.email_login_button)
    void openEmailLogin() {
        open(new EmailLoginFragment());
    }

    @OnClick(R.id.register_button)
    void openRegister() {
        open(new RegisterFragment());
    }

    @Override
    public void navigateToReview() {
        open(new LoginReviewFragment());
    }

    private void open(Fragment fragment) {
        fragment.setTargetFragment(this, 0);
        navigateTo(fragment);
    }

    @Override
    public void showLoading() {
        ((MainLabelActivity) getActivity()).showLoading();
    }

    @Override
    public void hideLoading() {
        ((MainLabelActivity) getActivity()).hideLoading();
    }

    @Override
    public void loginSuccessful() {
        dismiss();
    }

    @Override
    public void loginFailed(Throwable e) {
        Toast.makeText(getContext(), new ExceptionHandler().getMessageForException(e), Toast.LENGTH_LONG).show();
    }
}
