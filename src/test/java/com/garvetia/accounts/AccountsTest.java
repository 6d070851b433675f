/*
 * Drives the account screens through the running app against the local Parse backend. Every test
 * begins with no current user, creates its users with signUp under fresh random emails, reaches
 * the login screens through the profile menu entry (openLogin), and then checks the outcome twice:
 * on screen (field errors, toasts, dialogs, the overlay fragment on top) and in the backend
 * through backendUser, which reads with the master key. The inherited helpers click, type, text
 * and assertError act on the topmost overlay fragment. waitUntil pumps the main looper, where
 * Parse answers arrive, until a condition holds.
 */
package com.garvetia.accounts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.garvetia.AppTestCase;
import com.garvetia.R;
import com.garvetia.data.Address;
import com.garvetia.data.User;
import com.garvetia.stores.AccessStore;
import com.garvetia.stores.Store;
import com.garvetia.views.login.LoginFragment;
import com.parse.ParseException;
import com.parse.ParseSession;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Scanner;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screens, logout, the expired session and the phone, from the profile entry.
 */
public class AccountsTest extends AppTestCase {

    /**
     * One password shared by signUp and the forms, so a user made through the SDK can then log in
     * through the email screen.
     */
    private static final String PASSWORD = "segredo1";


    /**
     * Runs before each test. With no current user, the profile menu entry opens the LoginFragment
     * that openLogin asserts, not the profile.
     */
    @Before
    public void logOut() {
        ParseUser.logOut();
    }

    // The Facebook SDK itself needs Facebook's servers; its login screen is started and its
    // result comes back through MainLabelActivity to ParseFacebookUtils and the presenter.
    @Test
    public void facebookButtonStartsTheFacebookLoginAndTakesItsResult() {
        openLogin();
        click(R.id.facebook_login_button);
        // Takes the activity-for-result that the Facebook button started; the loading layer must
        // already be showing while it is out.
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(View.VISIBLE, app.findViewById(R.id.loading_layout).getVisibility());

        // A cancelled result fed back through the activity ends the attempt without a user: the
        // loading layer hides and the login screen stays on top.
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        waitUntil(() -> app.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertTrue(top() instanceof LoginFragment);
    }

    @Test
    public void emailLoginChecksItsFieldsThenLogsIn() throws Exception {
        // signUp leaves the new user current, so it is logged out again before the login form can
        // be used.
        String email = signUp("Ana").getUsername();
        ParseUser.logOut();
        openLogin();
        click(R.id.email_login_button);

        // The checks run in a fixed order: an empty form flags a missing email, then a malformed
        // one, then a missing password. Each shows as the EditText's error.
        click(R.id.button_login);
        assertError(R.id.edit_text_email, R.string.exception_missing_email);
        type(R.id.edit_text_email, "ana.exemplo.com");
        click(R.id.button_login);
        assertError(R.id.edit_text_email, R.string.exception_invalid_email);
        type(R.id.edit_text_email, email);
        click(R.id.button_login);
        assertError(R.id.edit_text_password, R.string.exception_missing_password);

        // A wrong password reaches the backend, and its failure comes back asynchronously as the
        // generic toast.
        type(R.id.edit_text_password, "errada");
        click(R.id.button_login);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.exception_something_is_wrong), ShadowToast.getTextOfLatestToast());

