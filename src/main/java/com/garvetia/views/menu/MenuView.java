package com.garvetia.views.menu;

import com.garvetia.data.MenuItem;
import com.garvetia.data.Place;
import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

public interface MenuView extends MvpView {

    /**
     * Called again as each query finishes; menuItems and place stay null until theirs arrives.
     */
    void loadContent(State state);

    void showError(Throwable e);

    class State {
        public boolean multiplePlaces;
        public boolean loyaltyAvailable;
        public List<MenuItem> menuItems;
        public Place place;
    }
}
