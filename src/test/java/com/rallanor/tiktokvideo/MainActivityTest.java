/*
 * Checks what MainActivity shows at start: HomeFragment in the container, a bottom bar with
 * exactly the home and downloads items, and the toolbar's tiktok_btn item. It also checks that the
 * how-to image appears only on the first launch.
 */
package com.rallanor.tiktokvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnHomeScreenWithHintOnFirstLaunchOnly() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        BottomNavigationView navView = activity.findViewById(R.id.nav_view);
        // Exactly two items, so adding a tab to the menu makes this fail.
        assertEquals(2, navView.getMenu().size());
        assertNotNull(navView.getMenu().findItem(R.id.navigation_home));
        assertNotNull(navView.getMenu().findItem(R.id.navigation_cloud_download));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.tiktok_btn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewHowTo).getVisibility());

        // A second activity in the same test shares the application and its stored data with the
        // first, so the hint already shown makes it GONE; the order of the two setups matters.
        MainActivity second = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.GONE, second.findViewById(R.id.imageViewHowTo).getVisibility());
    }
}
