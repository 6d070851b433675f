/*
 * Signs a user in with Facebook through Parse and, for accounts flagged for review, fills the
 * Parse user from the Graph "me" request before saving it. facebookLogin runs the login and either
 * reports success to the view or passes the user to makeMeRequest. makeMeRequest copies name,
 * gender, email and birthday from the Graph response, then downloads the large profile picture
 * with GetFacebookProfilePicture. A background Bolts task waits for that download, then sets the
 * picture and saves the user, and the view is sent either to success or to the review screen. Both
 * methods do nothing unless a view is attached.
 */
package com.garvetia.presenters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import bolts.Task;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.garvetia.data.User;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.utils.exceptions.Exceptions;
import com.garvetia.views.login.LoginView;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter extends MvpBasePresenter<LoginView> {

    /**
     * Key for the email field in the Graph response; it must match the "email" entry in the
     * requested fields list.
     */
    public static final String KEY_EMAIL = "email";

    public void facebookLogin(Activity activity) {

        // The email and user_birthday permissions are what let the later Graph request return
        // those two fields.
        List<String> permissionList = Arrays.asList("public_profile", "email", "user_birthday");
        // The callbacks below use this captured reference and do not check attachment again.
        final LoginView view = getView();

        if (isViewAttached() && view != null) {
            view.showLoading();

            ParseFacebookUtils.logInWithReadPermissionsInBackground(activity, permissionList)
                    .onSuccess(task -> {

                        // If the logged-in user is not a User, the cast throws, the task faults,
                        // and the error reaches loginFailed below.
                        User user = (User) task.getResult();

                        // The review path only starts the Graph request, so hideLoading below runs
                        // before that request and its save have finished.
                        if (user.needsReview())
                            makeMeRequest(user);
                        else {
                            view.loginSuccessful();
                            Analytics.getInstance().trackSignInFacebook();
                        }
                        return task;
                    }, Task.UI_THREAD_EXECUTOR).continueWith(task -> {
                if (task.isFaulted()) {
                    view.loginFailed(task.getError());
                }
                view.hideLoading();
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    private void makeMeRequest(final User user) {

        final LoginView view = getView();

        if (isViewAttached() && view != null) {

            // A failed Graph request gives a null object, which takes the else branch.
            GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), (JSONObject object, GraphResponse response) -> {

                if (object != null) {
                    // This starts as an already finished null task, so the user is still saved,
                    // without a picture, when JSON reading throws before the download starts.
                    Task<ParseFile> picture = Task.forResult(null);
                    try {
                        // getString throws if first_name or last_name is missing; the catch then
                        // skips the remaining fields and the download.
                        user.setFirstName(object.getString("first_name"));
                        user.setLastName(object.getString("last_name"));

                        // Gender, email and birthday arrive only if the user granted them. Without
                        // an email, the username and email stay as they were.
                        if (object.has("gender"))
                            user.setGender(object.getString("gender"));
                        if (object.has(KEY_EMAIL)) {
                            user.setUsername(object.getString(KEY_EMAIL));
                            user.setEmail(object.getString(KEY_EMAIL));
                        }
                        // The birthday comes as month/day/year, for example "07/04/1990". Another
                        // form (only "07/04" or "1990") leaves no birthday.
                        if (object.has("birthday"))
                            user.setUserBirthday(new SimpleDateFormat("MM/dd/yyyy").parse(object.getString("birthday"), new ParsePosition(0)));

                        // The download is waited for off the main thread, and the user is saved
                        // once it is done. A failed download gives null, and no picture is set.
                        final GetFacebookProfilePicture download = new GetFacebookProfilePicture();
                        // The Graph user id becomes params[0] of the download.
                        download.execute(object.getString("id"));
                        // get blocks this background thread until doInBackground returns; if get
                        // throws, the task faults and has no result, so the save still runs.
                        picture = Task.callInBackground(download::get);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                    // continueWith runs whether or not the picture task faulted.
                    picture.continueWith(task -> {
                        if (task.getResult() != null)
                            user.setProfilePicture(task.getResult());
                        user.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(com.parse.ParseException e) {
                                // A failed save is shown, and the session is ended as when no
                                // Graph data arrives.
                                if (e != null) {
                                    view.loginFailed(e);
                                    User.logOut();
                                    return;
                                }
                                // Only an existing user who no longer needs review counts as
                                // logged in; a first login (isNew true) always goes to the review
                                // screen.
                                if (!user.isNew() && !user.needsReview())
                                    view.loginSuccessful();
                                else
                                    view.navigateToReview();
                                // Sign-up events are recorded after every successful save here,
                                // for new and existing users alike.
                                Analytics.getInstance().trackSignUpFacebook();
                                Analytics.getInstance().trackSignUp(user, "Facebook");
                            }
                        });
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
                } else {
                    view.loginFailed(Exceptions.SOMETHING_IS_WRONG);
                    User.logOut();
                }
                // This runs as soon as the Graph callback ends, before the picture and save
                // finish, and also after the logout in the failure branch.
                Analytics.getInstance().trackUser(user);
            });
            Bundle parameters = new Bundle();
            // Fields not listed here are absent from the response object, so the has checks above
            // fail for them.
            parameters.putString("fields", "first_name,last_name,gender,email,birthday");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    /**
     * Downloads the picture and uploads it as a Parse file, returning the saved file, or null when
     * fetching, decoding or saving fails.
     */
    private class GetFacebookProfilePicture extends AsyncTask<String, Void, ParseFile> {
        @Override
        protected ParseFile doInBackground(String... params) {
            Bitmap bitmap;
            ParseFile imageFile;

            try {
                URL url = new URL("https://graph.facebook.com/" + params[0] + "/picture?type=large");

                try (InputStream in = url.openConnection().getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                // A response that is no picture decodes to null.
                if (bitmap == null) {
                    return null;
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The picture is stored as JPEG at quality 80.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                imageFile = new ParseFile("picture.jpg", bos.toByteArray());
                // save blocks until the upload ends, which is possible because doInBackground runs
                // off the main thread.
                imageFile.save();
            } catch (IOException | com.parse.ParseException e) {
                return null;
            }

            return imageFile;
        }
    }
}
