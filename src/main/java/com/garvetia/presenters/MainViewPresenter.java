/*
 * Loads the app's label at startup. It checks connectivity, refreshes the Parse config, then
 * fetches the label whose id comes from resources. The label and its places are stored in Store
 * and tied to this installation, and the view is told whether there is more than one place. Any
 * error is shown on the view, and the location permission is requested afterwards if it is
 * missing.
 */
package com.garvetia.presenters;

import android.content.Context;

import bolts.Task;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.garvetia.R;
import com.garvetia.data.Label;
import com.garvetia.interactors.LabelInteractor;
import com.garvetia.stores.Store;
import com.garvetia.utils.InternetUtils;
import com.garvetia.utils.LocationUtils;
import com.garvetia.utils.exceptions.Exceptions;
import com.garvetia.views.MainLabelView;
import com.garvetia.views.viewModels.MainView;
import com.parse.ParseConfig;
import com.parse.ParseInstallation;

public class MainViewPresenter extends MvpBasePresenter<MainLabelView> {

    private final LabelInteractor interactor = new LabelInteractor();

    public void loadContent(Context context) {

        // Without a connection, only the error is shown and no permission prompt follows.
        if (!InternetUtils.isConnected(context)) {
            getView().showError(Exceptions.NO_INTERNET_AVAILABLE);
        } else {
            final String labelId = context.getString(R.string.label_id);

            // continueWithTask ignores the config result, so the label is fetched even when the
            // config refresh fails.
            ParseConfig.getInBackground().continueWithTask(task -> interactor.getLabel(labelId)).onSuccess(task -> {

                final Label label = task.getResult();

                // Store is filled before the empty check, so a label with no places is still
                // stored.
                Store.setLabelPlaces(label.getPlaces());
                Store.setLabel(label);

                associateLabelToInstallation(label);

                // Throwing here faults the task, and the next continuation shows the error.
                if (label.getPlaces().size() == 0)
                    throw Exceptions.NO_PLACE_FOUND_FOR_LABEL;
                else if (isViewAttached())
                    getView().loadContent(new MainView() {{
                        // This is true for two or more places, so a single place gives false.
                        multiplePlaces = label.getPlaces().size() > 1;
                        appLabel = label;
                    }});
                return null;
            }, Task.UI_THREAD_EXECUTOR).continueWith(task -> {
                if (isViewAttached() && task.isFaulted()) {
                    getView().showError(task.getError());
                }
                return null;
            }, Task.UI_THREAD_EXECUTOR).continueWith(task -> {
                // This runs after both success and failure of the chain above.
                if (!LocationUtils.hasLocationPermission(context) && isViewAttached()) {
                    getView().askForLocationPermission();
                }
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    private void associateLabelToInstallation(Label label) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("label", label);
        // saveEventually stores the change locally and sends it once the server can be reached, so
        // no result is awaited here.
        installation.saveEventually();
    }
}
