/*
 * Base for screens that show a banner ad: onCreate installs the shared activity_ad layout, finds
 * the AdView with id ad and loads a fresh request into it. onResume, onPause and onDestroy each
 * also call a method on the ad view, after super on resume and before super on pause and destroy.
 */
package com.valbeno.vidifymusicvideo.activity;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valbeno.vidifymusicvideo.R;

/**
 * Activity that contains an ad.
 */

public abstract class AdActivity extends BaseActivity {

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView = (AdView) findViewById(R.id.ad);
        adView.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        adView.c();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        adView.b();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.a();
    }
}
