// Empty stand-in for the support library's FragmentActivity, which Glide 3.7.0 refers to; not served here.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
