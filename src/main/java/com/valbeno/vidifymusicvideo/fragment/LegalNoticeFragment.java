/*
 * Shows the legal notice layout and turns its licenses line into an underlined, tappable text that
 * opens LicensesActivity.
 */
package com.valbeno.vidifymusicvideo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.g;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbeno.vidifymusicvideo.R;
import com.valbeno.vidifymusicvideo.activity.LicensesActivity;

public class LegalNoticeFragment extends g {

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_legal_notice, container, false);

        TextView licenses = (TextView) v.findViewById(R.id.legal_notice_licenses);
        // The title string is wrapped in <u> tags and parsed as HTML only to underline it, so it
        // looks like a link.
        licenses.setText(Html.fromHtml("<u>" + a(R.string.title_activity_licenses) + "</u>"));
        licenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(h(), LicensesActivity.class);
                h().startActivity(i);
            }
        });

        return v;
    }
}
