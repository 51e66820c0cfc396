// Stand-in for the font-setting TextView library: not served here. A plain TextView.
package com.danh32.fontify;

import android.content.Context;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {
    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
