/*
 * Drives the profile screens through the app and checks what it stores through REST reads. Before
 * each test, signUp creates a new user, starts the app and opens the profile entry. Each test then
 * clicks, types and reads view texts. Saves and deletions finish asynchronously, so server checks
 * sit inside waitUntil polls rather than plain asserts. The page helper finds views inside the
 * card pager, and galleryPicture feeds a PNG to the picture chooser.
 */
package com.garvetia.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.garvetia.AppTestCase;
import com.garvetia.R;
import com.garvetia.data.Label;
import com.garvetia.data.Place;
import com.garvetia.data.User;
import com.garvetia.stores.Store;
import com.garvetia.views.address.AddressesFragment;
import com.garvetia.views.address.detail.AddressFragment;
import com.garvetia.views.cart.HistoricCartsFragment;
import com.garvetia.views.profile.CreditCardsFragment;
import com.garvetia.views.profile.ProfileEditFragment;
import com.garvetia.views.profile.ProfileFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile, its edit form, the credit cards and the addresses, each reached from the
 * main screen's profile entry by a fresh user.
 */
public class ProfileTest extends AppTestCase {

    /**
     * The account signed up before each test; its objectId builds the users/ paths for the backend
     * reads.
     */
    private User user;

    @Before
    public void signUp() throws Exception {
        user = new User();
        // A random eight-character prefix gives each test its own username, so runs never sign up
        // an existing account.
        user.setUsername("u" + UUID.randomUUID().toString().substring(0, 8) + "@exemplo.com");
        user.setPassword("secret");
        user.setFirstName("Rita");
        user.setLastName("Lima");
        user.setUserPhoneNumber("5511987654321");
        user.signUp();
        // Opening the profile entry and idling leaves the profile fragment on top, which every
        // test assumes as its starting screen.
        startApp();
        shadowOf(app).clickMenuItem(R.id.action_profile);
        idle();
    }

    @Test
    public void profileShowsTheUserAndOpensTheHistory() {
        // The stored number 5511987654321 is shown without its leading 55 and grouped as (11)
        // 98765-4321.
        assertEquals(Arrays.asList("Rita Lima", user.getEmail(), "(11) 98765-4321", "Editar perfil", "Cartões de crédito",
                "Histórico de pedidos", "Meus endereços", "Sair"), texts(top().getView()));
        click(R.id.button_carts_history);
        assertTrue(top() instanceof HistoricCartsFragment);
    }

    @Test
    public void cardsAndAddressesAreHiddenWhenTheLabelTakesNoCardsAndItsOnePlaceDoesNotDeliver() {
        // Leaving the profile first means the reopening below rebuilds the screen from the label
        // and places set in the Store.
        app.onBackPressed();
        // A label without acceptsCreditCards, with one place without deliveryEnabled
        Store.setLabel(new Label());
        Store.setLabelPlaces(Collections.singletonList(new Place()));
        shadowOf(app).clickMenuItem(R.id.action_profile);
        idle();
        assertEquals(Arrays.asList("Rita Lima", user.getEmail(), "(11) 98765-4321", "Editar perfil",
                "Histórico de pedidos", "Sair"), texts(top().getView()));
    }

    @Test
    public void editChecksTheFieldsAndSavesThemWithThePicture() throws Exception {
        click(R.id.profile_edit_button);
        assertTrue(top() instanceof ProfileEditFragment);
        // An empty first name is rejected with its own error before anything is saved.
        type(R.id.edit_text_first_name, "");
        click(R.id.button_save);
        assertError(R.id.edit_text_first_name, R.string.error_first_name_empty);
        type(R.id.edit_text_first_name, "Rosa");
        // "rosa@exemplo" has no dot after the @, and the form rejects it as an invalid email.
        type(R.id.edit_text_email, "rosa@exemplo");
        click(R.id.button_save);
        assertError(R.id.edit_text_email, R.string.error_email_invalid);

        click(R.id.picture_parse_image_view);
        Intent chooser = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser covers the app; back from it, the name typed before stays.
        controller.pause();
        shadowOf(app).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(galleryPicture()));
        controller.resume();
        assertEquals("Rosa", text(R.id.edit_text_first_name));

