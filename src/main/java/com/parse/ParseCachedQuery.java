package com.parse;

import bolts.Task;

/**
 * A ParseQuery that gets an object from its pin in the local datastore when it is there, and
 * otherwise from the server, pinning what the server returns so the next get finds it locally.
 */
public class ParseCachedQuery<T extends ParseObject> extends ParseQuery<T> {

    /**
     * The pin of what these queries got. Only it is read: the SDK's own pins (a save queued for
     * later holds its object and children) are let go at any time.
     */
    static final String PIN = "ParseCachedQuery";

    public ParseCachedQuery(Class<T> subclass) {
        super(subclass);
    }

    /**
     * Any local failure (not pinned, an included pointer missing locally...) falls back to the
     * server. The callback runs on the main thread; a failed pin still delivers the object.
     */
    public void getCachedOrInBackground(final String objectId, final GetCallback<T> callback) {
        // Copies keep this query's own state unchanged, since getInBackground adds to it.
        new ParseQuery<>(this).fromPin(PIN).getInBackground(objectId).continueWithTask(local -> {
            if (!local.isFaulted() && local.getResult() != null) {
                return local;
            }
            return new ParseQuery<>(this).getInBackground(objectId).onSuccessTask(remote -> {
                final T object = remote.getResult();
                return object.pinInBackground(PIN).continueWith(pin -> object);
            });
        }).continueWith(task -> {
            Exception error = task.getError();
            callback.done(task.getResult(), error == null || error instanceof ParseException
                    ? (ParseException) error : new ParseException(error));
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }
}
