package com.garvetia.views.common;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * Stands in for mosby's MvpLceFragment, whose module is not available: a BaseMvpFragment whose
 * subclass loads its data and shows the loading, content and error states itself.
 */
public abstract class BaseMvpLceFragment<V extends MvpView, P extends MvpPresenter<V>> extends BaseMvpFragment<V, P> {

    public abstract void loadData(boolean pullToRefresh);

    public abstract void showLoading(boolean pullToRefresh);

    public abstract void showContent();

    public abstract void showError(Throwable e, boolean pullToRefresh);
}
