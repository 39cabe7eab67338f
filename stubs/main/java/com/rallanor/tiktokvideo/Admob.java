package com.rallanor.tiktokvideo;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the app's ad front (AdMob). The ad service is not rebuilt here: this class shows
 * no ad and does nothing, so the callers run as they would with no ad to show.
 */
public class Admob {

    public void admobInitialize(Context context) {
    }

    public void admobShowAdView(View view) {
    }

    public void showAds() {
    }
}
