/*
 * Runs MainActivity end to end against a local VideoSiteServer. A link reaches the app by the
 * paste button, by the clipboard at resume or by shared text. The app then fetches the page and
 * shows a card with author, text and cover, and the download button saves the video and cover and
 * adds a database row. Setup adds one video and creates the public DCIM folder. The helpers copy
 * text to the clipboard and poll with await, because fetch and download results land later on the
 * main looper. download() builds on pasteAndShow(), and the play and share tests start from its
 * result.
 */
package com.rallanor.tiktokvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoPageTest {
    /**
     * Fixed bytes, served as video/mp4, so the saved file can be compared with them byte for byte.
     */
    private static final byte[] VIDEO = "not really an mp4, but these exact bytes".getBytes();
    private VideoSiteServer site;
    private String link;

    @Before
    public void startSite() throws Exception {
        site = new VideoSiteServer();
        ByteArrayOutputStream cover = new ByteArrayOutputStream();
        // A real 8x8 PNG, so the app can decode a cover and awaitCard finds a drawable.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, cover);
        // The server is empty, so the new video gets id 1 and the link ends in /@alice/video/1.
        link = site.addVideo("www.tiktok.com", "alice", "a cat on a piano", cover.toByteArray(), VIDEO);
        // The public DCIM folder exists on a phone; the app makes only TikVideo inside it.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
    }

    @After
    public void stopSite() {
        // Frees port 80, which the next test's server binds again.
        site.stop();
    }

    private static void copy(String text) {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", text));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds 10 ms apart, about ten seconds plus idling; each round runs the main
        // looper so posted UI updates happen.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a timeout fails here instead of passing silently.
        assertTrue(condition.getAsBoolean());
    }

    private static void awaitCard(Activity activity) throws InterruptedException {
        await(() -> activity.findViewById(R.id.layoutDownload).getVisibility() == View.VISIBLE);
        // The page gives the author as "alice"; the card must show "@alice".
        assertEquals("@alice", ((TextView) activity.findViewById(R.id.txt_uniqueId)).getText().toString());
        assertEquals("a cat on a piano", ((TextView) activity.findViewById(R.id.txt_description)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.imageViewCover)).getDrawable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_watermark).getVisibility());
    }

    private MainActivity pasteAndShow() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The "Look: " prefix checks that the link is found inside other text.
        copy("Look: " + link);
        activity.findViewById(R.id.btn_coller).performClick();
        awaitCard(activity);
        return activity;
    }

    private MainActivity download() throws InterruptedException {
        MainActivity activity = pasteAndShow();
        activity.findViewById(R.id.btn_watermark).performClick();
        // The control layout showing marks a finished download; clearing started activities leaves
        // later reads to what the test's own clicks start.
        await(() -> activity.findViewById(R.id.layoutControl).getVisibility() == View.VISIBLE);
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    @Test
    public void pasteShowsTheCardOrAlertsWhenNothingIsCopied() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // With nothing copied, the paste button must show the no-copy alert.
        activity.findViewById(R.id.btn_coller).performClick();
        assertTrue(ToolbarButtonTest.showsText(activity.getWindow().getDecorView(), activity.getString(R.string.no_copy_title)));

        copy("Look: " + link);
        activity.findViewById(R.id.btn_coller).performClick();
        // A dialog appears while the page is fetched and must be closed once the card shows.
        await(() -> ShadowDialog.getLatestDialog() != null);
        awaitCard(activity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void linkOnTheClipboardAtResumeIsFetched() throws Exception {
        // Copied before the activity starts, so only the check at resume can pick it up; txtUrl
        // must hold the bare link.
        copy(link);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        awaitCard(activity);
        assertEquals(link, ((TextView) activity.findViewById(R.id.txtUrl)).getText().toString());
    }

    @Test
    public void linkSharedFromAnotherAppIsFetched() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Watch this " + link + " now");
        awaitCard(Robolectric.buildActivity(MainActivity.class, share).setup().get());

        // Text with the host but no video path must leave the card hidden; this is checked right
        // after setup, with no await.
        share.putExtra(Intent.EXTRA_TEXT, "Found on m.tiktok.com/ today, no link");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.layoutDownload).getVisibility());
    }

    @Test
    public void downloadStoresTheVideoCoverAndRow() throws Exception {
        MainActivity activity = download();

        EntityVideos row = new DataBaseHelper(activity).getAllMedia().get(0);
        assertEquals("@alice", row.getUniqueId());
        assertEquals("a cat on a piano", row.getDescription());
        File video = new File(row.getUriVideo());
        // The video goes to TikVideo under the public DCIM folder and is named v_ plus digits,
        // with .mp4.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "TikVideo"), video.getParentFile());
        assertTrue(video.getName().matches("v_\\d+\\.mp4"));
        assertArrayEquals(VIDEO, Files.readAllBytes(video.toPath()));
        File cover = new File(row.getUriCover());
        // The cover goes to the app's private TikImages directory, not next to the video.
        assertEquals(activity.getDir("TikImages", Context.MODE_PRIVATE), cover.getParentFile());
        assertTrue(cover.length() > 0);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_play).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_share).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_watermark).getVisibility());
        BottomNavigationView navView = activity.findViewById(R.id.nav_view);
        // Downloading turns on the downloads tab's badge, which DownloadsTabTest shows is cleared
        // by opening the tab.
        assertTrue(navView.getOrCreateBadge(R.id.navigation_cloud_download).isVisible());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is emptied, so the check at the next resume has no link to fetch again.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void failedDownloadOffersTheDownloadAgain() throws Exception {
        MainActivity activity = pasteAndShow();
        // Stopping the server after the card shows makes the video request fail.
        site.stop();
        activity.findViewById(R.id.btn_watermark).performClick();
        // Waits for the progress layout to hide rather than for the controls, which a failed
        // download never shows.
        await(() -> activity.findViewById(R.id.layoutProgressBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_watermark).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutControl).getVisibility());
        assertEquals(activity.getString(R.string.reessayer), ShadowToast.getTextOfLatestToast());
        // A failed download writes no row.
        assertTrue(new DataBaseHelper(activity).getAllMedia().isEmpty());
    }

    @Test
    public void playStartsThePlayerOnTheDownloadedFile() throws Exception {
        MainActivity activity = download();
        activity.findViewById(R.id.btn_play).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        // The player gets exactly the path stored in the row.
        assertEquals(new DataBaseHelper(activity).getAllMedia().get(0).getUriVideo(), started.getStringExtra("URI_VIDEO"));
    }

    @Test
    public void shareSendsTheDownloadedFile() throws Exception {
        MainActivity activity = download();
        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        File video = new File(new DataBaseHelper(activity).getAllMedia().get(0).getUriVideo());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void pageWithoutVideoDataShowsNoCardAndNoDialog() throws Exception {
        // A page without the __NEXT_DATA__ script; video/8 is never added, so the server answers
        // 404 for it.
        site.put("/@bob/video/7", "text/html", "<html><body>no data</body></html>".getBytes());
        for (String page : new String[] {"http://www.tiktok.com/@bob/video/7", "http://www.tiktok.com/@bob/video/8"}) {
            // Clears the last dialog, so the await sees the one opened in this round.
            ShadowDialog.reset();
            copy(page);
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            await(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            await(() -> !dialog.isShowing());
            assertEquals(View.GONE, activity.findViewById(R.id.layoutDownload).getVisibility());
        }
    }
}
