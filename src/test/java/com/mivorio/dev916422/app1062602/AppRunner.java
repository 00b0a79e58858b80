package com.mivorio.dev916422.app1062602;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, as the README says: launches an activity (-Dactivity=Name,
 * Rss100125 by default) with the stand-in feeds served, does the host's part, prints the texts on
 * screen and saves a picture of it as target/Name.png. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    @Test
    public void run() throws Exception {
        final String name = System.getProperty("activity", "Rss100125");
        Host.startFeedServer();
        final Class<? extends Activity> activityClass =
                Class.forName(getClass().getPackage().getName() + "." + name).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(activityClass).setup().get();
        Host.runStartedServices();
        Host.idle(3000);

        final View screen = activity.getWindow().getDecorView();
        System.out.println("== " + name);
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null)
            System.out.println("action bar: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle()
                    + " / " + ((AppCompatActivity) activity).getSupportActionBar().getSubtitle());
        printTexts(screen);

        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Glide's cross-fades start on their first draw: draw once, let them run, then draw the picture.
        screen.draw(new Canvas(bitmap));
        Host.idle(500);
        bitmap.eraseColor(0);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/" + name + ".png");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
