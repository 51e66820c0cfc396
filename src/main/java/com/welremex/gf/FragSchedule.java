/*
 * Shows a PDF inside a WebView by loading an online document viewer page, with a toolbar for
 * reload or stop, history back and forward, sharing the current address, and closing. onCreateView
 * wires the WebView and buttons and starts the load; onViewCreated then slides the top bar, bottom
 * bar and WebView into place once they are measured. ScheduleWebClient's page callbacks keep
 * isLoading and the button icons in step with the WebView, and onClick reads that state. Closing
 * runs animateOut, whose longest animation ends by asking the host MainActivity to hide the
 * schedule.
 */
package com.welremex.gf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.welremex.gf.beans.GF;

/**
 * One instance listens to all five buttons, and onClick tells them apart by view id, so a newly
 * wired button needs its own case there to react.
 */
public class FragSchedule extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView and read by both onClick and ScheduleWebClient.
     */
    private WebView wv;
    /**
     * Its icon flips between a stop image and a refresh image as pages start and finish loading.
     */
    private ImageView ivRefresh;
    /**
     * Steps back through WebView history, not out of the fragment; closing is the separate iv_back
     * view.
     */
    private ImageView ivBack;
    /**
     * Its icon shows whether forward history exists after each finished page.
     */
    private ImageView ivForward;
    /**
     * Only its click matters; its image is never changed.
     */
    private ImageView ivShare;

    /**
     * Set by ScheduleWebClient between onPageStarted and onPageFinished; it decides whether the
     * refresh button stops the load or reloads.
     */
    private boolean isLoading;

    public FragSchedule() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment host adds the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.frag_schedule, container, false);

        wv = v.findViewById(R.id.wv_tickets);
        // The client is set before loadUrl so the first load already drives isLoading and the
        // icons.
        wv.setWebViewClient(new ScheduleWebClient());
        wv.getSettings().setJavaScriptEnabled(true);
        // Overview mode starts zoomed out so the page width fits the WebView.
        wv.getSettings().setLoadWithOverviewMode(true);


        // The PDF is shown through the Google Docs viewer
        String pdfUrl = "https://www.venue.example/" + GF.data.pdf;
        // pdfUrl is appended as is, with no URL encoding: for a GF.data.pdf of "plan.pdf" the
        // viewer's url parameter becomes the base address followed by plan.pdf.
        String viewerUrl = "https://docs.google.com/gview?embedded=true&url="+pdfUrl;

        // The page callbacks arrive later on the UI thread, after this method has also assigned
        // the button fields that ScheduleWebClient updates.
        wv.loadUrl(viewerUrl);

        // The close button is not kept in a field, since only its click is needed.
        v.findViewById(R.id.iv_back).setOnClickListener(this);

        ivRefresh 	= v.findViewById(R.id.iv_tickets_refresh);
        ivBack 		= v.findViewById(R.id.iv_tickets_back);
        ivForward 	= v.findViewById(R.id.iv_tickets_forward);
        ivShare 	= v.findViewById(R.id.iv_tickets_share);

        ivRefresh.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivForward.setOnClickListener(this);
        ivShare.setOnClickListener(this);

        return v;
    }


    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The views exist here but are not yet measured, so animateIn defers the real work to
        // layout listeners.
        animateIn(v);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.iv_tickets_refresh:
                // While a page loads the button acts as stop; otherwise it reloads the current
                // page, which fires onPageStarted again.
                if (isLoading) {
                    wv.stopLoading();
                } else {
                    wv.reload();
                }
                break;
            case R.id.iv_tickets_back:
                // With no back history the tap does nothing; the icon set in onPageFinished shows
                // which case applies.
                if (wv.canGoBack()) {
                    wv.goBack();
                }
                break;
            case R.id.iv_tickets_forward:
                if (wv.canGoForward()) {
                    wv.goForward();
                }
                break;
            case R.id.iv_tickets_share:

                // Shares the WebView's current address as plain text, so after the first load the
                // shared text is the viewer page address rather than pdfUrl alone.
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, wv.getUrl());
                share.setType("text/plain");
                startActivity(share);

                break;


            case R.id.iv_back:
                // The fragment is not removed here; animateOut does that when the content slide
                // ends.
                animateOut();
                break;
        }
    }

    /**
     * Each view gets a one-shot global layout listener because getHeight and getWidth return 0
     * until the first layout pass; the listener removes itself first so later layout passes do not
     * restart the slide.
     */
    private void animateIn(final View v) {
        final View vTop 	= v.findViewById(R.id.rl_tickets_top);
        final View vBottom 	= v.findViewById(R.id.ll_tickets_bottom);
        final View vContent = v.findViewById(R.id.wv_tickets);

        vTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vTop.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Starts one bar height above its place: a top bar 120 px tall moves from y −120
                // to 0.
                TranslateAnimation trans 	= new TranslateAnimation(0, 0, -vTop.getHeight(), 0);
                trans.setDuration(300);
                // Tension 1.5 lets the slide pass its end point slightly and settle back.
                trans.setInterpolator(new OvershootInterpolator(1.5f));
                trans.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Setting VISIBLE only when motion begins keeps the view from flashing at
                        // its final spot if the layout starts it hidden.
                        vTop.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                vTop.startAnimation(trans);
            }
        });

        vBottom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vBottom.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Mirror of the top bar: starts one own height below its place and rises to it.
                TranslateAnimation trans 	= new TranslateAnimation(0, 0, vBottom.getHeight(), 0);
                trans.setDuration(300);
                trans.setInterpolator(new OvershootInterpolator(1.5f));
                trans.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        vBottom.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                vBottom.startAnimation(trans);
            }
        });

        vContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The WebView enters from the right, starting one full width away, and takes 400
                // ms, 100 ms longer than the bars.
                TranslateAnimation trans 	= new TranslateAnimation(vContent.getWidth(), 0, 0, 0);
                trans.setDuration(400);
                trans.setInterpolator(new OvershootInterpolator(1.5f));
                trans.setAnimationListener(new Animation.AnimationListener() {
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
                vContent.startAnimation(trans);
            }
        });
    }

    /**
     * Nothing is done once the fragment has no view. The three slides start together; none keeps
     * its end position, so each end handler hides its view to stop it snapping back into place.
     */
    public void animateOut() {
        if (getView() == null)
            return;

        final View vTop 	= getView().findViewById(R.id.rl_tickets_top);
        final View vBottom 	= getView().findViewById(R.id.ll_tickets_bottom);
        final View vContent = getView().findViewById(R.id.wv_tickets);

        // Slides up by its own height, the reverse of the entry slide, with the default
        // interpolator and no overshoot.
        TranslateAnimation animTop = new TranslateAnimation(0, 0, 0, -vTop.getHeight());
        animTop.setDuration(300);
        animTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the bar's layout space, so other views do not shift while the
                // rest still animate.
                vTop.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        TranslateAnimation animBottom = new TranslateAnimation(0, 0, 0, vBottom.getHeight());
        animBottom.setDuration(300);
        animBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vBottom.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Its 400 ms is the longest of the three, so its end handler runs last and is the one that
        // closes the fragment.
        TranslateAnimation animContent = new TranslateAnimation(0, vContent.getWidth(), 0, 0);
        animContent.setDuration(400);
        animContent.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // getActivity() is null if the fragment left its activity during the animation, and
            // then there is nothing to close; the cast assumes the host is MainActivity.
            @Override
            public void onAnimationEnd(Animation animation) {
                vContent.setVisibility(View.INVISIBLE);
                if (getActivity() != null)
                    ((MainActivity) getActivity()).hideSchedule();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        vTop.startAnimation(animTop);
        vBottom.startAnimation(animBottom);
        vContent.startAnimation(animContent);
    }


    /**
     * Non-static so it can write isLoading and the icon fields of the enclosing fragment.
     */
    public class ScheduleWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d("wv", "onPageStarted");

            // Set on every page start, including reloads and history steps, so the refresh button
            // turns into stop.
            isLoading = true;
            ivRefresh.setImageResource(R.drawable.ic_close_selected);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("wv", "onPageFinished");

            isLoading = false;
            ivRefresh.setImageResource(R.drawable.ic_refresh_selected);

            // History state is re-read only when a page finishes, so these icons reflect the
            // WebView after each completed load.
            if (wv.canGoBack()) {
                ivBack.setImageResource(R.drawable.ic_nav_back_selected);
            } else {
                ivBack.setImageResource(R.drawable.ic_nav_back);
            }

            if (wv.canGoForward()) {
                ivForward.setImageResource(R.drawable.ic_nav_forward_selected);
            } else {
                ivForward.setImageResource(R.drawable.ic_nav_forward);
            }
        }
    }

}
