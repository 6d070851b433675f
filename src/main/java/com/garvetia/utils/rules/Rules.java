/*
 * Reads feature flags from the Parse remote config through a lazily created singleton. Creating
 * the instance starts a background config fetch that is cached in mConfig on success. shouldUpdate
 * answers from that cache, or fetches the config first when nothing is cached, and resolves a
 * Bolts task to true only when the current app version string is listed under the update key. The
 * card check fetches the config anew on each call; when its removal flag is on, it deletes the
 * current user's cards matching isPaylevenOnlyCreditCard, saves the user with the remaining cards,
 * and tells the listener whether any card was removed.
 */
package com.garvetia.utils.rules;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.garvetia.data.CreditCard;
import com.garvetia.data.User;
import com.garvetia.utils.Settings;
import com.parse.ConfigCallback;
import com.parse.GetCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * The Rules allow us to easily change the behavior of the application
 * via Parse Config (which access our backend config values online)
 *
 * Also, this can be used as Feature Flag by activating and deactivating small features for a specific app versions
 */
public class Rules {

    private static Rules ourInstance;

    /**
     * Config key whose value is read as a list of app version strings.
     */
    public static final String KEY_RULE_SHOULD_UPDATE = "ruleShouldUpdate";

    /**
     * Stays null until a fetch succeeds; it is written only from the fetch callbacks.
     */
    private ParseConfig mConfig;

    /**
     * A failed fetch here leaves mConfig null, so shouldUpdate will fetch the config itself later.
     */
    private Rules() {
        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig config, ParseException e) {
                if (e == null) {
                    mConfig = config;
                }
            }
        });
    }

    /**
     * The first call creates the instance and so starts the config fetch.
     */
    public static Rules getInstance() {

        if (ourInstance == null) {
            ourInstance = new Rules();
        }
        return ourInstance;
    }

    /**
     * Checks whether the current app version is listed in the config's update rule
     *
     * @return a task with a boolean indicating if the app should update or not
     */
    public Task<Boolean> shouldUpdate() {
        // Both branches resolve this one source, so callers get a single task whether or not a
        // fetch was needed.
        final TaskCompletionSource<Boolean> task = new TaskCompletionSource<Boolean>();

        if (mConfig == null) { // In case we failed or has not fetched from Parse before
            ParseConfig.getInBackground()
                    .onSuccess(new Continuation<ParseConfig, Object>() {
                        @Override
                        public Object then(Task<ParseConfig> configTask) throws Exception {
                            // Caching the config makes later calls take the cached branch with no
                            // network request.
                            mConfig = configTask.getResult();

                            List<String> shouldUpdateArray
                                    = (List<String>) mConfig.get(KEY_RULE_SHOULD_UPDATE);

                            // A list containing the current version string gives true; a list
                            // without it, or no value under the key, gives false.
                            task.setResult(shouldUpdateArray != null
                                    && shouldUpdateArray.contains(Settings.getInstance()
                                    .getAppVersionAsString()));
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
                // Runs after the success step whether it completed, was skipped because the fetch
                // failed, or threw, for example when the value is not a list. trySetResult does
                // nothing once a result is set, so a true result from the success step is kept.
                @Override
                public Object then(Task<Object> ignored) throws Exception {
                    // Falls back to false when the config could not be fetched or read
                    task.trySetResult(false);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            List<String> shouldUpdateArray
                    = (List<String>) mConfig.get(KEY_RULE_SHOULD_UPDATE);

            task.setResult(shouldUpdateArray != null
                    && shouldUpdateArray.contains(Settings.getInstance()
                    .getAppVersionAsString()));
        }

        // In the cached branch this task is already complete, but continuations that callers
        // attach to it still run.
        return task.getTask();
    }


    public void verifyAndDeletePaylevenOnlyCreditCard(final HasPaylevenCardListener listener) {

        // With no signed-in user, the answer is false and no config is fetched.
        if (User.getCurrentUser() == null) {
            listener.onVerify(false);
        } else {
            ParseConfig.getInBackground(new ConfigCallback() {

                // Kept as a field of the anonymous callback so the nested query callback can set
                // it; it remains false on every path where no matching card is found.
                boolean hasPaylevenCardOnly = false;

                @Override
                public void done(ParseConfig config, ParseException e) {

                    if (e == null) {
                        // With this flag off, nothing is queried and the listener receives false.
                        if (config.getBoolean("shouldRemoveCreditCards")) {

                            final User currentUser = User.getCurrentUser();

                            ParseQuery<User> query = new ParseQuery<User>(User.PARSE_CLASS_NAME);

                            // Including the cards returns them fully fetched, so
                            // isPaylevenOnlyCreditCard can read their token fields.
                            query.include(User.KEY_CREDIT_CARDS);

                            // The fetched copy is used only to read the cards; the changes below
                            // are applied to currentUser and saved from it.
                            query.getInBackground(currentUser.getObjectId(), new GetCallback<User>() {
                                @Override
                                public void done(User user, ParseException e) {

                                    if (e == null) {

                                        List<CreditCard> creditCards = user.getCreditCards();

                                        ArrayList<CreditCard> validCreditCards = new ArrayList<>();

                                        for (CreditCard card : creditCards) {
                                            if (isPaylevenOnlyCreditCard(card)) {
                                                hasPaylevenCardOnly = true;
                                                // The deletion is queued, so it goes ahead even
                                                // while the device is offline.
                                                card.deleteEventually();
                                            } else {
                                                validCreditCards.add(card);
                                            }
                                        }

                                        // The user is saved only when at least one card was
                                        // removed, and the default card is then cleared whichever
                                        // card it was.
                                        if (hasPaylevenCardOnly) {
                                            currentUser.setCreditCards(validCreditCards);
                                            currentUser.setDefaultCreditCard(null);

                                            currentUser.saveEventually();
                                        }
                                    }

                                    // Also reached when the query fails, in which case false is
                                    // reported.
                                    listener.onVerify(hasPaylevenCardOnly);
                                }
                            });
                        } else {
                            listener.onVerify(hasPaylevenCardOnly);
                        }
                    } else {
                        listener.onVerify(hasPaylevenCardOnly);
                    }
                }
            });
        }
    }

    private boolean isPaylevenOnlyCreditCard(CreditCard card) {
        // The card matches when the first token key holds a value and the second key holds nothing
        // or an empty string; for example, values "a" and "" match, while "a" and "b" do not.
        return card.get("paylevenToken") != null
                && (card.get("stripeToken") == null || card.get("stripeToken").equals(""));
    }


    public interface HasPaylevenCardListener {
        void onVerify(boolean hasPaylevenCard);
    }
}
