/*
 * Checks browsing from the app's start against the places seeded in the local backend: menus
 * opened from the places list, their texts, the intents of the place screen, favourites persisted
 * server-side, PresenterQuery's caching and pinning, MenuPresenter's reload limit, loyalty-program
 * errors, and how PlaceFragment filters opening times and payment forms. The helpers openMenu,
 * openPlaceInfo and top wait on the fragment manager until the wanted screen has its view. await
 * turns a bolts Task into its result by pumping the main looper until the task completes.
 */
package com.garvetia.browse;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.garvetia.AppTestCase;
import com.garvetia.R;
import com.garvetia.data.Label;
import com.garvetia.data.LoyaltyProgram;
import com.garvetia.data.OpenRange;
import com.garvetia.data.Place;
import com.garvetia.data.User;
import com.garvetia.presenters.MenuPresenter;
import com.garvetia.presenters.OldPlacePresenter;
import com.garvetia.stores.Store;
import com.garvetia.utils.data.PresenterQuery;
import com.garvetia.views.MainLabelActivity;
import com.garvetia.views.cart.AddToCartFragment;
import com.garvetia.views.menu.MenuFragment;
import com.garvetia.views.menu.MenuView;
import com.garvetia.views.place.PlaceFragment;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import bolts.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The menu and place screens, favourites and presenter queries from the app's start, then the
 * rules behind them.
 */
public class BrowseTest extends AppTestCase {

