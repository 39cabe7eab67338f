/*
 * Plays the video path passed in the launching intent's "URI_VIDEO" extra full-screen and calls
 * admob.showAds when the user leaves. onCreate reads the extra, sets the full-screen flag and
 * hands the path to playVideo, which attaches a media controller and starts playback once the
 * source is prepared. Back is handled in two places: the activity's back-pressed callback and the
 * controller's key dispatch. Both stop playback, call admob.showAds and finish the activity.
 */
package com.rallanor.tiktokvideo;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

public class PlayerActivity extends AppCompatActivity {
    private VideoView videoView;
    /**
     * Shared by both back-key paths; admobInitialize runs in onCreate before either path can call
     * showAds.
     */
    Admob admob = new Admob();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        admob.admobInitialize(getApplicationContext());
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("URI_VIDEO")) {
                // videoView stays null when the extra is absent, which is why the back callback
                // checks it for null.
                videoView = findViewById(R.id.video_view_player);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                playVideo(intent.getStringExtra("URI_VIDEO"));
            }
        }

        // Enabled from creation and tied to this activity's lifecycle, so it is removed when the
        // activity is destroyed.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (videoView != null) {
                    videoView.stopPlayback();
                }
                admob.showAds();
                PlayerActivity.this.finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    private void playVideo(String url) {
        try {
            MediaController mediaController = new MediaController(this);
            // This controller is replaced by the one set further down, because the later
            // setMediaController call wins.
            videoView.setMediaController(mediaController);
            videoView.setVideoPath(url);
            videoView.requestFocus();

            // Playback starts only once the source is prepared, not right after setVideoPath.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    videoView.start();
                }
            });
            // The controller takes key focus, so the back key is handled here as well
            videoView.setMediaController(new MediaController(this) {
                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    // Acting only on ACTION_DOWN keeps the matching key-up event from repeating
                    // the finish. The event is still passed to super either way.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        admob.showAds();
                        videoView.stopPlayback();
                        ((Activity) getContext()).finish();
                    }
                    return super.dispatchKeyEvent(event);
                }
            });
        } catch (Exception exception) {
            // On failure the message is logged under tag "e" and the activity stays open without
            // playback.
            Log.e("e", exception.getMessage());
        }
    }
}
