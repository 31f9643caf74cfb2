// Stand-in for the support library's fragment manager: hands on to the platform FragmentManager.
package android.support.v4.app;

import android.app.FragmentManager;

public class l {

    private final FragmentManager manager;

    public l(FragmentManager manager) {
        this.manager = manager;
    }

    // begins a transaction
    public t a() {
        return new t(manager.beginTransaction());
    }
}
