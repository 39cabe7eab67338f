package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the Alerter library, which no registry here serves: only the calls the app makes.
 * show() puts a bar at the top of the activity, with the icon and the title on the given colour
 * resource, and takes it away after the duration.
 */
public class Alerter {
    private final Activity activity;
    private CharSequence title;
    private int iconId;
    private int backgroundColorId;
    private long duration;

    private Alerter(Activity activity) {
        this.activity = activity;
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public Alerter setIcon(int iconId) {
        this.iconId = iconId;
        return this;
    }

    public Alerter setBackgroundColor(int colorResId) {
        this.backgroundColorId = colorResId;
        return this;
    }

    public Alerter setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void show() {
        final LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(activity.getResources().getColor(backgroundColorId, activity.getTheme()));
        ImageView icon = new ImageView(activity);
        icon.setImageResource(iconId);
        bar.addView(icon);
        TextView text = new TextView(activity);
        text.setText(title);
        text.setTextColor(Color.WHITE);
        bar.addView(text);
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // Without a setDuration call, duration stays 0 and the bar is removed on the next looper
        // pass; Alerter defaults to three seconds and animates in and out, which this bar does
        // not.
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                decor.removeView(bar);
            }
        }, duration);
    }
}
