/*
 * Shows the news items held in GF.news as a list and expands a tapped item into a full-screen
 * view. Each row shows the item's image and a web view with only the date and title. A tap
 * animates the overlay image and web view from the row's position to full size, then loads the
 * full article HTML and shows a side panel with a share button. The fields currentState,
 * selectedView and selectedNews are shared by the row touch listener, expand, collapse, handleBack
 * and the share click. The back icon and handleBack either collapse the open article or slide the
 * whole fragment out through MainActivity.
 */
package com.welremex.gf;

import android.animation.Animator;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.welremex.gf.beans.GF;
import com.welremex.gf.beans.News;
import com.welremex.gf.helpers.GFData;
import com.welremex.gf.helpers.GFHelper;

import java.io.OutputStream;

import kd.kdApp.kdlib.KDDimensionsHelper;
import kd.kdApp.kdlib.uiElements.KDImageView;

/**
 * The fragment is its own list item listener and click listener, so row taps, the back icon and
 * the share icon all come back to onItemClick and onClick here.
 */
public class FragNews extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {


    private ViewSwitcher vs;
    private ListView lv;

    /**
     * currentState holds one of these two values, and it decides whether a tap or back press
     * expands, collapses or leaves the fragment.
     */
    private static final int STATE_LIST = 0;
    private static final int STATE_FS = 1;
    private int currentState;
    /**
     * This is the row the open article came from. collapse measures it to find where to shrink
     * back to, and hides and reshows it. It is null in the list state, and collapse returns early
     * while it is null.
     */
    private View selectedView;
    /**
     * This is the article shown full screen, and the share click reads it. It is set at the same
     * moment as selectedView and cleared when a collapse ends.
     */
    private News selectedNews;

