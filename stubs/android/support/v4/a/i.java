// Stand-in for the support library's Loader under its shrunk name: marks a platform loader, such
// as the cursor loader f, for the loader manager stand-in n.
package android.support.v4.a;

public interface i<D> {
}
