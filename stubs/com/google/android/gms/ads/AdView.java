// Stand-in for the ads service's banner: an empty view. No ads are fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    // resume
    public void a() {
    }

    // pause
    public void b() {
    }

    // destroy
    public void c() {
    }
}
