// Stand-in for the support library's Fragment under its shrunk name: a platform Fragment whose
// lifecycle calls reach the shrunk methods that the app's fragments override.
package android.support.v4.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class g extends Fragment {

    // onCreateView
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    // onCreate
    public void a(Bundle savedInstanceState) {
    }

    // onActivityCreated
    public void d(Bundle savedInstanceState) {
    }

    // onSaveInstanceState
    public void e(Bundle outState) {
    }

    // onResume
    public void q() {
    }

    // onPause
    public void r() {
    }

    // onActivityResult
    public void a(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        e(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        q();
    }

    @Override
    public void onPause() {
        super.onPause();
        r();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    public final Activity h() {
        return getActivity();
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public final String a(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public void a(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void g(Bundle args) {
        setArguments(args);
    }

    public final Bundle g() {
        return getArguments();
    }

    // the loader manager
    public n o() {
        // Each call wraps the platform LoaderManager in a new n, whereas the support library's
        // getLoaderManager hands back the same manager for a fragment every time.
        return new n(getLoaderManager());
    }
}
