/*
 * Checks the start screen's place list and error states, the cart-update notification preference
 * and the closed-place wording of OldPlacePresenter. Tests that rewrite a backend object first
 * copy the member they change out of its JSON. They put it back in a finally block, so later tests
 * see the data unchanged. The weekday tests build places in memory and derive expected days from
 * Calendar.DAY_OF_WEEK, so they pass on any day they run.
 */
package com.garvetia.start;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.garvetia.AppTestCase;
import com.garvetia.R;
import com.garvetia.data.OpenRange;
import com.garvetia.data.Place;
import com.garvetia.data.User;
import com.garvetia.presenters.OldPlacePresenter;
import com.garvetia.utils.DateTimeUtils;
import com.garvetia.views.MainLabelActivity;
import com.parse.ParseInstallation;
import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app start and the notification setting, against the sample label of the backend stand-in.
 */
public class StartTest extends AppTestCase {

    /**
     * REST paths of the backend objects that the tests read and temporarily rewrite.
     */
    private static final String LABEL = "classes/Label/GarveTiaLb1";
    private static final String SERRA = "classes/Place/PlaceSerra";

    @Test
    public void startShowsPlacesFavouriteOpenFirstThenOpenThenFavouriteClosedThenClosed() throws Exception {
        User user = new User();
        user.setUsername(UUID.randomUUID() + "@example.com");
        user.setPassword("secret");
        user.signUp();
        // Praia and Serra become favourites, while the third place stays a plain one.
        user.addAll(User.KEY_FAVORITE_PLACES, Arrays.asList(
                ParseObject.createWithoutData(Place.class, "PlacePraia"),
                ParseObject.createWithoutData(Place.class, "PlaceSerra")));
        user.save();
        // Serra opens in the evenings: without its ranges it is closed whatever the time.
        String ranges = backend("GET", SERRA, null).replaceAll(".*(\"openRanges\":\\[[^]]*]).*", "$1");
        backend("PUT", SERRA, "{\"openRanges\":[]}");
        try {
            MainLabelActivity activity = startApp();

            ListView places = (ListView) activity.findViewById(R.id.places_list_view);
            waitUntil(() -> places.getChildCount() == 3);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < places.getChildCount(); i++) {
                List<String> row = texts(places.getChildAt(i));
                names.add(row.get(0));
                // Only the first two rows are open; the third, Serra, is closed.
                assertTrue(row.toString(), row.contains(i < 2 ? "Aberto das 00:00 às 23:59" : "Fechado"));
            }
            // Favourite open comes first, then the open place, then the closed favourite.
            assertEquals(Arrays.asList("GarveTia Praia", "GarveTia Centro", "GarveTia Serra"), names);
        } finally {
            backend("PUT", SERRA, "{" + ranges + "}");
        }
    }

    @Test
    public void labelWithoutPlacesShowsError() {
        // The label's "places" member is saved the same way before being emptied, and restored
        // afterwards.
        String places = backend("GET", LABEL, null).replaceAll(".*(\"places\":\\[[^]]*]).*", "$1");
        backend("PUT", LABEL, "{\"places\":[]}");
        try {
            MainLabelActivity activity = startApp();
            TextView error = (TextView) activity.findViewById(R.id.error_text_view);
            assertEquals("Nenhum restaurante encontrado.", error.getText().toString());
        } finally {
            backend("PUT", LABEL, "{" + places + "}");
        }
    }

    @Test
    public void noInternetShowsError() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection at start.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        MainLabelActivity activity = startApp();

        TextView error = (TextView) activity.findViewById(R.id.error_text_view);
        assertEquals("Sem conexão com a internet.", error.getText().toString());
    }

    @Test
    public void notificationSettingSubscribesAndUnsubscribesTheInstallation() throws Exception {
        startApp();
        Context context = RuntimeEnvironment.getApplication();
        ParseInstallation.getCurrentInstallation().save();
        String installation = "classes/_Installation/" + ParseInstallation.getCurrentInstallation().getObjectId();
        String key = context.getString(R.string.preference_key_cart_update_notifications);

        // Writing false before true makes the true write a change whatever value was stored, so
        // the preference listener sees it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, false).commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, true).commit();
        // The subscription is saved asynchronously, so the server installation is polled for the
        // channel.
        waitUntil(() -> backend("GET", installation, null).contains("\"channels\":[\"cartUpdate\"]"));

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, false).commit();
        waitUntil(() -> backend("GET", installation, null).contains("\"channels\":[]"));
        assertFalse(ParseInstallation.getCurrentInstallation().getList("channels").contains("cartUpdate"));
    }

    @Test
    public void closedPlaceOpensTomorrowOrOnTheNearestWeekdayAhead() {
        Context context = RuntimeEnvironment.getApplication();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        // DAY_OF_WEEK runs 1 to 7, and today % 7 + 1 is tomorrow; for Saturday (7) it wraps to
        // Sunday (1). Today has no range, so the hour does not matter.
        OldPlacePresenter tomorrow = new OldPlacePresenter(context, placeOpenOn(today % 7 + 1));
        assertEquals(context.getString(R.string.text_place_closed_until_day, context.getString(R.string.text_tomorrow)),
                tomorrow.getPlaceOpenStatus());
        // The expected time is the start of today plus one day at 10:00, the ranges' opening hour.
        Calendar expected = DateTimeUtils.getStartOfTheDay(new Date());
        expected.add(Calendar.DAY_OF_MONTH, 1);
        expected.set(Calendar.HOUR_OF_DAY, 10);
        assertEquals(expected.getTime(), tomorrow.getNextOpenTime().getTime());

        // Days counted from today: the nearest one ahead is named, whatever their numbers.
        OldPlacePresenter later = new OldPlacePresenter(context,
                placeOpenOn((today + 5) % 7 + 1, (today + 4) % 7 + 1, (today + 1) % 7 + 1));
        assertEquals(context.getString(R.string.text_place_closed_until_day, OldPlacePresenter.weekdayName((today + 1) % 7 + 1)),
                later.getPlaceOpenStatus());

        // At local noon, past today's closing, with no opening tomorrow: the day after is named.
        TimeZone zone = TimeZone.getDefault();
        // The offset is 12 minus the current UTC hour, which makes local time noon. At 15:00 UTC
        // the offset is −3 and the local clock reads 12:00, past the 10:00–12:00 range.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - LocalTime.now(ZoneOffset.UTC).getHour())));
        try {
            int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            // The place opens today and the day after tomorrow, so with today's range over, the
            // later day is the next opening.
            OldPlacePresenter closedTomorrow = new OldPlacePresenter(context, placeOpenOn(weekday, (weekday + 1) % 7 + 1));
            assertEquals(context.getString(R.string.text_place_closed_until_day, OldPlacePresenter.weekdayName((weekday + 1) % 7 + 1)),
                    closedTomorrow.getPlaceOpenStatus());
        } finally {
            // The default zone is process-wide, so it is restored even when the assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * A place open from 10:00 to 12:00 on these weekdays.
     */
    private static Place placeOpenOn(int... weekdays) {
        List<OpenRange> ranges = new ArrayList<>();
        for (int weekday : weekdays) {
            OpenRange range = new OpenRange();
            range.put(OpenRange.KEY_DAY, weekday);
            // Times are milliseconds from midnight: 10 × 3,600,000 = 36,000,000 is 10:00, and 12 ×
            // 3,600,000 is 12:00.
            range.put(OpenRange.KEY_START, 10 * 3600000L);
            range.put(OpenRange.KEY_END, 12 * 3600000L);
            ranges.add(range);
        }
        Place place = new Place();
        place.put(Place.KEY_OPEN_RANGES, ranges);
        return place;
    }
}
