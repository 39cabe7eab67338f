/*
 * Checks the toolbar's tiktok_btn. With no launcher installed for the target package, a click
 * starts nothing and shows the not-found alert text. Once the package manager knows a
 * MAIN/LAUNCHER activity for that package, the same click starts it. showsText is shared with
 * VideoPageTest, which uses it to find alert text anywhere in a view tree.
 */
package com.rallanor.tiktokvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ToolbarButtonTest {

    /**
     * Depth-first search for a TextView whose text equals the string exactly; it returns at the
     * first match, and false when no view matches.
     */
    static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void alertsWithoutTheAppAndLaunchesItWhenInstalled() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Drains anything the setup itself started, so the next read sees only what the click
        // starts.
        shadowOf(activity).getNextStartedActivity();

        shadowOf(activity).clickMenuItem(R.id.tiktok_btn);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Searches the window's decor view, where the alert bar is added outside the activity's
        // layout.
        assertTrue(showsText(activity.getWindow().getDecorView(), activity.getString(R.string.tiktok_not_found)));

        ComponentName launcher = new ComponentName("com.zhiliaoapp.musically", "com.zhiliaoapp.musically.Main");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        // Registers the launcher activity and its MAIN/LAUNCHER filter, so a launcher query for
        // that package resolves to this component.
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);

        shadowOf(activity).clickMenuItem(R.id.tiktok_btn);
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
