/*
 * Checks the storage permission request that MainActivity makes through Dexter at start. With
 * WRITE_EXTERNAL_STORAGE granted, nothing is started and no toast shows. With it denied, Dexter's
 * own activity is launched, and answering it with a denial must end in the permanent-denial toast.
 */
package com.rallanor.tiktokvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StoragePermissionTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void grantedShowsNothingAndPermanentDenialWarns() {
        Application app = RuntimeEnvironment.getApplication();
        // Dexter keeps one request at a time in a static instance, which outlives a test here.
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        shadowOf(app).grantPermissions(STORAGE);
        Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // With the permission already held, no activity may be started and no toast shown.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());

        shadowOf(app).denyPermissions(STORAGE);
        Robolectric.setupActivity(MainActivity.class);
        // Robolectric records the request as an Intent for DexterActivity instead of starting it;
        // the test then builds that activity from the same intent, so Dexter handles its own
        // pending request.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), request.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, request).setup().get();
        assertEquals(STORAGE[0], shadowOf(dexter).getLastRequestedPermission().requestedPermissions[0]);
        // Feeds back a denial under the request code Dexter used; the answer reaches the app's
        // listener through the main looper, which is idled before the toast is read.
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode,
                STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // The toast text is compared verbatim with the app's message.
        assertEquals("You have denied stroage permissions permanently", ShadowToast.getTextOfLatestToast());
    }
}
