package com.garvetia.presenters;

import android.content.Context;

import com.parse.ParseObject;

/**
 * Base of the presenters that wrap one Parse object for display. Subclasses keep the
 * (Context, item) constructor, which PresenterQuery finds by reflection.
 */
public abstract class Presenter<T extends ParseObject> {

    protected final Context mContext;
    private final T mItem;

    public Presenter(Context context, T item) {
        mContext = context;
        mItem = item;
    }

    public T getItem() {
        return mItem;
    }
}
