package com.garvetia.views.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

/**
 * The binding of BaseFragment, in the generic shape of the committed bindings (butterknife 8.5.1
 * would generate a non-generic one, which AddToCartFragment_ViewBinding cannot extend). BaseFragment
 * binds no views, so this only holds the target; ButterKnife.bind also uses it for subclasses
 * without bindings of their own.
 */
public class BaseFragment_ViewBinding<T extends BaseFragment> implements Unbinder {
    protected T target;

    @UiThread
    public BaseFragment_ViewBinding(T target, View source) {
        this.target = target;
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind throws, as in the generated bindings.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
