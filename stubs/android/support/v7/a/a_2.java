// Stand-in for the support library's action bar under its shrunk name: hands on to the
// platform ActionBar.
package android.support.v7.a;

import android.app.ActionBar;

public class a_2 {

    private final ActionBar actionBar;

    public a_2(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    // shows home as up
    public void a(boolean homeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    // sets the title from a string id
    public void a(int title) {
        actionBar.setTitle(title);
    }
}
