package com.garvetia.views.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * A mosby MvpFragment with the overlay behaviour of BaseFragment, shared through
 * BaseFragmentHelper.
 */
public abstract class BaseMvpFragment<V extends MvpView, P extends MvpPresenter<V>> extends MvpFragment<V, P> {

    private final BaseFragmentHelper mHelper = new BaseFragmentHelper(this);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // mosby attaches the view to the presenter before the helper binds the views.
        super.onViewCreated(view, savedInstanceState);
        mHelper.onViewCreated();
    }

    @Override
    public void onStart() {
        super.onStart();
        mHelper.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        mHelper.onPause();
    }

    protected void navigateTo(Fragment f) {
        mHelper.navigateTo(f);
    }

    public void dismiss() {
        mHelper.dismiss();
    }
}
