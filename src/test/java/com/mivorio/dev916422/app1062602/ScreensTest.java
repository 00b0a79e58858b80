package com.mivorio.dev916422.app1062602;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void feedListOpens() {
        AppCompatActivity activity = Robolectric.buildActivity(Rss100125.class).setup().get();
        assertNotNull(activity.findViewById(R.id.recycler));
        assertEquals("RSS Photo Feed", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void galleryOpens() {
        AppCompatActivity activity = Robolectric.buildActivity(Gallery224796.class).setup().get();
        assertNotNull(activity.findViewById(R.id.recycler));
    }
}
