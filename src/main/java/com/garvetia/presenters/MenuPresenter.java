/*
 * Drives a menu screen for one place by starting three independent background queries: the menu
 * items, the place itself, and the loyalty program of the stored label. As each query finishes on
 * the UI thread, its result is cached and the whole view state is rebuilt from everything cached
 * so far. Partial results therefore appear as they arrive, in whatever order the queries complete.
 * Failures are shown on the view, except when the label has no loyalty program. reloadContent
 * reruns the queries only when more than ten minutes have passed since construction or since the
 * last successful place fetch.
 */
package com.garvetia.presenters;

import bolts.Task;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.garvetia.data.Label;
import com.garvetia.data.LoyaltyProgram;
import com.garvetia.data.MenuItem;
import com.garvetia.data.Place;
import com.garvetia.interactors.LoyaltyProgramInteractor;
import com.garvetia.interactors.MenuInteractor;
import com.garvetia.interactors.PlaceInteractor;
import com.garvetia.stores.Store;
import com.garvetia.views.menu.MenuView;
import com.parse.ParseException;

import java.util.List;

public class MenuPresenter extends MvpBasePresenter<MenuView> {

    private final PlaceInteractor placeInteractor = new PlaceInteractor();

    private final MenuInteractor menuInteractor = new MenuInteractor();

    private final LoyaltyProgramInteractor loyaltyProgramInteractor = new LoyaltyProgramInteractor();

    /**
     * Both fields stay null until their query succeeds, and until then they reach the view as
     * null.
     */
    private List<MenuItem> fetchedMenuItems;
    private Place fetchedPlace;
    private final String placeId;

    /**
     * Set at construction and refreshed only when the place query succeeds, so a failing place
     * query keeps reloadContent eager to retry.
     */
    private long currentTimestamp = System.currentTimeMillis();

    public MenuPresenter(String placeId) {
        super();
        this.placeId = placeId;
    }

    public void loadContent() {
        // Nothing is queried without an attached view or with a null or blank id, so an id of only
        // spaces returns here.
        if(!isViewAttached() || placeId == null || placeId.trim().isEmpty()) {
            return;
        }

        // Pushes the cached state before the queries start, so on the first call the view gets
        // null menu items and place.
        updateView();
        executeQueries();
    }

    public void reloadContent() {
        // Unlike loadContent, this does not check the view or placeId and does not push state
        // first.
        if (hasPassed10min()) executeQueries();
    }

    private void updateView() {
        final MenuView view = getView();
        if (!isViewAttached() || view == null) {
            return;
        }

        // Double-brace initialisation: an anonymous State subclass whose initializer fills the
        // fields. multiplePlaces is true only when there are at least two label places.
        view.loadContent(new MenuView.State() {{
            multiplePlaces = Store.getLabelPlaces().size() > 1;
            loyaltyAvailable = Store.getLoyaltyProgram() != null;
            menuItems = fetchedMenuItems;
            place = fetchedPlace;
        }});
    }

    private void executeQueries() {
        // createWithoutData builds a reference from the id alone, without fetching. The three
        // queries run concurrently, and each success callback calls updateView.
        menuInteractor.getMenuItems(Place.createWithoutData(Place.class, placeId)).onSuccess(task -> {
            fetchedMenuItems = task.getResult();
            updateView();
            return task;
        }, Task.UI_THREAD_EXECUTOR).continueWith(task -> {
            if (task.isFaulted() && getView() != null) {
                getView().showError(task.getError());
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);

        placeInteractor.getFetchedPlace(placeId).onSuccessTask(task -> {
            fetchedPlace = task.getResult();
            updateView();
            currentTimestamp = System.currentTimeMillis();
            return task;
        }, Task.UI_THREAD_EXECUTOR).continueWith(task -> {
            if (task.isFaulted() && getView() != null) {
                getView().showError(task.getError());
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);

        // The loyalty query runs only when a label is stored; otherwise the stored loyalty program
        // is left unchanged.
        Label label = Store.getLabel();

        if (label != null) {
            String labelId = label.getObjectId();
            loyaltyProgramInteractor.getLoyaltyProgram(labelId)
                    .onSuccessTask(task -> {
                        LoyaltyProgram loyaltyProgram = task.getResult();
                        Store.setLoyaltyProgram(loyaltyProgram);
                        updateView();
                        return task;
                    }, Task.UI_THREAD_EXECUTOR)
                    .continueWith(task -> {
                        if (task.isFaulted()) {
                            Exception error = task.getError();
                            boolean showError = true;

                            // no loyalty program for this label is not an error
                            if (error instanceof ParseException && ((ParseException) error).getCode() == ParseException.OBJECT_NOT_FOUND) {
                                // updateView is not called here, so loyaltyAvailable reflects the
                                // cleared program only on the next view update.
                                Store.setLoyaltyProgram(null);
                                showError = false;
                            }

                            if (showError && getView() != null) {
                                getView().showError(error);
                            }
                        }
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
        }
    }

    private boolean hasPassed10min() {
        // 600000 ms is 10 × 60 × 1000. abs makes a clock moved back by more than ten minutes also
        // count as passed.
        return Math.abs(currentTimestamp - System.currentTimeMillis()) > 600000L;
    }

}
