package com.garvetia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.garvetia.views.MainLabelActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its users do, against the running backend stand-in: waits for the main screen,
 * prints the texts on it and writes it to target/app-start.png. Not part of the test suite; README
 * says how to run it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun extends AppTestCase {

    @Test
    public void run() throws Exception {
        MainLabelActivity activity = startApp();
        ListView places = (ListView) activity.findViewById(R.id.places_list_view);
        waitUntil(() -> places.getChildCount() > 0 || activity.findViewById(R.id.error_text_view).getVisibility() == View.VISIBLE
                || activity.getSupportFragmentManager().getFragments().size() > 0);

        View screen = activity.getWindow().getDecorView();
        System.out.println("On screen: " + texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
