/*
 * Mosby MVP view that shows a MainView, reports errors and requests location permission.
 */
package com.garvetia.views;

import com.garvetia.views.viewModels.MainView;
import com.hannesdorfmann.mosby.mvp.MvpView;

public interface MainLabelView extends MvpView {

    void loadContent(MainView mainView);

    void showError(Throwable e);

    void askForLocationPermission();
}