    public FragNews() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every new instance starts in list mode, so the first tap expands.
        currentState = STATE_LIST;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_news, container, false);
        vs = view.findViewById(R.id.vs_news);
        lv = view.findViewById(R.id.lv_news);
        // The adapter keeps no copy and reads GF.news on every call. The list therefore reflects
        // whatever that shared list holds when it asks.
        lv.setAdapter(new NewsAdapter());
        lv.setOnItemClickListener(this);
        view.findViewById(R.id.iv_news_back).setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
        // animateIn only registers layout listeners, so it can run here before the first layout,
        // when the views still have no size.
        animateIn(v);
    }

    /**
     * The adapter inflates or reuses a row, points its image at the item's image, and fills the
     * row web view with a header-only version of the HTML template.
     */
    private class NewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return GF.news.size();
        }

        @Override
        public News getItem(int position) {
            return GF.news.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, and onItemClick ignores the id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View itemView;
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.item_news, parent, false);
            } else {
                itemView = convertView;
            }
            final News news = getItem(position);

            KDImageView iv = itemView.findViewById(R.id.iv_item_news);
            iv.shouldCacheOnDisk(true);
            iv.shouldCacheOnMemory(true);
            // The image URL is a fixed host followed by the item's image path. The same URL is
            // used by the overlay in expand and by the share download.
            iv.setImageUrl("http://www.eventvenue.example" + news.image, GFData.GFPlaceholder, null);
            // @content is replaced with an empty string, so a row shows only the date and title.
            // The full text is loaded only into the overlay web view in expand.
            String htmlNews = GFData.htmlNews
                    .replace("@date", GFHelper.getFormatedDate(news.createdAt, false))
                    .replace("@title", news.title)
                    .replace("@content", "");

            final WebView wv = itemView.findViewById(R.id.wv_item_news);
            wv.setVerticalScrollBarEnabled(false);
            wv.loadUrl("about:blank");
            // The blank page is loaded first, and the article HTML 200 ms later on the main
            // thread. A recycled row therefore drops its previous article before showing the new
            // one.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    wv.loadDataWithBaseURL(null, htmlNews, "text/HTML; charset=UTF-8", "UTF-8", null);
                }
            }, 200);
            // The web view swallows list clicks, so a tap without dragging toggles the item here
            wv.setOnTouchListener(new View.OnTouchListener() {
                // These constants track one gesture. A press followed by a release with no move
                // counts as a tap, while a move in between marks the gesture as a drag.
                public static final int FINGER_RELEASED = 0;
                public static final int FINGER_TOUCHED = 1;
                public static final int FINGER_DRAGGING = 2;
                public static final int FINGER_UNDEFINED = 3;

                private int fingerState = FINGER_RELEASED;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Traces: DOWN from RELEASED gives TOUCHED, then UP toggles the item. DOWN,
                    // then MOVE gives DRAGGING, then UP only resets to RELEASED. Any other action,
                    // such as a cancel, gives UNDEFINED. A later DOWN keeps UNDEFINED, and the
                    // following UP is not DRAGGING, so it toggles and resets.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (fingerState == FINGER_RELEASED) fingerState = FINGER_TOUCHED;
                            else fingerState = FINGER_UNDEFINED;
                            break;

                        case MotionEvent.ACTION_UP:
                            if (fingerState != FINGER_DRAGGING) {
                                fingerState = FINGER_RELEASED;
                                // In list state this expands the row under the finger. In
                                // full-screen state a tap on any row's web view collapses the open
                                // article.
                                if (currentState == STATE_LIST) expand(itemView, position);
                                else collapse();
                            } else if (fingerState == FINGER_DRAGGING) {
                                fingerState = FINGER_RELEASED;
                            } else {
                                fingerState = FINGER_UNDEFINED;
                            }
                            break;

                        case MotionEvent.ACTION_MOVE:
                            if (fingerState == FINGER_TOUCHED || fingerState == FINGER_DRAGGING) {
                                fingerState = FINGER_DRAGGING;
                            } else {
                                fingerState = FINGER_UNDEFINED;
                            }
                            break;

                        default: fingerState = FINGER_UNDEFINED;
                    }
                    // Returning false leaves the event to the web view as well, so its own touch
                    // handling still receives every event.
                    return false;
                }
            });

            return itemView;
        }
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List clicks only ever expand. While an article is open they are ignored, and only back,
        // the back icon or a row tap collapse it.
        if (currentState == STATE_LIST) expand(view, position);
    }

    /**
     * Reads the row's image and web view sizes, then computes where the full-screen image band and
     * text area should be centred. Once the overlay views lay out, it animates them from the row
     * to those targets. When the overlay image finishes loading or fails, the list fades out and
     * the state switches to full screen. Scaling is around each view's centre, so x = targetCentre
     * - width / 2 places the centre. For example, a width of 1080 and an image width of 400 give x
     * 340 and scaleX 2.7.
     */
    private void expand(View itemView, int position){

        final News news = GF.news.get(position);

        // Screen height and width are in pixels, the same unit as the view sizes read below.
        final float displayHeight = KDDimensionsHelper.getScreenHeight(getActivity());
        final float displayWidth = KDDimensionsHelper.getScreenWidth(getActivity());

        View wiv = itemView.findViewById(R.id.wv_item_news);
        final int wvHeight = wiv.getHeight();
        final int wvWidth = wiv.getWidth();


        View iiv = itemView.findViewById(R.id.iv_item_news);
        final int ivHeight = iiv.getHeight();
        final int ivWidth = iiv.getWidth();

        // Both targets are centre points. The image centre is half the screen width across and
        // half the content_iv_height dimension down.
        final float ivTargetLeft = displayWidth / 2;
        final float ivTargetTop = getResources().getDimension(R.dimen.content_iv_height) / 2;

        // The text area's centre sits 25 dp left of the screen centre.
        final float wvTargetLeft = displayWidth / 2 - KDDimensionsHelper.getValueInPX(25, getActivity());
        // The target centre is the middle of the area below the image band. For example, height
        // 1920 and band 600 give 600 + (1920 - 600) / 2 = 1260.
        final float wvTargetTop = getResources().getDimension(R.dimen.content_iv_height_with_padding) + (displayHeight - getResources().getDimension(R.dimen.content_iv_height_with_padding))/2;


        final KDImageView ivFS = getView().findViewById(R.id.iv_news_fs);
        ivFS.shouldCacheOnDisk(true);
        ivFS.shouldCacheOnMemory(true);
        // The text area targets the screen width less 45 dp, and the screen height less the band.
        // The image targets the full width and the band height.
        final float wvTargetWidth = displayWidth - KDDimensionsHelper.getValueInPX(45, getActivity());
        final float wvTargetHeight = displayHeight - getResources().getDimension(R.dimen.content_iv_height_with_padding);
        final float ivTargetHeight = getResources().getDimension(R.dimen.content_iv_height_with_padding);
        final float ivTargetWidth = displayWidth;
        final WebView wvFS = getView().findViewById(R.id.wv_news_fs);


        // The listener runs on the next layout pass and removes itself at its first call, so each
        // expand starts this animation once.
        ivFS.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ivFS.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The overlay image starts at the row's position within the list and at the row
                // image's size, so it first sits over the row's image.
                ivFS.setX(itemView.getX());
                ivFS.setY(itemView.getY());
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivFS.getLayoutParams();
                params.width = ivWidth;
                params.height = ivHeight;
                ivFS.setLayoutParams(params);
                // The image grows to the band while alpha goes to 0. The overshoot interpolator
                // lets it pass the target slightly before settling.
                ivFS.animate()
                        .x(ivTargetLeft - ivWidth /2)
                        .y(ivTargetTop - ivHeight /2)
                        .scaleX(ivTargetWidth/ivWidth)
                        .scaleY(ivTargetHeight/ivHeight)
                        .alpha(0)
                        .setDuration(GFData.GFExpandCollapseDuration)
                        .setInterpolator(new OvershootInterpolator(1.5f))
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // After the animation, the transform is dropped and the size comes
                                // from layout params instead. The result is an opaque image at the
                                // origin, full width and band height, with scale 1.
                                ivFS.setAlpha(1f);
                                ivFS.setX(0);
                                ivFS.setY(0);
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivFS.getLayoutParams();
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                params.height = (int) getResources().getDimension(R.dimen.content_iv_height_with_padding);
                                ivFS.setLayoutParams(params);
                                ivFS.setScaleX(1f);
                                ivFS.setScaleY(1f);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })
                        .start();
            }
        });

        wvFS.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                wvFS.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                wvFS.setX(itemView.getX());
                // The overlay web view starts just under the row image: the row's y plus the row
                // image height.
                wvFS.setY(itemView.getY() + ivHeight);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) wvFS.getLayoutParams();
                params.width = wvWidth;
                params.height = wvHeight;
                wvFS.setLayoutParams(params);
                wvFS.animate()
                        .scaleX(wvTargetWidth/ wvWidth)
                        .scaleY(wvTargetHeight/wvHeight)
                        .x(wvTargetLeft - wvWidth/2)
                        .y(wvTargetTop - wvHeight/2)
                        .setDuration(GFData.GFExpandCollapseDuration)
                        .setInterpolator(new OvershootInterpolator(1.5f))
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // The overlay is blanked as it starts to grow, so no earlier
                                // article is stretched during the animation.
                                wvFS.loadUrl("about:blank");

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The text area is placed below the band, the scaled size is
                                // replaced by real params, and the right margin keeps the side
                                // strip free. Only then is the full HTML, with @content filled,
                                // loaded at its final size.
                                wvFS.setX(0);
                                wvFS.setY(ivTargetHeight);
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) wvFS.getLayoutParams();
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                params.height = (int) wvTargetHeight;
                                params.rightMargin = (int) getResources().getDimension(R.dimen.side_item_width);
                                wvFS.setLayoutParams(params);
                                wvFS.setScaleX(1f);
                                wvFS.setScaleY(1f);
                                String htmlNews = GFData.htmlNews
                                        .replace("@date", GFHelper.getFormatedDate(news.createdAt, false))
                                        .replace("@title", news.title)
                                        .replace("@content", news.content);
                                wvFS.loadDataWithBaseURL(null, htmlNews, "text/HTML; charset=UTF-8", "UTF-8", null);
                                // The side panel appears and the share listener is attached only
                                // after the text area is in place. Until then a share click cannot
                                // reach onClick.
                                getView().findViewById(R.id.rl_news_side).setVisibility(View.VISIBLE);
                                getView().findViewById(R.id.iv_share).setOnClickListener(FragNews.this);

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })
                        .start();
            }
        });

        // onLoaded and onError start the same list fade. The expand therefore completes whether or
        // not the overlay image arrives, and the callbacks that only log change nothing.
        ivFS.setImageUrl("http://www.eventvenue.example" + news.image, GFData.GFPlaceholder, new KDImageView.LoadingAndCachingCallback() {
            @Override
            public void onCachedOnDisk() {
                Log.d("callback", "onCachedOnDisk");
            }

            @Override
            public void onCachedInMemory() {
                Log.d("callback", "onCachedInMemory");
            }

            @Override
            public void onLoaded() {
                Log.d("callback", "onLoaded");
                AlphaAnimation alpha = new AlphaAnimation(1, 0);
                alpha.setDuration(GFData.GFExpandCollapseDuration);
                alpha.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The overlay frame, the full-screen state and the selection are all set
                        // as the fade begins. Until then currentState stays STATE_LIST, so row
                        // taps still route to expand.
                        getView().findViewById(R.id.fl_news_fs).setVisibility(View.VISIBLE);

                        currentState = STATE_FS;
                        selectedView = itemView;
                        selectedNews = news;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The list is made invisible once fully faded, so the overlay frame is all
                        // that shows.
                        lv.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                lv.startAnimation(alpha);
            }

            @Override
            public void onError() {
                Log.d("callback", "onError");
                AlphaAnimation alpha = new AlphaAnimation(1, 0);
                alpha.setDuration(GFData.GFExpandCollapseDuration);
                alpha.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        getView().findViewById(R.id.fl_news_fs).setVisibility(View.VISIBLE);

                        currentState = STATE_FS;
                        selectedView = itemView;
                        selectedNews = news;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        lv.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                lv.startAnimation(alpha);
            }
        });




    }

    /**
     * Runs the reverse of expand. The overlay image and web view shrink back to the selected row's
     * image and web view, and the state returns to list mode when the web view animation ends.
     */
    private void collapse(){

        // The side panel is hidden before the null check, so it goes away even when no row is
        // selected.
        getView().findViewById(R.id.rl_news_side).setVisibility(View.GONE);

        if(selectedView == null) return;

        final float displayWidth = KDDimensionsHelper.getScreenWidth(getActivity());

        View wiv = selectedView.findViewById(R.id.wv_item_news);
        // The selected row's views are measured again here, because collapse receives no sizes
        // from expand.
        final float wvHeight = wiv.getHeight();
        final float wvWidth = wiv.getWidth();


        View iiv = selectedView.findViewById(R.id.iv_item_news);
        final float ivHeight = iiv.getHeight();
        final float ivWidth = iiv.getWidth();


        final KDImageView ivFS = getView().findViewById(R.id.iv_news_fs);
        final WebView wvFS = getView().findViewById(R.id.wv_news_fs);

        Log.d("ivFS", "scaleX : " + ivWidth + " " + ivFS.getWidth() + " scaleY : " + ivHeight + " " + ivFS.getHeight());

        // The overlay image is full width, so its centre is at x + width / 2. This x puts that
        // centre at ivWidth / 2. For example, ivWidth 400 and width 1080 give x = 200 - 540 =
        // -340, which is centre 200.
        float finalLeft = ivWidth / 2 - displayWidth /2;
        // This puts the overlay image's centre on the vertical middle of the row image: the row's
        // y plus half the image height.
        float finalTop = selectedView.getY() + ivHeight /2 - ivFS.getHeight()/2;


        ivFS.animate()
                .scaleX(ivWidth/ivFS.getWidth())
                .scaleY(ivHeight/ivFS.getHeight())
                .x(finalLeft)
                .y(finalTop)
                .alpha(0)
                .setDuration(GFData.GFExpandCollapseDuration)
                .setInterpolator(new OvershootInterpolator(1.5f))
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The list comes back but the selected row stays hidden, so the shrinking
                        // overlay stands in for it. The row is shown again when the web view
                        // animation ends.
                        lv.setVisibility(View.VISIBLE);
                        selectedView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The image is reset to full width, band height and scale 1 at the origin.
                        // Its alpha stays 0 until the web view's end handler restores it.
                        ivFS.setX(0);
                        ivFS.setY(0);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivFS.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = (int) getResources().getDimension(R.dimen.content_iv_height_with_padding);
                        ivFS.setLayoutParams(params);
                        ivFS.setScaleX(1f);
                        ivFS.setScaleY(1f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();


        // The text area's centre targets the middle of the row's web view. Its width is the screen
        // less side_item_width, from MATCH_PARENT and the right margin set in expand. For example,
        // width 1080, side 120 and wvWidth 900 give x = 450 - 480 = -30, which is centre 450.
        float finalWTop = selectedView.getY() + ivHeight + wiv.getHeight() / 2;
        float finalWLeft = wvWidth / 2 - (displayWidth - (int) getResources().getDimension(R.dimen.side_item_width)) / 2;

        wvFS.animate()
                .scaleX(wvWidth/wvFS.getWidth())
                .scaleY(wvHeight/wvFS.getHeight())
                .x(finalWLeft)
                .y(finalWTop - wvFS.getHeight() / 2)
                .setDuration(GFData.GFExpandCollapseDuration)
                .setInterpolator(new OvershootInterpolator(1.5f))
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The overlay is blanked as it shrinks, so the article text is not
                        // squeezed into the row size.
                        wvFS.loadUrl("about:blank");

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A height of 0 keeps the overlay web view collapsed until the next expand
                        // resizes it.
                        wvFS.setX(0);
                        wvFS.setY(getResources().getDimension(R.dimen.content_iv_height_with_padding));
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) wvFS.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = 0;
                        wvFS.setLayoutParams(params);
                        wvFS.setScaleX(1f);
                        wvFS.setScaleY(1f);
                        selectedView.setVisibility(View.VISIBLE);
                        // Hiding the frame and clearing the state and selection here, at the very
                        // end, means currentState reads STATE_FS for the whole collapse animation.
                        getView().findViewById(R.id.fl_news_fs).setVisibility(View.GONE);
                        currentState = STATE_LIST;
                        selectedView = null;
                        selectedNews = null;
                        ivFS.setAlpha(1f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();

    }

    /**
     * Slides the top bar down from one bar height above its place over 300 ms, and the list in
     * from one list width to the right over 500 ms. Each starts inside a layout listener, because
     * getHeight and getWidth are 0 before the first layout.
     */
    private void animateIn(View parent){

        final View vtop = parent.findViewById(R.id.ll_news_top);
        final View vContent = parent.findViewById(R.id.lv_news);

        vtop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vtop.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                TranslateAnimation anim = new TranslateAnimation(0, 0, -vtop.getHeight(), 0);
                anim.setDuration(300);
                anim.setInterpolator(new OvershootInterpolator(1.5f));
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The view is made visible only as its slide begins, so it does not show
                        // in its final place for a moment first.
                        vtop.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                vtop.startAnimation(anim);
            }
        });

        vContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // A start offset equal to the list's width puts it just off the right edge.
                TranslateAnimation anim1 = new TranslateAnimation(vContent.getWidth(), 0, 0, 0);
                anim1.setDuration(500);
                anim1.setInterpolator(new OvershootInterpolator(1.5f));
                anim1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        vContent.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                vContent.startAnimation(anim1);
            }
        });

    }

    /**
     * Plays animateIn backwards: the bar slides up out of view and the list slides right. When the
     * list slide starts, MainActivity is asked to show its menu over 500 ms; when it ends,
     * MainActivity is asked to remove the fragment. No layout listener is needed, because the
     * views are already laid out.
     */
    public void animateOut(){

        // With no view there is nothing to animate, and the fragment is not asked to hide either.
        if(getView() == null) return;

        final View vtop = getView().findViewById(R.id.ll_news_top);
        final View vContent = getView().findViewById(R.id.lv_news);

        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -vtop.getHeight());
        anim.setDuration(300);
        anim.setInterpolator(new OvershootInterpolator(1.5f));
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vtop.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        TranslateAnimation anim1 = new TranslateAnimation(0, vContent.getWidth(), 0, 0);
        anim1.setDuration(500);
        anim1.setInterpolator(new OvershootInterpolator(1.5f));
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ((MainActivity)getActivity()).showMenu(500);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vContent.setVisibility(View.INVISIBLE);
                ((MainActivity)getActivity()).hideFragment();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        vtop.startAnimation(anim);
        vContent.startAnimation(anim1);
    }

    /**
     * The back icon calls this, and it is public so it can also be called from outside this class.
     * In list mode it leaves the fragment; otherwise it collapses the open article.
     */
    public void handleBack(){
        if(currentState == STATE_LIST){
            animateOut();
        }else{
            collapse();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_news_back:
                handleBack();
                break;
            case R.id.iv_share:
                // Share is active only while an article is expanded. The title is kept here, since
                // a collapse before the download ends clears selectedNews.
                if(selectedNews == null ) return;
                final String title = selectedNews.title;
                Ion.with(FragNews.this.getActivity()).load("http://www.eventvenue.example" + selectedNews.image)
                        .asBitmap().setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        // The image is downloaded again, written as a JPEG into a new MediaStore
                        // entry, and that entry is shared with the title as text. A failed
                        // download, insert or write shares nothing, and a failed write's entry
                        // is deleted.
                        if (result == null) return;
                        Intent share = new Intent(Intent.ACTION_SEND);
                        // A wildcard type fits a send that carries both an image stream and a text
                        // extra.
                        share.setType("*/*");
                        ContentValues values = new ContentValues();
                        // Every share inserts a new entry with the same fixed title and JPEG type.
                        values.put(MediaStore.Images.Media.TITLE, "imgShare");
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        Uri uri = getActivity().getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        if (uri == null) return;

                        try (OutputStream outstream = getActivity().getContentResolver().openOutputStream(uri)) {
                            // Quality 100 is the highest JPEG setting. The try-with-resources
                            // closes the stream before the URI is shared.
                            result.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                        }catch(Exception ex){
                            ex.printStackTrace();
                            getActivity().getContentResolver().delete(uri, null, null);
                            return;
                        }

                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.putExtra(Intent.EXTRA_TEXT, title);
                        // The send intent is started directly, with no chooser built here.
                        startActivity(share);
                    }
                });
                break;
        }
    }


}
