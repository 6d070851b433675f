/*
 * Builds the place detail screen for one place id and turns view actions into map and phone
 * navigation. Each public action gets the place through getPlaceTask and runs a success
 * continuation on the UI thread. A continueWith step then shows any fault on the view. loadContent
 * and tryOpenPhone store the fetched place in the field, so later actions reuse it instead of
 * waiting on the interactor result. getPaymentForms and getOpeningTimes turn raw place data into
 * view models for the content state.
 */
package com.garvetia.presenters;

import android.net.Uri;
import android.support.annotation.Nullable;

import bolts.Task;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.garvetia.data.OpenRange;
import com.garvetia.data.Place;
import com.garvetia.interactors.PlaceInteractor;
import com.garvetia.views.place.PlaceView;
import com.garvetia.views.viewModels.OpeningTime;
import com.garvetia.views.viewModels.PaymentOption;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlacePresenter extends MvpBasePresenter<PlaceView> {

    private final PlaceInteractor placeInteractor = new PlaceInteractor();
    private final String placeId;
    /**
     * Null until loadContent or tryOpenPhone succeeds; once set, getPlaceTask completes at once
     * with this value.
     */
    @Nullable private Place place;

    public PlacePresenter(String placeId) {
        this.placeId = placeId;
    }

    public void loadContent() {
        // onSuccess runs only when the fetch succeeded; a fault skips it and reaches the
        // continueWith below.
        getPlaceTask().onSuccess(task -> {
            place = task.getResult();
            if (isViewAttached()) {
                // The state is filled only while a view is attached, but the place is cached above
                // either way.
                getView().loadContent(new PlaceView.State() {{
                    final Place place = task.getResult();
                    this.description = place.getDescription();
                    this.phone = placeInteractor.getFormattedNumber(place);
                    this.address = place.getAddress();
                    this.minDeliveryTime = place.getMinDeliveryTime();
                    this.maxDeliveryTime = place.getMaxDeliveryTime();
                    this.paymentForms = getPaymentForms(place);
                    this.openingTimes = getOpeningTimes(place);
                }});
            }
            // Returning the task passes it on, so an exception thrown inside this block faults the
            // chain and is shown by the next step.
            return task;
        }, Task.UI_THREAD_EXECUTOR).continueWith(task -> {
            if (task.isFaulted() && isViewAttached()) {
                getView().showError(task.getError());
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    public void tryOpenAddress() {
        getPlaceTask().onSuccess(task -> {
            final Place place = task.getResult();
            final double latitude = place.getGeolocation().getLatitude();
            final double longitude = place.getGeolocation().getLongitude();
            // For example, latitude 40.1 and longitude -3.5 give "geo:40.1,-3.5?q=" followed by
            // the place's address.
            final Uri gmmIntentUri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + place.getAddress());
            if (isViewAttached()) {
                getView().navigateToMaps(gmmIntentUri);
            }

            return task;
        }, Task.UI_THREAD_EXECUTOR).continueWith(task -> {
            if (task.isFaulted() && isViewAttached()) {
                getView().showError(task.getError());
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    public void tryOpenPhone() {
        getPlaceTask().onSuccess(task -> {
            place = task.getResult();
            Uri phoneUri = placeInteractor.getPhoneUri(place);
            if (isViewAttached()) {
                getView().navigateToCall(phoneUri);
            }
            // Returning null keeps the chain's result empty; only a fault matters to the error
            // step below.
            return null;
        }, Task.UI_THREAD_EXECUTOR).continueWith(task -> {
            if (task.isFaulted() && isViewAttached()) {
                getView().showError(task.getError());
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The interactor is still called when a place is cached, but its task is replaced by one that
     * has already completed with the cached place.
     */
    private Task<Place> getPlaceTask() {
        Task<Place> placeTask = placeInteractor.getFetchedPlace(placeId);
        if (place != null) {
            placeTask = Task.forResult(place);
        }
        return placeTask;
    }

    private List<PaymentOption> getPaymentForms(Place place) {
        final List<String> paymentForms = place.getPaymentForms();
        final List<PaymentOption> paymentOptions = new ArrayList<>(paymentForms.size());
        for (final String payform : paymentForms) {
            // Payment forms the app does not support are left out, so the result can be shorter
            // than the place's list.
            if (placeInteractor.appSupportPaymentForm(payform)) {
                paymentOptions.add(new PaymentOption() {{
                    this.optionStringResource = placeInteractor.getStringResource(payform);
                }});
            }
        }
        return paymentOptions;
    }

    private List<OpeningTime> getOpeningTimes(Place place) {
        // Copies the ranges so that sorting does not reorder the place's own list.
        final List<OpenRange> openRanges = new ArrayList<>(place.getOpenRanges());
        final List<OpeningTime> openingTimes = new ArrayList<>();
        // Orders by day, then by start time
        final Comparator<OpenRange> comparator = (lhs, rhs) -> {
            if (lhs.getDay() == rhs.getDay()) {
                // This comparator never returns 0, so ties on day and start time still get a fixed
                // order.
                return lhs.getStart() >= rhs.getStart() ? 1 : -1;
            } else {
                return lhs.getDay() >= rhs.getDay() ? 1 : -1;
            }
        };
        Collections.sort(openRanges, comparator);

        for (final OpenRange openRange : openRanges) {
            // Ranges without day, start or end, or with a day outside 1 to 7, are left out. That
            // range matches the getWeekdays indices, where Sunday is 1.
            if (openRange.has("day") &&
                    openRange.has("end") &&
                    openRange.has("start") &&
                    openRange.getDay() > 0 && openRange.getDay() <= 7) {
                openingTimes.add(new OpeningTime() {{
                    // Uses the default locale's weekday name, so day 2 becomes "Monday" in
                    // English.
                    this.weekday = DateFormatSymbols.getInstance().getWeekdays()[openRange.getDay()];
                    this.startTime = openRange.getStart();
                    this.endTime = openRange.getEnd();
                }});
            }
        }
        return openingTimes;
    }
}
