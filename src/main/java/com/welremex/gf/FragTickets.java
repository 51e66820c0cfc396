/*
 * Loads the ticket page from GFData.urlTickets into a zoomable WebView framed by a toolbar with
 * reload or stop, history back and forward, share, and close buttons. onCreateView configures the
 * WebView and buttons and starts the load, then onViewCreated slides the two bars and the page in
 * once their sizes are known. TicketsWebClient turns page start and finish events into the
 * isLoading flag and the button icons that onClick relies on. Closing plays animateOut, and the
 * end of its slowest slide tells the host MainActivity to hide the tickets.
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

import com.welremex.gf.helpers.GFData;

/**
 * Acts as click listener for every toolbar button and dispatches on the clicked view's id.
 */
public class FragTickets extends Fragment implements View.OnClickListener {

    /**
     * Shared by onClick and TicketsWebClient; set once in onCreateView.
     */
    private WebView wv;
    /**
     * Shows a stop image while loading and a refresh image after.
     */
    private ImageView ivRefresh;
    private ImageView ivBack;
    private ImageView ivForward;
    private ImageView ivShare;

    /**
     * True between TicketsWebClient's onPageStarted and onPageFinished; chooses stop or reload
     * when the refresh button is tapped.
     */
    private boolean isLoading;

    public FragTickets() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Not attached to container here; the fragment host adds the returned view.
        View v = inflater.inflate(R.layout.frag_tickets, container, false);

        wv = v.findViewById(R.id.wv_tickets);
        // Installed before the first load so that load already updates isLoading and the icons.
        wv.setWebViewClient(new TicketsWebClient());
        wv.getSettings().setJavaScriptEnabled(true);
        // Pinch zoom is on while the on-screen zoom buttons stay hidden.
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setDisplayZoomControls(false);


        // The address comes from a static field of GFData and is loaded as given.
        wv.loadUrl(GFData.urlTickets);

        // The close button needs only a click handler, so no field holds it.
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
        // animateIn waits for the first layout pass, since sizes are still zero here.
        animateIn(v);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.iv_tickets_refresh:
                // Stop during a load, reload otherwise; a reload starts a new onPageStarted and
                // onPageFinished cycle.
                if (isLoading) {
                    wv.stopLoading();
                } else {
                    wv.reload();
                }
                break;
            case R.id.iv_tickets_back:
                // Ignored when there is no back history.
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

                // Sends wv.getUrl(), the address currently shown, as plain text to an app handling
                // ACTION_SEND.
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, wv.getUrl());
                share.setType("text/plain");
                startActivity(share);

                break;


            case R.id.iv_back:
                // Removal waits for the exit slide to finish inside animateOut.
                animateOut();
                break;
        }
    }

    /**
     * Registers a one-shot layout listener per view so sizes are measured before animating; each
     * listener removes itself on its first call, otherwise every later layout would replay its
     * slide.
     */
    private void animateIn(final View v) {
        final View vTop 	= v.findViewById(R.id.rl_tickets_top);
        final View vBottom 	= v.findViewById(R.id.ll_tickets_bottom);
        final View vContent = v.findViewById(R.id.wv_tickets);

        vTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vTop.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The start offset is minus the bar height: a 96 px bar begins at y −96 and ends
                // at 0.
                TranslateAnimation trans 	= new TranslateAnimation(0, 0, -vTop.getHeight(), 0);
                trans.setDuration(300);
                trans.setInterpolator(new OvershootInterpolator(1.5f));
                trans.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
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
                // Starts below its place by its own height, so +96 px for a 96 px bar, and moves
                // up to 0.
                TranslateAnimation trans 	= new TranslateAnimation(0, 0, vBottom.getHeight(), 0);
                trans.setDuration(300);
                trans.setInterpolator(new OvershootInterpolator(1.5f));
                trans.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Shown at the first animation frame, already at its offset position.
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
                // Enters horizontally from one width to the right, in 400 ms against 300 ms for
                // the bars.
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
     * Returns early if the view is already gone. All three slides run together, and since none
     * keeps its end position, each end handler sets its view INVISIBLE.
     */
    public void animateOut() {
        if (getView() == null)
            return;

        final View vTop 	= getView().findViewById(R.id.rl_tickets_top);
        final View vBottom 	= getView().findViewById(R.id.ll_tickets_bottom);
        final View vContent = getView().findViewById(R.id.wv_tickets);

        // The exit moves the top bar up by its height with the default interpolator, no overshoot.
        TranslateAnimation animTop = new TranslateAnimation(0, 0, 0, -vTop.getHeight());
        animTop.setDuration(300);
        animTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vTop.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Moves the bottom bar down by its own height.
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

        // Slowest of the three at 400 ms, so the fragment is closed only after both bars are gone.
        TranslateAnimation animContent = new TranslateAnimation(0, vContent.getWidth(), 0, 0);
        animContent.setDuration(400);
        animContent.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // getActivity() is null once the fragment has left its activity during the animation,
            // and then there is nothing to close; the cast requires MainActivity as host.
            @Override
            public void onAnimationEnd(Animation animation) {
                vContent.setVisibility(View.INVISIBLE);
                if (getActivity() != null)
                    ((MainActivity) getActivity()).hideTickets();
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
     * Inner class so it can update isLoading and the icon fields of FragTickets directly.
     */
    public class TicketsWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d("wv", "onPageStarted");

            isLoading = true;
            // While a page loads, the refresh button shows a stop image, matching the stop branch
            // in onClick.
            ivRefresh.setImageResource(R.drawable.ic_close_selected);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("wv", "onPageFinished");

            isLoading = false;
            ivRefresh.setImageResource(R.drawable.ic_refresh_selected);

            // Back and forward icons are recomputed from WebView history after each finished load.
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
