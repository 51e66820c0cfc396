// Stand-in bridge for the pre-AndroidX support FragmentActivity: Ion 2.2.1 was built against the
// support library and Jetifier is not at hand, so this name maps onto the AndroidX class.
package android.support.v4.app;

public class FragmentActivity extends androidx.fragment.app.FragmentActivity {
}
