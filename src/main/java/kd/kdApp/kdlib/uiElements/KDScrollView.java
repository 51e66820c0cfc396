/*
 * A ScrollView with the two usual constructors and a nested listener interface for scroll changes,
 * given new and old offsets, and for scrolls that stop.
 */
package kd.kdApp.kdlib.uiElements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class KDScrollView extends ScrollView {

    public interface KDScrollViewListener {
        void onScrollChanged(KDScrollView scrollView, int x, int y, int oldx, int oldy);

        void onScrollStopped();
    }

    public KDScrollView(Context context) {
        super(context);
    }

    public KDScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