    @Test
    public void menuShowsPlaceLoyaltyAndItemsAndOpensAddToCart() {
        MainLabelActivity activity = startApp();
        View menu = openMenu(activity, "GarveTia Centro");
        // The loyalty text becomes visible only after the loyalty program loads, which can be
        // after the items show.
        waitUntil(() -> menu.findViewById(R.id.loyalty_text_view).getVisibility() == View.VISIBLE);

        List<String> texts = texts(menu);
        // texts.toString() as the message shows everything that was on screen when the check
        // fails; the price string comes from text_price with 24.9.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("GarveTia Centro",
                "Lanches e porções no coração da cidade.", activity.getString(R.string.text_can_change_stamps),
                "X-Burguer", activity.getString(R.string.text_price, 24.9f))));

        // The first menu item of an open place opens AddToCartFragment, and top waits for it.
        item(menu, 0).performClick();
        top(activity, AddToCartFragment.class);
    }

    @Test
    public void closedPlaceItemShowsTheClosedAlert() {
        MainLabelActivity activity = startApp();
        // GarveTia Serra is closed, so tapping an item raises a dialog instead.
        item(openMenu(activity, "GarveTia Serra"), 0).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);

        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(texts(alert.getWindow().getDecorView()).contains(activity.getString(R.string.dialog_closed_for_order_title)));
        // No add-to-cart screen: the menu stays on top.
        top(activity, MenuFragment.class);
    }

    @Test
    public void placeInfoShowsThePlaceAndOpensMapsAndDialer() {
        MainLabelActivity activity = startApp();
        openMenu(activity, "GarveTia Centro");
        View place = openPlaceInfo(activity);

        assertTrue(texts(place).containsAll(Arrays.asList("Lanches e porções no coração da cidade.",
                "Avenida Paulista, 1000, São Paulo - SP", "(11) 3333-4444", "Entrega em 30 a 50 min",
                "Dinheiro", "Vale-refeição", "domingo: 00:00 às 23:59")));

        // The address opens ACTION_VIEW with a geo URI made of latitude, longitude and the address
        // as query.
        place.findViewById(R.id.address_text_view).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("geo:-23.5614,-46.6559?q=Avenida Paulista, 1000, São Paulo - SP", maps.getData().toString());

        // The phone dials with digits only ("tel:1133334444"), though it shows as "(11)
        // 3333-4444".
        place.findViewById(R.id.phone_text_view).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:1133334444", call.getData().toString());
    }

    @Test
    public void favouritesAreSavedAndPutThePlaceFirst() {
        User user = new User();
        user.setUsername("browse-" + UUID.randomUUID() + "@example.com");
        user.setPassword("secret");
        await(user.signUpInBackground());
        // The count before the change, so the later check for exactly one more holds whatever
        // earlier runs left.
        int favorites = await(ParseQuery.getQuery(Place.class).getInBackground("PlacePraia")).getInt(Place.KEY_NUMBER_OF_FAVORITES);

        MainLabelActivity activity = startApp();
        // Before any favourite, Centro is listed first.
        assertEquals("GarveTia Centro", placeName(activity, 0));
        View menu = openMenu(activity, "GarveTia Praia");
        item(menu, 0).findViewById(R.id.favorite_check_box).performClick();
        View place = openPlaceInfo(activity);
        place.findViewById(R.id.favorite_check_box).performClick();

        // Counts 1 only when this user's favourite places contain PlacePraia and favourite menu
        // items exist.
        waitUntil(() -> await(ParseQuery.getQuery(User.class).whereEqualTo("objectId", user.getObjectId())
                .whereEqualTo(User.KEY_FAVORITE_PLACES, Place.createWithoutData(Place.class, "PlacePraia"))
                .whereExists(User.KEY_FAVORITE_MENU_ITEMS).countInBackground()) == 1);
        waitUntil(() -> await(ParseQuery.getQuery(Place.class).whereEqualTo("objectId", "PlacePraia")
                .whereEqualTo(Place.KEY_NUMBER_OF_FAVORITES, favorites + 1).countInBackground()) == 1);
        // A new start lists the favourite place first.
        assertEquals("GarveTia Praia", placeName(startApp(), 0));
    }

    @Test
    public void presenterQueryGivesPlacePresentersAndPinsTheGotPlace() {
        MainLabelActivity activity = startApp();
        // Another pin holds the place for a while, as a save queued for later holds its children
        List<Place> serra = new ArrayList<>();
        // The Store's own instance of PlaceSerra, so the pin below holds that object.
        for (Place place : Store.getLabelPlaces()) {
            if (place.getObjectId().equals("PlaceSerra")) {
                serra.add(place);
            }
        }
        // Pinned under another label, as a queued save would hold it in the local datastore.
        await(ParseObject.pinAllInBackground("queued", serra));
        PresenterQuery<Place, OldPlacePresenter> query = new PresenterQuery<>(activity, Place.class, OldPlacePresenter.class);
        List<OldPlacePresenter> got = new ArrayList<>();
        query.getCachedOrInBackground("PlaceSerra", (OldPlacePresenter presenter, Exception e) -> got.add(presenter));
        waitUntil(() -> got.size() == 1);
        assertEquals("GarveTia Serra", got.get(0).getItem().getName());
        // Once "queued" is unpinned, finding PlaceSerra still in the local datastore shows that
        // getCachedOrInBackground pinned it too.
        await(ParseObject.unpinAllInBackground("queued"));
        assertEquals("GarveTia Serra", await(ParseQuery.getQuery(Place.class).fromLocalDatastore().getInBackground("PlaceSerra")).getName());

        List<OldPlacePresenter> found = new ArrayList<>();
        // Open places by name: two are expected, and GarveTia Praia sorts second.
        query.whereEqualTo(Place.KEY_OPEN, true).orderByAscending(Place.KEY_NAME);
        query.findInBackground((List<OldPlacePresenter> presenters, Exception e) -> found.addAll(presenters));
        waitUntil(() -> found.size() == 2);
        assertEquals("GarveTia Praia", found.get(1).getItem().getName());
    }

    @Test
    @Config(instrumentedPackages = "com.garvetia.presenters")
    public void menuReloadsAtMostOnceInTenMinutes() {
        startApp();
        List<MenuView.State> states = new ArrayList<>();
        MenuPresenter presenter = new MenuPresenter("PlaceCentro");
        presenter.attachView(new MenuView() {
            public void loadContent(State state) { states.add(state); }
            public void showError(Throwable e) { throw new AssertionError(e); }
        });
        presenter.loadContent();
        // A first load sends four states to the view.
        waitUntil(() -> states.size() == 4);

        // Nine minutes on, a reload sends nothing; settle gives it a second to prove it.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(9));
        presenter.reloadContent();
        settle();
        assertEquals(4, states.size());

        // Two more minutes make eleven in all, past the ten-minute limit, so the reload sends
        // three more states: 4 + 3 = 7.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        presenter.reloadContent();
        waitUntil(() -> states.size() == 7);
    }

    @Test
    public void missingLoyaltyProgramIsClearedWithoutError() {
        MainLabelActivity activity = startApp();
        // A label the backend holds with no loyalty program; the empty program set next shows
        // whether the menu clears it.
        Store.setLabel(Label.createWithoutData(Label.class, "NoLoyaltyLabel"));
        Store.setLoyaltyProgram(new LoyaltyProgram());
        openMenu(activity, "GarveTia Centro");
        waitUntil(() -> Store.getLoyaltyProgram() == null);
        settle();
        // Clearing it raises no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void otherLoyaltyErrorIsShown() {
        MainLabelActivity activity = startApp();
        // An unsaved label makes the loyalty lookup fail in another way, which shows the generic
        // toast.
        Store.setLabel(new Label());
        openMenu(activity, "GarveTia Centro");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.exception_something_is_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void placeInfoOrdersAndFiltersOpeningTimesAndDropsUnsupportedPaymentForms() {
        MainLabelActivity activity = startApp();
        List<ParseObject> saved = new ArrayList<>(Arrays.asList(range(3, 18, 23), range(1, 12, 15),
                range(1, 8, 10), range(0, 8, 10), range(8, 8, 10), range(2, 8, 10)));
        // The day-2 range loses its end and must not be listed.
        saved.get(5).remove("end");
        Place place = new Place();
        place.put(Place.KEY_OPEN_RANGES, new ArrayList<>(saved));
        place.put(Place.KEY_PAYMENT_FORMS, Arrays.asList("PIX", "CASH", "CHEQUE", "DEBIT_CARD"));
        // The OpenRange objects are new children of the place and are saved with it.
        await(place.saveInBackground());
        // Added so the cleanup deletes the place along with its ranges.
        saved.add(place);

        activity.navigateTo(PlaceFragment.getInstance(place.getObjectId()));
        View screen = top(activity, PlaceFragment.class).getView();
        waitUntil(() -> texts(screen.findViewById(R.id.opening_times_layout)).size() > 0);
        // Days 0 and 8 and the range without an end are dropped. Day 1 shows as domingo and day 3
        // as terça-feira, sorted by day then start, so 08:00 comes before 12:00 whatever the saved
        // order.
        assertEquals(Arrays.asList("domingo: 08:00 às 10:00", "domingo: 12:00 às 15:00", "terça-feira: 18:00 às 23:00"),
                texts(screen.findViewById(R.id.opening_times_layout)));
        // PIX and CHEQUE are dropped; CASH and DEBIT_CARD map to their labels.
        assertEquals(Arrays.asList("Dinheiro", "Cartão de débito na entrega"),
                texts(screen.findViewById(R.id.payment_forms_layout)));
        await(ParseObject.deleteAllInBackground(saved));
    }

    private static OpenRange range(int day, int startHour, int endHour) {
        OpenRange range = new OpenRange();
        range.put("day", day);
        // Times are milliseconds from midnight, 3600000 per hour; for example 18 gives 64800000.
        range.put("start", startHour * 3600000);
        range.put("end", endHour * 3600000);
        return range;
    }

    private static View openMenu(MainLabelActivity activity, String placeName) {
        ListView places = activity.findViewById(R.id.places_list_view);
        // Clicks each position whose place has that name, using the child view at the same index,
        // so the place must be among the list's laid-out children.
        for (int i = 0; i < places.getCount(); i++) {
            if (placeName(activity, i).equals(placeName)) {
                places.performItemClick(places.getChildAt(i), i, i);
            }
        }
        View menu = top(activity, MenuFragment.class).getView();
        // The menu is ready once its RecyclerView has laid out at least one item.
        waitUntil(() -> ((RecyclerView) menu.findViewById(R.id.menu_items_recycler_view)).getChildCount() > 0);
        return menu;
    }

    private static View openPlaceInfo(MainLabelActivity activity) {
        top(activity, MenuFragment.class).getView().findViewById(R.id.place_info_button).performClick();
        View place = top(activity, PlaceFragment.class).getView();
        // The place screen is filled once the opening times show.
        waitUntil(() -> texts(place.findViewById(R.id.opening_times_layout)).size() > 0);
        return place;
    }

    private static String placeName(MainLabelActivity activity, int position) {
        ListView places = activity.findViewById(R.id.places_list_view);
        return ((OldPlacePresenter) places.getItemAtPosition(position)).getItem().getName();
    }

    private static View item(View menu, int position) {
        // Child index, so only laid-out items can be reached.
        return ((RecyclerView) menu.findViewById(R.id.menu_items_recycler_view)).getChildAt(position);
    }

    /**
     * The fragment on top of the screen once it is of the given class and has its view.
     */
    private static <F extends Fragment> F top(MainLabelActivity activity, Class<F> type) {
        // Refilled on every poll, so the fragment returned is the last one seen when the condition
        // held.
        List<Fragment> fragments = new ArrayList<>();
        waitUntil(() -> {
            fragments.clear();
            fragments.addAll(activity.getSupportFragmentManager().getFragments());
            // The last fragment in the manager's list is taken as the one on top.
            return !fragments.isEmpty() && type.isInstance(fragments.get(fragments.size() - 1))
                    && fragments.get(fragments.size() - 1).getView() != null;
        });
        return type.cast(fragments.get(fragments.size() - 1));
    }

    private static <T> T await(Task<T> task) {
        waitUntil(task::isCompleted);
        // A faulted task fails the test with its error instead of returning a null result.
        if (task.isFaulted()) {
            throw new AssertionError(task.getError());
        }
        return task.getResult();
    }

    /**
     * Lets a second go by, to see that something does not happen.
     */
    private static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // waitUntil pumps the main looper throughout, so callbacks that would arrive within the
        // second still run.
        waitUntil(() -> System.currentTimeMillis() > end);
    }
}
