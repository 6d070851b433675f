/*
 * Once the view is bound, the presenter is asked to load the signed-in user. Its userLoaded
 * callback fills the three fields from User.getCurrentUser rather than from passed data. Save
 * sends the trimmed names and email back to LoginReviewPresenter, which answers with field errors,
 * a toast error or registerSuccessfully.
 */
package com.garvetia.views.login.review;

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
import com.garvetia.data.User;
import com.garvetia.presenters.LoginReviewPresenter;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.views.common.BaseMvpFragment;
import com.garvetia.views.login.LoginView;

/**
 * A new user reviews the names and email taken from the sign-in. Opened by the login screen (its
 * target fragment), which closes with it once the user is saved.
 */
public class LoginReviewFragment extends BaseMvpFragment<LoginReviewView, LoginReviewPresenter> implements LoginReviewView {

    @BindView(R.id.edit_text_first_name)
    EditText mFirstNameEditText;
    @BindView(R.id.edit_text_last_name)
    EditText mLastNameEditText;
    @BindView(R.id.edit_text_email)
    EditText mEmailEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_review, container, false);
    }

    @NonNull
    @Override
    public LoginReviewPresenter createPresenter() {
        return new LoginReviewPresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super binds the EditTexts through the helper, so they exist before the presenter can
        // call userLoaded.
        super.onViewCreated(view, savedInstanceState);
        presenter.loadContent(getContext());
    }

    @Override
    public void userLoaded() {
        // Reads the current user, so the presenter must have loaded that user's data before
        // calling this.
        User user = User.getCurrentUser();
        mFirstNameEditText.setText(user.getFirstName());
        mLastNameEditText.setText(user.getLastName());
        mEmailEditText.setText(user.getEmail());
    }

    @OnClick(R.id.button_save)
    void save() {
        // Each value is trimmed, including the email; empty fields reach the presenter as empty
        // strings.
        presenter.saveUser(mFirstNameEditText.getText().toString().trim(),
                mLastNameEditText.getText().toString().trim(),
                mEmailEditText.getText().toString().trim());
    }

    @Override
    public void showFirstNameError(Throwable e) {
        mFirstNameEditText.setError(new ExceptionHandler().getMessageForException(e));
    }

    @Override
    public void showLastNameError(Throwable e) {
        mLastNameEditText.setError(new ExceptionHandler().getMessageForException(e));
    }

    @Override
    public void showEmailError(Throwable e) {
        mEmailEditText.setError(new ExceptionHandler().getMessageForException(e));
    }

    @Override
    public void showError(Throwable e) {
        // This screen shows no loading state, so an error only needs the toast.
        Toast.makeText(getContext(), new ExceptionHandler().getMessageForException(e), Toast.LENGTH_LONG).show();
    }

    @Override
    public void registerSuccessfully() {
        // Closes this screen, then the login screen that opened it through loginSuccessful.
        dismiss();
        ((LoginView) getTargetFragment()).loginSuccessful();
    }
}
