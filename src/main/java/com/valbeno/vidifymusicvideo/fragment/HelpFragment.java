/*
 * Shows the help screen by inflating its layout without attaching it to the container; it holds no
 * state and sets no listeners.
 */
package com.valbeno.vidifymusicvideo.fragment;

import android.os.Bundle;
import android.support.v4.app.g;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbeno.vidifymusicvideo.R;

public class HelpFragment extends g {

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }
}
