// Stand-in for the ads service's listener; a() is called when an ad has loaded, which with this
// stand-in never happens.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }
}
