/*
 * Lets the current user edit their profile: onCreate takes the current User, onCreateView wires
 * the fields, input masks and buttons, and onResume fills the fields from that User. A new picture
 * comes from a chooser that offers a gallery pick plus each camera activity found, and its Uri is
 * held until save. Save validates the names and email and rebuilds the phone and birthday from
 * their masked text. When a picture was picked, it uploads the picture first and writes the User
 * only after the upload succeeds; otherwise it writes the User at once, then closes. The
 * mBackFromChooser flag links pickImage and onResume, so returning from the chooser keeps unsaved
 * edits.
 */
package com.garvetia.views.profile;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvetia.R;
import com.garvetia.data.Config;
import com.garvetia.data.User;
import com.garvetia.stores.AccessStore;
import com.garvetia.utils.DialogUtils;
import com.garvetia.utils.ImageUtils;
import com.garvetia.utils.MaskUtils;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.utils.exceptions.Exceptions;
import com.garvetia.views.MainLabelActivity;
import com.garvetia.views.common.BaseFragment;
import com.garvetia.views.widget.BezelImageView;
import com.parse.ParseFile;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProfileEditFragment extends BaseFragment {

    /**
     * Request code that onActivityResult checks to tell the chooser's result from any other
     * result.
     */
    private static final int IMAGE_REQUEST = 1;

    private ImageView mBackgroundView;
    private BezelImageView mButtonProfilePicture;
    private EditText mEditTextFirstName;
    private EditText mEditTextLastName;
    private EditText mEditTextEmail;
    private EditText mEditTextBirthday;
    private EditText mEditTextPhone;
    /**
     * Loaded once in onCreate; updateView reads it and actuallySave writes all edited fields back
     * to this same object.
     */
    private User mUser;
    /**
     * Stays null until a picture is picked; while null, save skips the upload and leaves the
     * stored picture unchanged.
     */
    private Uri mProfilePictureUri;
    private TextWatcher mMaskPhone;
    private TextWatcher mMaskBirthday;
    /**
     * Points at a fresh temp file on each pickImage call; camera apps write to it, so it is the
     * result when the returned intent has no gallery data.
     */
    private Uri mOutputFileUri;
    private AccessStore mAccessStore;
    /**
     * Set in pickImage right after the chooser starts and cleared by the next onResume, so exactly
     * one resume skips the reload.
     */
    private boolean mBackFromChooser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccessStore = new AccessStore();
        mUser = User.getCurrentUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_edit, container, false);

        mBackgroundView = (ImageView) rootView.findViewById(R.id.background_parse_image_view);

        mButtonProfilePicture = (BezelImageView) rootView.findViewById(R.id.picture_parse_image_view);
        mButtonProfilePicture.setOnClickListener(view -> pickImage());

        mEditTextFirstName = (EditText) rootView.findViewById(R.id.edit_text_first_name);
        mEditTextLastName = (EditText) rootView.findViewById(R.id.edit_text_last_name);
        mEditTextEmail = (EditText) rootView.findViewById(R.id.edit_text_email);
        // The GO key on the email field saves, and returning true consumes the event; other
        // actions fall through to default handling.
        mEditTextEmail.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_GO) {
                save();
                handled = true;
            }
            return handled;
        });

        mEditTextPhone = (EditText) rootView.findViewById(R.id.phone_text_view);
        mEditTextPhone.setOnClickListener(view -> {
            Config config = Config.current();
            // When phone verification is off, the number is typed into a dialog and stored
            // directly; otherwise the flow goes to AccessStore.verifyPhone, and a later resume
            // reloads the field.
            if (!config.getVerifyUserPhone()) {
                DialogUtils.askUserPhoneNumber((ViewGroup) getView(), phone -> {
                    ExceptionHandler exceptionHandler = new ExceptionHandler();
                    // An empty answer and one shorter than ten characters each get their own
                    // message; a nine-character entry, for example, is rejected and nothing is
                    // stored.
                    if (phone.isEmpty()) {
                        Toast.makeText(getContext(), exceptionHandler.getMessageForException(Exceptions.User.EMPTY_PHONE_NUMBER), Toast.LENGTH_LONG).show();
                    } else if (phone.length() < 10) {
                        Toast.makeText(getContext(), exceptionHandler.getMessageForException(Exceptions.User.INVALID_PHONE_NUMBER), Toast.LENGTH_LONG).show();
                    } else {
                        mAccessStore.setUserPhone(phone, false);
                        updateView();
                    }
                });
            } else {
                mAccessStore.verifyPhone();
            }
        });
        // Two patterns are given for the phone field, differing only in one extra digit before the
        // dash.
        mMaskPhone = MaskUtils.insert("(##) ####-####", "(##) #####-####", mEditTextPhone);
        mEditTextPhone.addTextChangedListener(mMaskPhone);

        mEditTextBirthday = (EditText) rootView.findViewById(R.id.edit_text_birthday);
        mMaskBirthday = MaskUtils.insert("##/##/####", "##/##/####", mEditTextBirthday);
        mEditTextBirthday.addTextChangedListener(mMaskBirthday);

        rootView.findViewById(R.id.button_save).setOnClickListener(view -> save());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Field text is reloaded from mUser on every resume (e.g. after phone verification) but the
        // return from the image chooser, which keeps the edits and the picked picture's preview.
        if (mBackFromChooser) {
            mBackFromChooser = false;
        } else {
            updateView();
        }
    }

    private void updateView() {
        ParseFile parseFile = mUser.getProfilePicture();
        setBackgroundImage(parseFile);

        mEditTextFirstName.setText(mUser.getFirstName());
        mEditTextLastName.setText(mUser.getLastName());
        mEditTextEmail.setText(mUser.getUsername());

        // The phone field is left untouched when the user has no number or an empty one, so it
        // keeps whatever text it already holds.
        if (mUser.hasPhoneNumber() && !mUser.getUserPhoneNumber().equals("")) {
            mEditTextPhone.setText(mUser.getUserPhoneNumber());
        }

        if (mUser.getUserBirthday() != null) {
            // Written as bare digits in day, month, year order, while save parses with slashes, so
            // the text must match dd/MM/yyyy by the time save reads it or the birthday becomes
            // null.
            mEditTextBirthday.setText( DateFormat.format("ddMMyyyy", mUser.getUserBirthday()) );
        }
    }


    public void setBackgroundImage(ParseFile parseFile) {
        // Guards calls that arrive before onCreateView has created the view.
        if (mBackgroundView != null) {
            if (parseFile != null) {
                Picasso.with(getActivity())
                        .load(parseFile.getUrl())
                        .placeholder(R.drawable.ph_user)
                        .into(mBackgroundView);
            } else {
                Picasso.with(getActivity())
                        .load(R.drawable.ph_user)
                        .into(mBackgroundView);
            }
        }
    }

    private void pickImage() {
        try {
            final Activity activity = getActivity();
            // If the temp file cannot be created, the IOException skips the whole chooser and
            // mBackFromChooser stays false.
            File file = File.createTempFile("pic", ".jpg", activity.getExternalCacheDir());
            mOutputFileUri = Uri.fromFile(file);
            final List<Intent> cameraIntents = new ArrayList<>();
            final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            final PackageManager packageManager = activity.getPackageManager();
            List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
            // Builds one capture intent per activity that resolves ACTION_IMAGE_CAPTURE, each
            // pinned to that component and told to write into the temp file.
            for (ResolveInfo res : listCam) {
                String packageName = res.activityInfo.packageName;
                Intent intent = new Intent(captureIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
                cameraIntents.add(intent);
            }
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");
            Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
            // The gallery pick is the chooser's main target; the camera intents are added as extra
            // initial entries beside it.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
            startActivityForResult(chooserIntent, IMAGE_REQUEST);
            mBackFromChooser = true;

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            // A null result intent is treated as a camera capture, as is one whose action is
            // ACTION_IMAGE_CAPTURE; any other intent is read as a gallery pick through getData.
            boolean isCamera = true;
            if (data != null) {
                String action = data.getAction();
                isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
            }
            if (isCamera) {
                mProfilePictureUri = mOutputFileUri;
            } else {
                mProfilePictureUri = data.getData();
            }

            // Both image views show the picked Uri at once, and onResume will not reload over
            // them.
            mButtonProfilePicture.setImageURI(mProfilePictureUri);
            mBackgroundView.setImageURI(mProfilePictureUri);
        }
    }

    private void save() {
        // Checks run in order first name, last name, email; the first failure marks its field and
        // returns, so only one error shows at a time.
        final String firstName = mEditTextFirstName.getText().toString().trim();
        if (firstName.isEmpty()) {
            mEditTextFirstName.setError(getString(R.string.error_first_name_empty));
            return;
        }
        final String lastName = mEditTextLastName.getText().toString().trim();
        if (lastName.isEmpty()) {
            mEditTextLastName.setError(getString(R.string.error_last_name_empty));
            return;
        }
        // Lower-cased before the check, so the stored username and email are always lower case.
        final String email = mEditTextEmail.getText().toString().toLowerCase().trim();
        if (email.isEmpty()) {
            mEditTextEmail.setError(getString(R.string.error_email_empty));
            return;
        } else if (!email.matches(getString(R.string.regex_email))) {
            mEditTextEmail.setError(getString(R.string.error_email_invalid));
            return;
        }
        String phoneMasked = mEditTextPhone.getText().toString();
        final String phone;
        if (!phoneMasked.isEmpty()) {
            // Prefix the country code before stripping the mask
            phone = MaskUtils.unmask("55" + phoneMasked);
        } else {
            phone = "";
        }
        // An empty or malformed birthday throws ParseException, which leaves the date null, and
        // null is what actuallySave stores.
        Date birthdayTemp = null;
        try {
            birthdayTemp = new SimpleDateFormat("dd/MM/yyyy").parse(mEditTextBirthday.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        final Date birthday = birthdayTemp;

        if (mProfilePictureUri == null) {
            actuallySave(null, firstName, lastName, email, phone, birthday);
        } else {
            try {
                final MainLabelActivity mainLabelActivity = (MainLabelActivity) getActivity();
                // Loading shows before the bitmap is read; the upload callback hides it on both
                // success and failure.
                mainLabelActivity.showLoading();
                final Bitmap bitmap = MediaStore.Images.Media.getBitmap(mainLabelActivity.getContentResolver(), mProfilePictureUri);
                // The bitmap is re-encoded through ImageUtils.encodeJPG before upload, rather than
                // uploading the picked file's bytes.
                final ParseFile profilePicture = new ParseFile("profile_picture.jpg", ImageUtils.encodeJPG(bitmap));
                profilePicture.saveInBackground((com.parse.SaveCallback) e -> {
                    if (e == null) {
                        actuallySave(profilePicture, firstName, lastName, email, phone, birthday);
                    } else {
                        int messageId;
                        // Only a failed connection gets its own message; every other Parse error
                        // code shows the generic one, and the profile fields are not saved.
                        switch (e.getCode()) {
                            case com.parse.ParseException.CONNECTION_FAILED:
                                messageId = R.string.toast_connection_failed;
                                break;
                            default:
                                messageId = R.string.toast_unexpected_error;
                                break;
                        }
                        Toast.makeText(mainLabelActivity, messageId, Toast.LENGTH_LONG).show();
                    }
                    mainLabelActivity.hideLoading();
                });
            } catch (IOException e) {
                e.printStackTrace();
                // The picked picture could not be read: nothing is saved, and the user is told.
                ((MainLabelActivity) getActivity()).hideLoading();
                Toast.makeText(getActivity(), R.string.toast_unexpected_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void actuallySave(ParseFile profilePicture, String firstName, String lastName, String email, String phone, Date birthday) {
        // A null picture keeps the User's current picture; every other field is overwritten,
        // including an empty phone and a null birthday.
        if (profilePicture != null) {
            mUser.setProfilePicture(profilePicture);
        }
        mUser.setFirstName(firstName);
        mUser.setLastName(lastName);
        // The email serves as both username and email, matching updateView, which shows the
        // username in the email field.
        mUser.setUsername(email);
        mUser.setEmail(email);
        mUser.setUserPhoneNumber(phone);
        mUser.setUserBirthday(birthday);
        // saveEventually queues the write, so this method goes on to close the screen without
        // waiting for the server.
        mUser.saveEventually();

        FragmentActivity activity = getActivity();
        // The user may have left the screen while the picture uploaded: the save stands, and
        // there is no screen left to close.
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard on each pause; HIDE_IMPLICIT_ONLY leaves it up if it was shown
        // explicitly.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditTextEmail.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

}
