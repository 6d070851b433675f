package com.garvetia.views.viewModels;

import com.garvetia.data.Label;

/**
 * What the main screen needs once the label has loaded.
 */
public class MainView {
    /**
     * More than one place: the places list is shown instead of the only place's menu.
     */
    public boolean multiplePlaces;
    public Label appLabel;
}