        // A new random email avoids clashing with an address another account may already hold.
        String email = "rosa" + UUID.randomUUID().toString().substring(0, 6) + "@exemplo.com";
        type(R.id.edit_text_email, email);
        // The eight typed digits are formatted as day/month/year, so "05031990" reads 05/03/1990
        // and is later stored as 1990-03-05.
        type(R.id.edit_text_birthday, "05031990");
        assertEquals("05/03/1990", text(R.id.edit_text_birthday));
        click(R.id.button_save);
        waitUntil(() -> top() instanceof ProfileFragment);
        // The save is asynchronous, so the test polls until the new email reaches the server
        // before reading the other fields once.
        waitUntil(() -> email.equals(backend("users/" + user.getObjectId()).optString("email")));
        JSONObject saved = backend("users/" + user.getObjectId());
        assertEquals("Rosa", saved.getString("firstName"));
        // Only the first ten characters of the ISO timestamp, the date part, are compared.
        assertEquals("1990-03-05", saved.getJSONObject("birthday").getString("iso").substring(0, 10));
        assertTrue(saved.getJSONObject("profilePicture").getString("name").endsWith("profile_picture.jpg"));
        // The number shown without its country code is saved with it once.
        assertEquals("5511987654321", saved.getString(User.KEY_USER_PHONE_NUMBER));
    }

    @Test
    public void editSavesWhenTheScreenIsLeftDuringThePictureUpload() throws Exception {
        click(R.id.profile_edit_button);
        // A picture that uploads while the user has already gone back: the profile is saved all the same.
        click(R.id.picture_parse_image_view);
        Intent chooser = shadowOf(app).getNextStartedActivityForResult().intent;
        shadowOf(app).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(galleryPicture()));
        type(R.id.edit_text_first_name, "Rosa");
        // The back press follows the save click at once, so the picture upload is still pending
        // when the edit screen is left.
        top().getView().findViewById(R.id.button_save).performClick();
        app.onBackPressed();
        assertTrue(top() instanceof ProfileFragment);
        // The server gets the picture only after the upload finishes; the test then checks the
        // name saved alongside it.
        waitUntil(() -> backend("users/" + user.getObjectId()).has("profilePicture"));
        assertEquals("Rosa", backend("users/" + user.getObjectId()).getString(User.KEY_FIRST_NAME));
    }

    @Test
    public void cardsAreCheckedAddedMadeDefaultAndRemoved() throws Exception {
        click(R.id.button_credit_cards);
        CreditCardsFragment cards = (CreditCardsFragment) top();
        ViewPager pager = cards.getView().findViewById(R.id.credit_cards_view_pager);
        // The pager builds its pages after the fragment is shown, so page returns null until the
        // form exists.
        waitUntil(() -> page(pager, R.id.edit_text_number) != null);
        View form = page(pager, R.id.edit_text_number);
        EditText number = form.findViewById(R.id.edit_text_number);

        // A number with an unknown leading digit fails the brand check.
        number.setText("9111111111111111");
        form.findViewById(R.id.button_add).performClick();
        assertEquals(app.getString(R.string.error_credit_card_brand_invalid), String.valueOf(number.getError()));
        // A Visa-like number differing from the valid one only in its last digit fails as a
        // number, not as a brand.
        number.setText("4111111111111112");
        form.findViewById(R.id.button_add).performClick();
        assertEquals(app.getString(R.string.error_credit_card_number_invalid), String.valueOf(number.getError()));

        number.setText("4111111111111111");
        // The field groups the digits in fours as they are set.
        assertEquals("4111 1111 1111 1111", number.getText().toString());
        ((EditText) form.findViewById(R.id.edit_text_holder)).setText("RITA LIMA");
        ((EditText) form.findViewById(R.id.edit_text_expiration)).setText("1229");
        ((EditText) form.findViewById(R.id.edit_text_cvv)).setText("123");
        form.findViewById(R.id.button_add).performClick();
        // A successful add moves the pager to item 1, the new card's page, once the card page
        // shows the holder.
        waitUntil(() -> pager.getCurrentItem() == 1 && page(pager, R.id.button_default) != null
                && texts(page(pager, R.id.button_default)).contains("RITA LIMA"));
        View cardPage = page(pager, R.id.button_default);
        // The form page is cleared after the add: its four fields are empty and only the button
        // keeps its text.
        assertEquals(Arrays.asList("", "", "", "", "Adicionar cartão de crédito"), texts(page(pager, R.id.edit_text_number)));
        RecyclerView strip = cards.getView().findViewById(R.id.credit_card_recycler_view);
        assertEquals(Arrays.asList("+ Novo cartão", "VISA •••• 1111"), texts(strip));
        assertEquals(Arrays.asList("VISA •••• 1111", "RITA LIMA", "Validade: 12/29", "Tornar padrão"), texts(cardPage));
        // The query matches the card by its last digits and holder, newest first, and takes the
        // first result.
        JSONObject card = backend("classes/CreditCard?where=" + Uri.encode("{\"lastDigits\":\"1111\",\"holder\":\"RITA LIMA\"}")
                + "&order=-createdAt").getJSONArray("results").getJSONObject(0);
        assertEquals("VISA", card.getString("brand"));
        // Only the brand and last digits reach the server; the full number and the CVV must not be
        // stored.
        assertFalse(card.toString().contains("4111111111111111") || card.has("cvv"));
        String cardId = card.getString("objectId");
        waitUntil(() -> backend("users/" + user.getObjectId()).has("creditCards"));

        cardPage.findViewById(R.id.button_default).performClick();
        // Making the card the default swaps its button for a "Cartão padrão" label plus a button
        // to undo it.
        assertEquals(Arrays.asList("VISA •••• 1111", "RITA LIMA", "Validade: 12/29", "Cartão padrão", "Deixar de ser padrão"),
                texts(cardPage));
        waitUntil(() -> {
            JSONObject defaultCard = backend("users/" + user.getObjectId()).optJSONObject("defaultCreditCard");
            return defaultCard != null && cardId.equals(defaultCard.getString("objectId"));
        });
        cardPage.findViewById(R.id.button_remove_default).performClick();
        assertTrue(texts(cardPage).contains("Tornar padrão"));
        waitUntil(() -> !backend("users/" + user.getObjectId()).has("defaultCreditCard"));

        // Removing asks for confirmation; the positive button confirms, and idle lets the pager
        // and strip update.
        cards.getView().findViewById(R.id.remove_card_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Collections.singletonList("+ Novo cartão"), texts(strip));
        // A read of a deleted object returns an error body, which is how the deletion is detected.
        waitUntil(() -> backend("classes/CreditCard/" + cardId).has("error"));
        waitUntil(() -> backend("users/" + user.getObjectId()).getJSONArray("creditCards").length() == 0);
    }

    @Test
    public void addressesSayWhenTheyCannotBeLoaded() throws Exception {
        // The session ends on the server: the addresses' query fails
        String sessions = "sessions?where=" + Uri.encode("{\"sessionToken\":\"" + user.getSessionToken() + "\"}");
        AppTestCase.backend("DELETE", "sessions/" + backend(sessions).getJSONArray("results").getJSONObject(0).getString("objectId"), null);
        click(R.id.address_text_view);
        waitUntil(() -> texts(top().getView()).contains(app.getString(R.string.toast_unexpected_error)));
    }

    @Test
    public void addressesAreSearchedSavedEditedAndDeleted() throws Exception {
        click(R.id.address_text_view);
        AddressesFragment addresses = (AddressesFragment) top();
        // A new user starts with no addresses, so the list shows its empty-state text.
        waitUntil(() -> texts(addresses.getView()).contains("Você ainda não tem endereços cadastrados."));

        click(R.id.add_address_button);
        assertTrue(top() instanceof AddressFragment);
        click(R.id.button_save);
        assertEquals(app.getString(R.string.exception_address_form_incomplete), ShadowToast.getTextOfLatestToast());
        // This zip code finds nothing, so the search reports an error toast.
        type(R.id.edit_text_zip, "99999999");
        click(R.id.button_search_zip);
        waitUntil(() -> app.getString(R.string.exception_address_search_error).equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.edit_text_zip, "01310100");
        // The zip is shown with a dash after five digits but is stored as the eight digits alone,
        // as checked below.
        assertEquals("01310-100", text(R.id.edit_text_zip));
        click(R.id.button_search_zip);
        waitUntil(() -> text(R.id.edit_text_line1).equals("Avenida Paulista"));
        assertEquals(Arrays.asList("Bela Vista", "São Paulo", "SP"),
                Arrays.asList(text(R.id.edit_text_district), text(R.id.edit_text_city), text(R.id.edit_text_state)));
        type(R.id.edit_text_number, "1000");
        click(R.id.button_save);
        waitUntil(() -> top() == addresses);

        RecyclerView list = addresses.getView().findViewById(R.id.addresses_recycler_view);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals(Collections.singletonList("Avenida Paulista, 1000\nBela Vista, São Paulo - SP"), texts(list));
        list.getChildAt(0).findViewById(R.id.edit_item_image_view).performClick();
        waitUntil(() -> top() instanceof AddressFragment && text(R.id.edit_text_line1).equals("Avenida Paulista"));
        assertEquals("01310-100", text(R.id.edit_text_zip));
        type(R.id.edit_text_line2, "apto 12");
        click(R.id.button_save);
        waitUntil(() -> top() == addresses && texts(list).equals(
                Collections.singletonList("Avenida Paulista, 1000 - apto 12\nBela Vista, São Paulo - SP")));
        JSONArray saved = backend("classes/Address?where=" + Uri.encode("{\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\""
                + user.getObjectId() + "\"}}")).getJSONArray("results");
        // One stored address shows the edit updated the record rather than adding a second one.
        assertEquals(1, saved.length());
        assertEquals("01310100", saved.getJSONObject(0).getString("zipCode"));

        list.getChildAt(0).findViewById(R.id.delete_item_image_view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(texts(addresses.getView()).contains("Você ainda não tem endereços cadastrados."));
        String id = saved.getJSONObject(0).getString("objectId");
        // The delete reaches the server asynchronously; polling stops when the object read returns
        // an error.
        waitUntil(() -> backend("classes/Address/" + id).has("error"));
    }

    /**
     * The gallery's answer: a picture that the content resolver serves.
     */
    private Uri galleryPicture() {
        // The content resolver is set to serve an 8×8 PNG at this URI, so reading the chosen
        // picture yields real image bytes.
        Uri picture = Uri.parse("content://com.garvetia.test.gallery/picked");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        return picture;
    }

    /**
     * The pager's page that holds the view of the id, or null.
     */
    private static View page(ViewPager pager, int id) {
        // Each page child is scanned for the id. The first page containing it is returned, and
        // null when no page has been built yet or none holds the view.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(id) != null) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static JSONObject backend(String path) throws Exception {
        // The backend GET returns the raw response body, parsed here into a JSON object.
        return new JSONObject(AppTestCase.backend("GET", path, null));
    }
}
