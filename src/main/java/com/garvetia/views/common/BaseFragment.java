package com.garvetia.views.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the overlay screens. The lifecycle goes to a BaseFragmentHelper, which binds the views,
 * dims the background and handles back; subclasses open and close screens through it. It has no
 * Butterknife annotations of its own: its binding, the parent of the committed
 * AddToCartFragment_ViewBinding, is BaseFragment_ViewBinding, written in that binding's shape.
 */
public class BaseFragment extends Fragment {

    private final BaseFragmentHelper mHelper = new BaseFragmentHelper(this);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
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

    public void dismissAll() {
        mHelper.dismissAll();
    }
}
