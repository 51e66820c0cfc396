/*
 * A HorizontalScrollView that adds nothing but the two constructors, so it behaves exactly as its
 * parent.
 */
package kd.kdApp.kdlib.uiElements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class KDHorizontalScrollView extends HorizontalScrollView {

    public KDHorizontalScrollView(Context context) {
        super(context);
    }

    public KDHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
