/*
 * Checks PlayerActivity, which plays the path given in the URI_VIDEO extra, through Robolectric's
 * ShadowVideoView. One test covers three runs. Playback starts only once the prepared listener
 * fires. A back press, from the activity or from the media controller, stops playback and
 * finishes. An activity started without the extra still finishes on back.
 */
package com.rallanor.tiktokvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private PlayerActivity play(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        intent.putExtra("URI_VIDEO", path);
        // setup runs create, start and resume, so the video path and prepared listener are in
        // place before the asserts.
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    @Test
    public void playsWhenPreparedAndBackStopsAndFinishes() {
        PlayerActivity activity = play("/sdcard/DCIM/TikVideo/v_1.mp4");
        VideoView videoView = activity.findViewById(R.id.video_view_player);
        ShadowVideoView shadowVideo = shadowOf(videoView);
        assertEquals("/sdcard/DCIM/TikVideo/v_1.mp4", shadowVideo.getVideoPath());
        // Before preparation the state must not be START: playback waits for onPrepared.
        assertNotEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
        // ShadowVideoView prepares nothing itself, so the test fires the recorded listener by
        // hand; its MediaPlayer argument is null, so the listener must not need it.
        shadowVideo.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(ShadowVideoView.STOP, shadowVideo.getCurrentVideoState());
        assertTrue(activity.isFinishing());

        activity = play("/sdcard/DCIM/TikVideo/v_2.mp4");
        videoView = activity.findViewById(R.id.video_view_player);
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        // Reads the controller from the VideoView's private field, since the view offers no
        // getter; this works only after the activity has attached one.
        MediaController controller = ReflectionHelpers.getField(videoView, "mMediaController");
        // A BACK key-down sent to the controller must reach the same stop-and-finish path as the
        // back dispatcher.
        controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ShadowVideoView.STOP, shadowOf(videoView).getCurrentVideoState());
        assertTrue(activity.isFinishing());

        // No intent extra, so the path is null, and back must still finish the activity without
        // throwing.
        activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
