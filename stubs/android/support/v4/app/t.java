// Stand-in for the support library's fragment transaction: hands on to the platform
// FragmentTransaction.
package android.support.v4.app;

import android.app.FragmentTransaction;

public class t {

    private final FragmentTransaction transaction;

    public t(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    // adds the fragment into the view with that id
    public t a(int containerViewId, g fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    // commits
    public int a() {
        return transaction.commit();
    }
}
