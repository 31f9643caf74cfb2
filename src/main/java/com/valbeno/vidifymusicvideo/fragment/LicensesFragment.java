/*
 * Shows the bundled license text by building a WebView in code and loading licenses.html from the
 * app's assets, without a layout file.
 */
package com.valbeno.vidifymusicvideo.fragment;

import android.os.Bundle;
import android.support.v4.app.g;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class LicensesFragment extends g {
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView v = new WebView(h());
        v.loadUrl("file:///android_asset/licenses.html");
        return v;
    }
}
