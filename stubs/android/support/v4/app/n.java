// Stand-in for the support library's LoaderManager and its callbacks: hands on to the platform
// LoaderManager. The loaders are the platform's own, marked with i.
package android.support.v4.app;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.a.i;

public class n {

    public interface a_2<D> {

        i<D> a(int id, Bundle args);

        void a(i<D> loader, D data);

        void a(i<D> loader);
    }

    private final LoaderManager manager;

    public n(LoaderManager manager) {
        this.manager = manager;
    }

    // inits the loader
    @SuppressWarnings("unchecked")
    public <D> void a(int id, Bundle args, final a_2<D> callbacks) {
        manager.initLoader(id, args, new LoaderManager.LoaderCallbacks<D>() {
            @Override
            public Loader<D> onCreateLoader(int id, Bundle args) {
                return (Loader<D>) callbacks.a(id, args);
            }

            @Override
            public void onLoadFinished(Loader<D> loader, D data) {
                callbacks.a((i<D>) loader, data);
            }

            @Override
            public void onLoaderReset(Loader<D> loader) {
                callbacks.a((i<D>) loader);
            }
        });
    }
}
