// Stand-in for the support library's activity base under the shrunk name the app calls: a
// platform Activity whose fragment manager and action bar hand on to the platform's own.
package android.support.v7.a;

import android.app.Activity;
import android.support.v4.app.l;

public class d extends Activity {

    public l f() {
        return new l(getFragmentManager());
    }

    public a_2 g() {
        return new a_2(getActionBar());
    }
}
