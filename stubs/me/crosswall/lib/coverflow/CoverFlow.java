// Stand-in for the cover-flow pager library: not served here. Sets the pager's page margin and a
// page transformer that shrinks side pages by "scale" and draws them in, "spaceSize" px apart.
package me.crosswall.lib.coverflow;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CoverFlow {

    public static class Builder {
        private ViewPager viewPager;
        private float scale;
        private float pagerMargin;
        private float spaceSize;

        public Builder with(ViewPager viewPager) {
            this.viewPager = viewPager;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder pagerMargin(float pagerMargin) {
            this.pagerMargin = pagerMargin;
            return this;
        }

        public Builder spaceSize(float spaceSize) {
            this.spaceSize = spaceSize;
            return this;
        }

        public void build() {
            viewPager.setPageMargin((int) pagerMargin);
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    float width = page.getWidth();
                    // Offset in pages (position counts page widths without the margin)
                    float offset = position * width / (width + pagerMargin);
                    float near = Math.max(-1f, Math.min(1f, offset));
                    float factor = 1f - scale * Math.abs(near);
                    page.setScaleX(factor);
                    page.setScaleY(factor);
                    // Side pages sit at their shrunk width plus spaceSize from their neighbour
                    page.setTranslationX(offset * ((1f - scale) * width + spaceSize) + near * width * scale / 2f
                            - position * width);
                }
            });
        }
    }
}
