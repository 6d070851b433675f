/*
 * Picking an image starts an ACTION_GET_CONTENT request for any image type. The result is decoded
 * into a Bitmap, shown in the picture view and kept for the sign-up. The register button sends the
 * trimmed names and email, the password as typed and the Bitmap, possibly null, to
 * RegisterPresenter. The presenter reports back through RegisterView with errors on each field,
 * the activity's loading overlay, or a toast error. Success closes this screen and the login
 * screen.
 */
package com.garvetia.views.login.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.garvetia.R;
import com.garvetia.presenters.RegisterPresenter;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.views.MainLabelActivity;
import com.garvetia.views.common.BaseMvpFragment;
import com.garvetia.views.login.LoginView;

import java.io.IOException;

/**
 * The new account form with an optional picture from the image picker. Opened by the login screen
 * (its target fragment), which closes with it after the sign-up.
 */
public class RegisterFragment extends BaseMvpFragment<RegisterView, RegisterPresenter> implements RegisterView {

    /**
     * Request code that ties the picker's answer in onActivityResult to pickImage.
     */
    private static final int IMAGE_REQUEST = 1;

    @BindView(R.id.picture_parse_image_view)
    ImageView mPictureImageView;
    @BindView(R.id.edit_text_first_name)
    EditText mFirstNameEditText;
    @BindView(R.id.edit_text_last_name)
    EditText mLastNameEditText;
    @BindView(R.id.edit_text_email)
    EditText mEmailEditText;
    @BindView(R.id.edit_text_password)
    EditText mPasswordEditText;

    /**
     * Null until a picture is picked.
     */
    private Bitmap mProfilePicture;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @NonNull
    @Override
    public RegisterPresenter createPresenter() {
        return new RegisterPresenter();
    }

    @OnClick(R.id.picture_parse_image_view)
    void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Started from the fragment, so the answer comes back to this fragment's onActivityResult
        // carrying IMAGE_REQUEST.
        startActivityForResult(intent, IMAGE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request leaves the previous picture in place.
        if (requestCode == IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            try {
                // getBitmap decodes the full image through the content resolver. If it throws
                // IOException, the earlier picture and Bitmap stay and the error is toasted.
                mProfilePicture = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
                mPictureImageView.setImageBitmap(mProfilePicture);
            } catch (IOException e) {
                showError(e);
            }
        }
    }

    @OnClick(R.id.button_register)
    void register() {
        // Only the names and email are trimmed; the picture stays null when none was picked.
        presenter.register(mFirstNameEditText.getText().toString().trim(),
                mLastNameEditText.getText().toString().trim(),
                mEmailEditText.getText().toString().trim(),
                mPasswordEditText.getText().toString(),
                mProfilePicture);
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
    public void showPasswordError(Throwable e) {
        mPasswordEditText.setError(new ExceptionHandler().getMessageForException(e));
    }

    @Override
    public void showLoading() {
        ((MainLabelActivity) getActivity()).showLoading();
    }

    /**
     * Also reports a failed image load from onActivityResult, and it hides the loading overlay
     * before the toast in every case.
     */
    @Override
    public void showError(Throwable e) {
        ((MainLabelActivity) getActivity()).hideLoading();
        Toast.makeText(getContext(), new ExceptionHandler().getMessageForException(e), Toast.LENGTH_LONG).show();
    }

    @Override
    public void registerSuccessfully() {
        ((MainLabelActivity) getActivity()).hideLoading();
        // Closes this screen, then tells the login screen that opened it, which closes in turn.
        dismiss();
        ((LoginView) getTargetFragment()).loginSuccessful();
    }
}
