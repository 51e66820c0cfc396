/*
 * A ViewPager that, through reflection, replaces its private scroller with one that multiplies
 * every scroll duration by a factor while keeping the pager's own interpolator. Scrolling stays
 * stock until setScrollDurationFactor is called.
 */
package com.welremex.gf.uiElements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager whose page scroll can be slowed down by a factor.
 */
public class GFViewPager extends ViewPager {

    public GFViewPager(Context context) {
        super(context);
    }

    public GFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the pager's private scroller with one whose scrolls last factor times longer.
     */
    public void setScrollDurationFactor(double factor) {
        try {
            // Both fields are private to ViewPager and found by name; if either is absent the
            // exception is printed and the pager keeps its own scroller.
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new GFScroller(getContext(), (Interpolator) interpolator.get(null), factor));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class GFScroller extends Scroller {
        private final double factor;

        public GFScroller(Context context, Interpolator interpolator, double factor) {
            super(context, interpolator);
            this.factor = factor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // e.g. factor 2.0 turns 250 ms into 500 ms; the cast truncates, so factor 0.5 turns
            // 251 ms into 125.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
