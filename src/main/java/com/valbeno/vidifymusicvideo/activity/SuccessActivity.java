/*
 * Screen that presents a given media URI. createIntent packs the URI and MIME type as extras, and
 * onCreate reads them back and hands them to a SuccessFragment on first creation. Every creation
 * also builds and loads an interstitial ad whose listener calls show.
 */
package com.valbeno.vidifymusicvideo.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.valbeno.vidifymusicvideo.R;
import com.valbeno.vidifymusicvideo.fragment.SuccessFragment;
import com.valbeno.vidifymusicvideo.service.FfmpegService;

public class SuccessActivity extends AdActivity {

    /**
     * The MIME type is stored under the "mime" key, and onCreate reads it back from that same key.
     */
    public static Intent createIntent(Context context, Uri uri, String mimeType) {
        Intent intent = new Intent(context, SuccessActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("mime", mimeType);
        return intent;
    }
    
    public InterstitialAd interstitialAd;
    
    private void loadAd(){
        AdRequest adrequest = new AdRequest.Builder().build();
        
        interstitialAd.loadAd(adrequest);
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void a(){
                interstitialAd.show();
            }
        });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = this.getIntent().getParcelableExtra("uri");
        String mimeType = this.getIntent().getStringExtra("mime");
        // createIntent never sets notification, so it is false unless the starting intent adds it;
        // only when it is false do the action bar call and FfmpegService.cancelNotification run.
        boolean notification = this.getIntent().getBooleanExtra("notification", false);
        if(savedInstanceState == null){
            f().a()
            .a(R.id.fragment_view, SuccessFragment.newInstance(uri, mimeType))
            .a();
        }

        android.support.v7.a.a_2 actionBar = this.g();
        actionBar.a(R.string.title_activity_success);
        
        //add interstitial onlaunch
        interstitialAd = new InterstitialAd(this);
        // The ad unit id has to be set before loadAd, which also dereferences interstitialAd, so
        // this order matters.
        interstitialAd.setAdUnitId(getString(R.string.admob_interestial_id));
        loadAd();
        if (!notification) {
            actionBar.a(true);
            FfmpegService.cancelNotification(this);
        }
    }
}
