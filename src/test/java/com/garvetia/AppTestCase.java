package com.garvetia;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garvetia.views.MainLabelActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users do (GarveTia, then MainLabelActivity) against the backend stand-in
 * of stubs/backend, which must be running.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected MainLabelActivity app;
    protected ActivityController<MainLabelActivity> controller;

    protected MainLabelActivity startApp() {
        controller = Robolectric.buildActivity(MainLabelActivity.class).setup();
        MainLabelActivity activity = controller.get();
        waitUntil(() -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        app = activity;
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The screen laid over the app last.
     */
    protected Fragment top() {
        return app.getSupportFragmentManager().findFragmentById(R.id.popup_overlay_container);
    }

    protected void click(int id) {
        idle();
        top().getView().findViewById(id).performClick();
        idle();
    }

    protected void type(int id, String text) {
        ((EditText) top().getView().findViewById(id)).setText(text);
    }

    protected String text(int id) {
        return ((EditText) top().getView().findViewById(id)).getText().toString();
    }

    protected void assertError(int id, int message) {
        assertEquals(app.getString(message), String.valueOf(((EditText) top().getView().findViewById(id)).getError()));
    }

    /**
     * Runs what is left on the main looper (Butterknife re-enables clicks there), so that it does
     * not spill into the next test.
     */
    @After
    public void drainMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper run (Parse calls back on it) until the condition holds, for 20 s at most.
     */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Like waitUntil, moving the main looper's clock too, so delayed posts and frames run.
     */
    protected static void waitFor(Callable<Boolean> condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    /**
     * Waits for the shown screen of this type.
     */
    protected <T extends Fragment> T page(Class<T> type) {
        waitFor(() -> find(type) != null);
        return find(type);
    }

    protected <T extends Fragment> T find(Class<T> type) {
        for (Fragment fragment : app.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed() && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Calls the backend stand-in's REST API with its master key, as the restaurant's side does
     * (e.g. "PUT", "classes/Cart/abc", "{\"status\":\"DELIVERED\"}"), and returns the answer.
     */
    public static String backend(String method, String path, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("X-Parse-Application-Id", "garvetia");
            connection.setRequestProperty("X-Parse-Master-Key", "garvetia-master-key");
            connection.setRequestProperty("Content-Type", "application/json");
            if (json != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes("UTF-8"));
                }
            }
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                java.util.Scanner scanner = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
                return scanner.hasNext() ? scanner.next() : "";
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The texts of every shown TextView under the view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
