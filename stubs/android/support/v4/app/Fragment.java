// Empty stand-in for the support library's Fragment, which Glide 3.7.0 refers to; not served here.
package android.support.v4.app;

public class Fragment {
}
