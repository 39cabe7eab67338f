/*
 * Drives MainActivity's bottom navigation under Robolectric to check the downloads tab. The first
 * test stores two rows and switches to the tab. It checks that the badge clears, that the rows
 * list in id order, that a tap starts PlayerActivity with that row's path, and that going back
 * home shows the very same home fragment. The second test checks that the tab and its fragment
 * survive a recreate.
 */
package com.rallanor.tiktokvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTabTest {

    @Test
    public void listsDownloadsAndPlaysTheTappedOne() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        DataBaseHelper db = new DataBaseHelper(activity);
        // The id passed is ignored by addMedia; the cover paths name no file, so these rows show
        // no image.
        db.addMedia(new EntityVideos(0, "@first", "first text", "/none/a.jpeg", "/videos/a.mp4"));
        db.addMedia(new EntityVideos(0, "@second", "second text", "/none/b.jpeg", "/videos/b.mp4"));
        BottomNavigationView navView = activity.findViewById(R.id.nav_view);
        // Turns the badge on by hand, so the later assert can show that selecting the tab hides
        // it.
        navView.getOrCreateBadge(R.id.navigation_cloud_download).setVisible(true);
        Object home = activity.getSupportFragmentManager().findFragmentById(R.id.container);

        navView.setSelectedItemId(R.id.navigation_cloud_download);
        // The navigation change and fragment transaction are queued on the main looper; idling
        // runs them before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(navView.getOrCreateBadge(R.id.navigation_cloud_download).isVisible());
        ListView list = activity.findViewById(R.id.list_downloads);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is "@second" because getAllMedia orders by id; a null convertView makes
        // getView inflate a fresh row.
        TextView author = list.getAdapter().getView(1, null, list).findViewById(R.id.item_author);
        TextView text = list.getAdapter().getView(1, null, list).findViewById(R.id.item_description);
        assertEquals("@second", author.getText().toString());
        assertEquals("second text", text.getText().toString());

        // Calls the click listener directly with position 1; a null view is accepted because the
        // listener reads only the position.
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/videos/b.mp4", started.getStringExtra("URI_VIDEO"));

        navView.setSelectedItemId(R.id.navigation_home);
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame proves the home fragment is kept and shown again, not rebuilt.
        assertSame(home, activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void downloadsTabStaysShownWhenTheScreenRotates() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BottomNavigationView navView = controller.get().findViewById(R.id.nav_view);
        navView.setSelectedItemId(R.id.navigation_cloud_download);
        shadowOf(Looper.getMainLooper()).idle();

        // Destroys and rebuilds the activity as a rotation does; the selected tab and its fragment
        // must come back from saved state.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity activity = controller.get();
        assertEquals(R.id.navigation_cloud_download, ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getSelectedItemId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DownloadListFragment);
    }
}
