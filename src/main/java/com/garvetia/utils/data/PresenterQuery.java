/*
 * Runs Parse queries for model type T but hands results to callers as presenter objects of type E,
 * each built by reflection from E's public constructor taking (Context, T). The constructor is
 * looked up once when the query is created, and the stored context is passed to every presenter it
 * builds. Both callback overloads wrap the matching Parse callback: on success each model is
 * turned into a presenter through getPresenterForItem, and a Parse error or any exception thrown
 * while building presenters is passed on as the exception, with null results.
 */
package com.garvetia.utils.data;

import android.content.Context;

import com.garvetia.presenters.Presenter;
import com.parse.ParseCachedQuery;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper around the ParseQuery.
 * We will create and return E generic type objects instead T when
 * we return results in a callback
 */
public class PresenterQuery<T extends ParseObject, E extends Presenter<T>>
        extends ParseCachedQuery<T> {

    protected Context mContext;
    private Constructor<E> mPresenterConstructor;
    private Class<T> mModelClass;

    public PresenterQuery(Context context, Class<T> model, Class<E> presenter) {
        super(model);
        mContext = context;
        mModelClass = model;
        try {
            // E must declare a public constructor with exactly these parameter types; if it does
            // not, the lookup leaves the field null.
            mPresenterConstructor = presenter //(Context, model) constructor
                    .getConstructor(Context.class, mModelClass);
        } catch (NoSuchMethodException e) {
        }
    }

    public void getCachedOrInBackground(String objectId, final GetCallback<E> callback) {
        getCachedOrInBackground(objectId, new com.parse.GetCallback<T>() {
            @Override
            public void done(T object, ParseException e) {
                if (e == null) {
                    try {
                        callback.done(getPresenterForItem(object), null);
                    } catch (Exception ex) {
                        callback.done(null, ex);
                    }

                } else {
                    callback.done(null, e);
                }
            }
        });
    }

    public void findInBackground(final FindCallback<E> callback) {
        findInBackground(new com.parse.FindCallback<T>() {
            @Override
            public void done(List<T> objects, ParseException e) {
                if (e == null) {
                    try {
                        // Presized to the result count, and filled in the same order as the query
                        // results.
                        ArrayList<E> presentersItems
                                = new ArrayList<>(objects.size());

                        for (T item : objects) {
                            presentersItems.add(getPresenterForItem(item));
                        }
                        callback.done(presentersItems, null);
                    } catch (Exception ex) {
                        callback.done(null, ex);
                    }
                } else {
                    callback.done(null, e);
                }
            }
        });
    }

    /**
     * Reflection errors, and any exception thrown by E's constructor, reach the caller as a plain
     * Exception, which both callbacks catch and report.
     */
    public E getPresenterForItem(T item) throws Exception {
        return mPresenterConstructor.newInstance(mContext, item);
    }

    /**
     * Reports a plain Exception rather than ParseException, so that reflection failures can reach
     * the caller as well as query errors.
     */
    public interface GetCallback<O extends Presenter> {
        void done(O presenter, Exception exception);
    }

    public interface FindCallback<O extends Presenter> {
        void done(List<O> presenters, Exception exception);
    }
}