        type(R.id.edit_text_password, PASSWORD);
        click(R.id.button_login);
        // top() becomes null once the login overlay is closed after a successful login.
        waitUntil(() -> top() == null);
        assertEquals(email, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void passwordResetMailLandsInTheStandInsMail() throws Exception {
        String email = signUp("Bia").getUsername();
        ParseUser.logOut();
        openLogin();
        click(R.id.email_login_button);
        type(R.id.edit_text_email, email);
        click(R.id.button_reset_password);
        // The reset request has been accepted once the confirmation toast appears.
        waitUntil(() -> app.getString(R.string.toast_password_reset_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The stand-in writes the mail after answering.
        waitUntil(() -> {
            // Polls until exactly one file ending with the address plus ".txt" exists and contains
            // a To line for it. A null from listFiles (folder not there yet) just keeps the wait
            // going.
            File[] mails = new File("stubs/backend/mail").listFiles((dir, name) -> name.endsWith(email + ".txt"));
            return mails != null && mails.length == 1
                    && new String(Files.readAllBytes(mails[0].toPath()), "UTF-8").contains("To: " + email);
        });
    }

    @Test
    public void registerChecksFieldsInOrderAndSignsUpWithAndWithoutPicture() throws Exception {
        openLogin();
        click(R.id.register_button);
        // The register form checks in this order: first name, last name, email present, email
        // well-formed, password.
        click(R.id.button_register);
        assertError(R.id.edit_text_first_name, R.string.exception_missing_first_name);
        type(R.id.edit_text_first_name, "Caio");
        click(R.id.button_register);
        assertError(R.id.edit_text_last_name, R.string.exception_missing_last_name);
        type(R.id.edit_text_last_name, "Souza");
        click(R.id.button_register);
        assertError(R.id.edit_text_email, R.string.exception_missing_email);
        type(R.id.edit_text_email, "caio@");
        click(R.id.button_register);
        assertError(R.id.edit_text_email, R.string.exception_invalid_email);
        type(R.id.edit_text_email, newEmail());
        click(R.id.button_register);
        assertError(R.id.edit_text_password, R.string.exception_missing_password);
        type(R.id.edit_text_password, PASSWORD);
        click(R.id.button_register);
        waitUntil(() -> top() == null);
        // Read back from the backend; with no picture chosen, the picture field must be absent.
        JSONObject saved = backendUser(ParseUser.getCurrentUser().getObjectId());
        assertEquals("Caio", saved.getString(User.KEY_FIRST_NAME));
        assertFalse(saved.has(User.KEY_PROFILE_PICTURE));

        // Second round from logged out. The app is already running, so the menu entry alone
        // reopens the login screen.
        ParseUser.logOut();
        shadowOf(app).clickMenuItem(R.id.action_profile);
        click(R.id.register_button);
        // Tapping the picture starts an ACTION_GET_CONTENT picker; an 8×8 PNG in a temp file is
        // handed back as the picked Uri.
        click(R.id.picture_parse_image_view);
        ShadowActivity.IntentForResult pick = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(app).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        type(R.id.edit_text_first_name, "Dora");
        type(R.id.edit_text_last_name, "Reis");
        type(R.id.edit_text_email, newEmail());
        type(R.id.edit_text_password, PASSWORD);
        click(R.id.button_register);
        waitUntil(() -> top() == null);
        saved = backendUser(ParseUser.getCurrentUser().getObjectId());
        // The stored picture is a file object whose name ends with profile_picture.jpg.
        assertTrue(saved.getJSONObject(User.KEY_PROFILE_PICTURE).getString("name").endsWith("profile_picture.jpg"));
    }

    // A new Facebook user, just signed up by ParseFacebookUtils, reaches the review through
    // LoginView.navigateToReview.
    @Test
    public void reviewAfterFirstSignInSavesTheProfile() throws Exception {
        openLogin();
        // With no first name the user looks like a fresh Facebook sign-up, and it is the current
        // user when the review opens.
        User user = signUp(null);
        ((LoginFragment) top()).navigateToReview();
        idle();
        // The review form is ready once its email field holds the current user's username.
        waitUntil(() -> user.getUsername().equals(text(R.id.edit_text_email)));

        click(R.id.button_save);
        assertError(R.id.edit_text_first_name, R.string.exception_missing_first_name);
        type(R.id.edit_text_first_name, "Davi");
        type(R.id.edit_text_last_name, "Lima");
        // A top-level domain of more than four letters
        String email = newEmail().replace(".com", ".online");
        // Such an address must pass the email check.
        type(R.id.edit_text_email, email);
        click(R.id.button_save);
        waitUntil(() -> top() == null);
        JSONObject saved = backendUser(user.getObjectId());
        assertEquals("Lima", saved.getString(User.KEY_LAST_NAME));
        // Saving the review changes both username and email to the new address.
        assertEquals(email, saved.getString("username"));
        assertEquals(email, saved.getString("email"));
    }

    @Test
    public void logoutFromProfileEndsTheSessionAndClearsTheUsersData() throws Exception {
        User user = signUp("Eva");
        // Kept to prove after logout that the backend ended the session.
        String token = user.getSessionToken();
        // The last name is changed on the backend only, so "Eva Lopes" on screen shows that the
        // profile fetched the user.
        backend("PUT", "users/" + user.getObjectId(), "{\"lastName\":\"Lopes\"}");
        startApp();
        // Puts an address in Store so the logout can be seen to clear it.
        Store.setUserAddresses(Collections.singletonList(new Address()));
        shadowOf(app).clickMenuItem(R.id.action_profile);
        // Logout is tapped once the profile shows the fetched user: the SDK makes a user whose
        // fetch ends after the logout current again.
        waitUntil(() -> top() != null && texts(top().getView()).contains("Eva Lopes"));
        click(R.id.button_logout);
        waitUntil(() -> ParseUser.getCurrentUser() == null && top() == null);
        assertTrue(Store.getUserAddresses().isEmpty());
        assertTrue(Store.getOngoingCarts().isEmpty());
        try {
            // A deleted session makes become throw INVALID_SESSION_TOKEN; any success fails the
            // test.
            ParseUser.become(token);
            fail("the session still works");
        } catch (ParseException e) {
            assertEquals(ParseException.INVALID_SESSION_TOKEN, e.getCode());
        }
    }

    @Test
    public void expiredSessionAlertsAndLeavesOnlyTheLogin() throws Exception {
        signUp("Gil");
        startApp();
        shadowOf(app).clickMenuItem(R.id.action_profile);
        // Deletes the current session on the backend without the app knowing; waitForCompletion
        // blocks until the deletion is done.
        ParseSession.getCurrentSessionInBackground().onSuccessTask(task -> task.getResult().deleteInBackground()).waitForCompletion();
        // The carts history needs the session, so its request fails; the app then alerts and
        // leaves the login screen as the only back-stack entry.
        click(R.id.button_carts_history);
        waitUntil(() -> top() instanceof LoginFragment);
        assertEquals(1, app.getSupportFragmentManager().getBackStackEntryCount());
        TextView title = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(app.getString(R.string.dialog_logged_out_title), title.getText().toString());
    }

    // The typed number through the dialog's mask, then the verification the checkout asks for
    // when Config.verifyUserPhone is on (the stand-in's config keeps it off).
    @Test
    public void phoneDialogMasksTheNumberAndVerificationStoresIt() throws Exception {
        String id = signUp("Ivo").getObjectId();
        startApp();
        shadowOf(app).clickMenuItem(R.id.action_profile);
        click(R.id.profile_edit_button);
        click(R.id.phone_text_view);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.edit_text_phone_input);
        // Ten digits mask as "(11) 3333-4444", eleven as "(11) 98765-4321".
        input.setText("1133334444");
        assertEquals("(11) 3333-4444", input.getText().toString());
        input.setText("11987654321");
        assertEquals("(11) 98765-4321", input.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> backendUser(id).has(User.KEY_USER_PHONE_NUMBER));
        // The backend holds the digits with "55" in front: "55" + "11987654321" gives
        // "5511987654321". The number is not verified yet.
        assertEquals("5511987654321", backendUser(id).getString(User.KEY_USER_PHONE_NUMBER));
        assertFalse(backendUser(id).getBoolean(User.KEY_PHONE_VERIFIED));

        // Called directly, the verification marks the phone verified and leaves the stored number
        // as it was.
        new AccessStore().verifyPhoneNumberIfNeeded();
        waitUntil(() -> backendUser(id).getBoolean(User.KEY_PHONE_VERIFIED));
        assertEquals("5511987654321", backendUser(id).getString(User.KEY_USER_PHONE_NUMBER));
    }

    private void openLogin() {
        startApp();
        shadowOf(app).clickMenuItem(R.id.action_profile);
        // Lets the fragment transaction run before top() is checked.
        idle();
        assertTrue(top() instanceof LoginFragment);
    }

    private static String newEmail() {
        // "u" plus the first eight hex characters of a random UUID, so runs against the same
        // backend do not reuse addresses.
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@exemplo.com";
    }

    /**
     * A fresh user, now the current one; without a first name it is like a new Facebook user.
     */
    private static User signUp(String firstName) throws ParseException {
        User user = new User();
        user.setUsername(newEmail());
        user.setPassword(PASSWORD);
        if (firstName != null) {
            user.setFirstName(firstName);
            user.setLastName("Teste");
        }
        // Blocking sign-up on the test thread; afterwards the user is current and holds a session
        // token.
        user.signUp();
        return user;
    }

    /**
     * The user as the backend holds it (read with the master key, past the SDK's local copy).
     */
    private static JSONObject backendUser(String id) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/users/" + id).openConnection();
        connection.setRequestProperty("X-Parse-Application-Id", "garvetia");
        connection.setRequestProperty("X-Parse-Master-Key", "garvetia-master-key");
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter makes the whole body one token. HttpURLConnection throws from
            // getInputStream on an error status, so a missing user fails the caller.
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }
}
