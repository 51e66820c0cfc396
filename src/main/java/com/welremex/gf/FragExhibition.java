/*
 * Shows one exhibition as four pages in a flipper (oeuvre, artist, work and partners), switched by
 * side icons, with a sliding description panel on the oeuvre page and a share action for the main
 * image. onCreateView fills only the oeuvre page and resets the page index. onViewCreated starts
 * the slide-in animations, and setElements fills the other three pages when the content slide
 * ends. onStart tints the shared chrome with the exhibition colors and attaches the icon
 * listeners, and onStop resets those colors. The back icon runs animateOut, which ends by asking
 * MainActivity to hide the fragment.
 */
package com.welremex.gf;

import android.Manifest;
import android.animation.Animator;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.danh32.fontify.TextView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.welremex.gf.beans.GF;
import com.welremex.gf.helpers.GFData;

import java.io.OutputStream;

import kd.kdApp.kdlib.KDDimensionsHelper;
import kd.kdApp.kdlib.uiElements.KDImageView;

/**
 * A single onClick serves the back, share, arrow and page icons, and tells them apart by view id.
 */
public class FragExhibition extends Fragment implements View.OnClickListener
{
    // /////////////////////////////////////////////////////////////////////////
    // Private members
    private static final int   STATE_OEUVRE = 0;
    /**
     * changeState treats these values as consecutive flipper positions and steps between them one
     * child at a time, so their order must match the order of the pages in the flipper layout.
     */
    private static final int   STATE_ARTIST = 1;
    private static final int   STATE_WORK = 2;
    private static final int   STATE_PARTNERS = 3;

    /**
     * The flipper holding the four pages; it is set in onCreateView and advanced only by
     * changeState.
     */
    private ViewFlipper        vf;
    /**
     * Selector bar that changeState slides to the y of the tapped page icon.
     */
    private View select;
    /**
     * Index of the page the flipper shows; onClick compares it with the tapped icon to skip a
     * switch to the page already shown.
     */
    private int                currentState;

    // /////////////////////////////////////////////////////////////////////////
    // Fragment life cycle
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.frag_exhibition, container, false);
        // A re-attached fragment gets a new flipper, which starts on the oeuvre page
        currentState = STATE_OEUVRE;

        select = rootView.findViewById(R.id.ll_exhib_select);

        vf = rootView.findViewById(R.id.vf_exhib);

        // The back icon gets its listener here, while the share and page icons get theirs in
        // applyTheme, which runs in onStart.
        rootView.findViewById(R.id.iv_exhib_back).setOnClickListener(this);

        ((KDImageView)rootView.findViewById(R.id.iv_exhib_oeuvre_bg)).shouldCacheOnDisk(true);
        ((KDImageView)rootView.findViewById(R.id.iv_exhib_oeuvre_bg)).shouldCacheOnMemory(true);
        ((KDImageView)rootView.findViewById(R.id.iv_exhib_oeuvre_bg)).setImageUrl("http://www.venue-site.example" + GF.exhibition.image, GFData.GFPlaceholder, null);
        // share downloads this same address again as a bitmap, so both places must change together
        // if the image path changes.
        Log.d("url", "http://www.venue-site.example" + GF.exhibition.image);

        // creation d'un webview
        WebView wvExhib = rootView.findViewById(R.id.wv_exhib);

        // String.replace swaps every occurrence of each placeholder, so the template may use @name
        // or @desc more than once; a null name or description makes this line throw
        // NullPointerException.
        String text = GFData.htmlExhib.replace("@name", GF.exhibition.name.toUpperCase()).replace("@desc", GF.exhibition.description);
        // With a null base URL the HTML has no origin, so any links in the template must be
        // absolute.
        wvExhib.loadDataWithBaseURL(null, text, "text/HTML; charset=UTF-8", "UTF-8", null);

        // Each time a resource loads, the panel gets a fully transparent background and a software
        // layer again, so the oeuvre background image behind it stays visible.
        wvExhib.setWebViewClient(new WebViewClient()
        {
            public void onLoadResource(WebView view, String url)
            {
                super.onLoadResource(view, url);
                view.setBackgroundColor(Color.argb(0, 0, 0, 0));
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        });

        // Tapping the arrow toggles the panel through handleOeuvreText; this listener and the
        // layout positioning below must stay in step with that method's two positions.
        final View ivArrowUpDown = rootView.findViewById(R.id.iv_exhib_oeuvre_up_down);
        ivArrowUpDown.setOnClickListener(this);

        // init desc position
        wvExhib.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The listener removes itself at once, so the panel is placed only on the first
                // layout; left in place, every later layout would pull an expanded panel back
                // down.
                wvExhib.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // The panel's top edge sits 180dp above the screen bottom: on a 1920px screen at
                // density 3, 180dp is 540px and top is 1380.
                float top = KDDimensionsHelper.getScreenHeight(getActivity()) - KDDimensionsHelper.getValueInPX(180, getActivity());
                wvExhib.setY(top);
                // The arrow goes 100 raw pixels below the panel top, less 15dp; with the numbers
                // above, that is 1380 + 100 - 45 = 1435. handleOeuvreText uses the same formula
                // for its collapsed state.
                ivArrowUpDown.setY(top + 100 - KDDimensionsHelper.getValueInPX(15, getActivity()));
            }
        });

        // return view
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // animateIn only registers layout listeners, so the slides start once the views have
        // sizes.
        animateIn(view);
    }

    /**
     * Fills the artist, work and partners pages from one shared template. It reads getView(), so
     * it must run while the view exists; the end of the content slide-in calls it.
     */
    private void setElements()
    {
        // set desc (artist)
        String artist = GFData.htmlExhibOthers;
        // @title comes from a string resource, upper-cased. @textColor receives mainColor as raw
        // text, so the template decides how that color is written.
        artist = artist.replace("@title", getResources().getString(R.string.exhib_title_artist).toUpperCase()).replace("@content", GF.exhibition.artist).replace("@textColor", GF.exhibition.mainColor);

        WebView wvArtist = getView().findViewById(R.id.wv_artist);
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on a string it cannot parse.
        wvArtist.setBackgroundColor(Color.parseColor(GF.exhibition.altColor));
        wvArtist.loadDataWithBaseURL(null, artist, "text/HTML; charset=UTF-8", "UTF-8", null);

        ((KDImageView)getView().findViewById(R.id.iv_exhib_artist_bg)).setImageUrl("http://www.venue-site.example" + GF.exhibition.artistImage, GFData.GFPlaceholder, null);

        // set desc (work)
        String work = GFData.htmlExhibOthers;
        // Same three substitutions as the artist page, with the work title and content.
        work = work.replace("@title", getResources().getString(R.string.exhib_title_work).toUpperCase()).replace("@content", GF.exhibition.work).replace("@textColor", GF.exhibition.mainColor);

        WebView wvWork = getView().findViewById(R.id.wv_work);
        wvWork.setBackgroundColor(Color.parseColor(GF.exhibition.altColor));
        wvWork.loadDataWithBaseURL(null, work, "text/HTML; charset=UTF-8", "UTF-8", null);

        ((KDImageView)getView().findViewById(R.id.iv_exhib_work_bg)).setImageUrl("http://www.venue-site.example" + GF.exhibition.workImage, GFData.GFPlaceholder, null);

        // set desc (partners)
        String partners = GFData.htmlExhibOthers;
        // Same three substitutions again, with the partners title and content.
        partners = partners.replace("@title", getResources().getString(R.string.exhib_title_partners).toUpperCase()).replace("@content", GF.exhibition.partners).replace("@textColor", GF.exhibition.mainColor);

        WebView wvPartners = getView().findViewById(R.id.wv_partners);
        wvPartners.setBackgroundColor(Color.parseColor(GF.exhibition.altColor));
        wvPartners.loadDataWithBaseURL(null, partners, "text/HTML; charset=UTF-8", "UTF-8", null);

        ((KDImageView)getView().findViewById(R.id.iv_exhib_partners_bg)).setImageUrl("http://www.venue-site.example" + GF.exhibition.partnersImage, GFData.GFPlaceholder, null);
    }

    /**
     * Tints the shared chrome with the exhibition colors; onStop restores these same views to
     * neutral values, so any view themed here must also be reset there; onStart tints them.
     */
    private void applyTheme(View root)
    {
        // background
        root.findViewById(R.id.bg_exhib_side).setBackgroundColor(Color.parseColor(GF.exhibition.mainColor));

        // selector & pointer
        root.findViewById(R.id.v_exhib_select).setBackgroundColor(Color.parseColor(GF.exhibition.selectedColor));
        ((ImageView)root.findViewById(R.id.iv_exhib_select_pointe)).setColorFilter(Color.parseColor(GF.exhibition.selectedColor));

        // share
        ImageView share = root.findViewById(R.id.iv_exhib_share);
        share.setColorFilter(Color.parseColor(GF.exhibition.altColor));
        // Listeners are set here rather than in onCreateView, so these icons respond only after
        // onStart. Setting the same listener again on each start replaces it and does not add one.
        share.setOnClickListener(this);

        // oeuvre
        ImageView oeuvre = root.findViewById(R.id.iv_exhib_oeuvre);
        oeuvre.setColorFilter(Color.parseColor(GF.exhibition.altColor));
        oeuvre.setOnClickListener(this);

        // artist
        ImageView artist = root.findViewById(R.id.iv_exhib_artist);
        artist.setColorFilter(Color.parseColor(GF.exhibition.altColor));
        artist.setOnClickListener(this);

        // work
        ImageView work = root.findViewById(R.id.iv_exhib_work);
        work.setColorFilter(Color.parseColor(GF.exhibition.altColor));
        work.setOnClickListener(this);

        // partners
        ImageView partners = root.findViewById(R.id.iv_exhib_partners);
        partners.setColorFilter(Color.parseColor(GF.exhibition.altColor));
        partners.setOnClickListener(this);

        // header
        TextView title = root.findViewById(R.id.tv_title);
        // The header swaps the pair used elsewhere: altColor as background and mainColor as text.
        title.setBackgroundColor(Color.parseColor(GF.exhibition.altColor));
        title.setTextColor(Color.parseColor(GF.exhibition.mainColor));
    }

    /**
     * Tints the view each time the fragment starts: a new view, and a kept one that onStop reset.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        if (getView() != null)
            applyTheme(getView());
    }

    /**
     * Resets the themed views to transparent and white or black on stop, so the shared chrome does
     * not keep this exhibition's colors until onStart tints them again.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if (getView() == null)
            return;

        getView().findViewById(R.id.bg_exhib_side).setBackgroundColor(getResources().getColor(R.color.transparent));

        // The selector loses its color, and each tinted icon gets a null color filter, which
        // removes the tint instead of setting a neutral one.
        getView().findViewById(R.id.v_exhib_select).setBackgroundColor(getResources().getColor(R.color.transparent));
        ((ImageView)getView().findViewById(R.id.iv_exhib_select_pointe)).setColorFilter(null);

        ((ImageView)getView().findViewById(R.id.iv_exhib_share)).setColorFilter(null);
        ((ImageView)getView().findViewById(R.id.iv_exhib_oeuvre)).setColorFilter(null);
        ((ImageView)getView().findViewById(R.id.iv_exhib_artist)).setColorFilter(null);
        ((ImageView)getView().findViewById(R.id.iv_exhib_work)).setColorFilter(null);
        ((ImageView)getView().findViewById(R.id.iv_exhib_partners)).setColorFilter(null);

        TextView title = getView().findViewById(R.id.tv_title);
        title.setBackgroundColor(Color.WHITE);
        title.setTextColor(Color.BLACK);
    }

    // /////////////////////////////////////////////////////////////////////////
    // View click callback
    @Override
    public void onClick(View view)
    {
        // Ids not matched by a case fall through and do nothing.
        switch (view.getId())
        {
            case R.id.iv_exhib_back :
                animateOut();
                break;

            case R.id.iv_exhib_share :
                // Sharing writes the image to the media store first, so it runs only with
                // storage-write permission; otherwise the permission is requested with code 12 and
                // onRequestPermissionsResult carries on.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    share();
                else // ask for permission
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                break;

            case R.id.iv_exhib_oeuvre :
                // Each page case calls changeState only for a page other than the current one,
                // passing the tapped icon so the selector can move to it.
                if (currentState != STATE_OEUVRE)
                    changeState(STATE_OEUVRE, view);
                break;

            case R.id.iv_exhib_artist :
                if (currentState != STATE_ARTIST)
                    changeState(STATE_ARTIST, view);
                break;

            case R.id.iv_exhib_work :
                if (currentState != STATE_WORK)
                    changeState(STATE_WORK, view);
                break;

            case R.id.iv_exhib_partners :
                if (currentState != STATE_PARTNERS)
                    changeState(STATE_PARTNERS, view);
                break;

            case R.id.iv_exhib_oeuvre_up_down :
                // The arrow toggles the description panel between its two positions.
                handleOeuvreText();
                break;
        }
    }

    /**
     * Ion downloads the main exhibition image as a bitmap in the background and calls onCompleted
     * when done. That callback stores the image as a new media store row and sends an ACTION_SEND
     * intent pointing at it.
     */
    private void share()
    {
        Ion.with(getActivity()).load("http://www.venue-site.example" + GF.exhibition.image).asBitmap()
                .setCallback(new FutureCallback<Bitmap>()
                {
                    @Override
                    public void onCompleted(Exception e, Bitmap result)
                    {
                        // A failed download leaves result null: there is no image to share, so
                        // no media row is made and nothing is sent.
                        if (result == null)
                            return;
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("*/*");

                        // Each share inserts a new row titled imgShare with a JPEG type, so
                        // repeated shares add one row each.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, "imgShare");
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        Uri uri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                        try (OutputStream outstream = getActivity().getContentResolver().openOutputStream(uri)) {
                            // Quality 100 writes the largest JPEG; the stream is closed even if
                            // compress throws.
                            result.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                        } catch(Exception e2) {e2.printStackTrace();}

                        // The receiving app gets the media store URI of the written image and the
                        // exhibition name as text.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, GF.exhibition.name);
                        startActivity(shareIntent);
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The permission is checked again rather than reading requestCode or grantResults, so a
        // grant from any request starts a share, and a refusal does nothing.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            share();
    }

    /**
     * Toggles the description panel between expanded, with its top at y 0, and collapsed, 180dp
     * above the screen bottom. The arrow moves with the panel over the same 400ms and overshoot.
     */
    private void handleOeuvreText()
    {
        if (getView() == null)
            return;

        final View rlOeuvre = getView().findViewById(R.id.wv_exhib);
        final View ivArrowUpDown = getView().findViewById(R.id.iv_exhib_oeuvre_up_down);
        // Only an exact y of 0, where the expand animation ends, counts as expanded; any other y,
        // including one in the middle of an animation, is treated as collapsed, so a tap expands.
        if (rlOeuvre.getY() == 0)
            rlOeuvre.animate().y(KDDimensionsHelper.getScreenHeight(getActivity()) - KDDimensionsHelper.getValueInPX(180, getActivity()))
            .setDuration(400).setInterpolator(new OvershootInterpolator(1.5f)).setListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    // Same formula as the first layout in onCreateView, so the collapsed arrow
                    // returns to its starting spot; it also gets the up icon, the direction the
                    // panel moves next.
                    float top = KDDimensionsHelper.getScreenHeight(getActivity()) - KDDimensionsHelper.getValueInPX(180, getActivity());
                    ivArrowUpDown.animate().y(top + 100 - KDDimensionsHelper.getValueInPX(15, getActivity())).setDuration(400).setInterpolator(new OvershootInterpolator(1.5f)).start();
                    ((ImageView)ivArrowUpDown).setImageResource(R.drawable.ic_exhib_up);
                }

                @Override public void onAnimationEnd(Animator animation){}
                @Override public void onAnimationCancel(Animator animation){}
                @Override public void onAnimationRepeat(Animator animation){}
            }).start();
        else
            rlOeuvre.animate().y(0).setDuration(400).setInterpolator(new OvershootInterpolator(1.5f)).setListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    // When expanded the arrow sits 10dp above the lower edge of the top bar; the
                    // dimension is already in pixels from getDimension, so only the 10dp is scaled.
                    ivArrowUpDown.animate().y(getResources().getDimension(R.dimen.top_item_height) - KDDimensionsHelper.getValueInPX(10, getActivity())).setDuration(400).setInterpolator(new OvershootInterpolator(1.5f)).start();
                    ((ImageView)ivArrowUpDown).setImageResource(R.drawable.ic_exhib_down);
                }

                @Override public void onAnimationEnd(Animator animation){}
                @Override public void onAnimationCancel(Animator animation){}
                @Override public void onAnimationRepeat(Animator animation){}
            }).start();
    }

    /**
     * Slides the selector to the tapped icon and steps the flipper to the new page. A forward move
     * brings the page in from the bottom; a backward move brings it in from the top.
     */
    private void changeState(int newState, final View button)
    {
        // move selector
        select.animate().setInterpolator(new OvershootInterpolator(1.5f)).y(button.getY()).setDuration(300).start();

        // Moving forward, for example from STATE_ARTIST (1) to STATE_PARTNERS (3), calls showNext
        // twice while currentState counts 1, 2, 3; moving back calls showPrevious the same number
        // of times.
        if (currentState < newState)
        {
            vf.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in));
            vf.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.top_out));

            while (currentState != newState)
            {
                vf.showNext();
                currentState++;
            }
        }
        else
        {
            // The else branch also covers equal states, where both loops run zero times and only
            // the animations and selector change; onClick never calls it that way.
            vf.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.top_in));
            vf.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_out));

            while (currentState != newState)
            {
                vf.showPrevious();
                currentState--;
            }
        }

        // Both loops already end at newState, so this assignment leaves the value unchanged.
        currentState = newState;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Animations
    private void animateIn(final View view)
    {
        // The three views each wait for their first layout so their sizes are known. The top bar
        // then slides down from its own height above, the side panel slides up from its height
        // below, and the content slides in from its width to the left.
        final View vTop = view.findViewById(R.id.ll_exhib_top);
        final View vSide = view.findViewById(R.id.fl_exhib_side);
        final View vContent = view.findViewById(R.id.vf_exhib);

        vTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                vTop.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Starting at -height puts the top bar just above its place, so it slides in from
                // outside its own bounds.
                TranslateAnimation anim = new TranslateAnimation(0, 0, -vTop.getHeight(), 0);
                anim.setDuration(300);
                anim.setInterpolator(new OvershootInterpolator(1.5f));
                anim.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override public void onAnimationRepeat(Animation animation){}
                    @Override public void onAnimationEnd(Animation animation){}

                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        // Each view is made visible only when its slide begins, so it first
                        // appears already moving.
                        vTop.setVisibility(View.VISIBLE);
                    }
                });
                vTop.startAnimation(anim);
            }
        });
        vSide.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                vSide.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                TranslateAnimation anim = new TranslateAnimation(0, 0, vSide.getHeight(), 0);
                anim.setDuration(400);
                anim.setInterpolator(new OvershootInterpolator(1.5f));
                anim.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override public void onAnimationRepeat(Animation animation){}
                    @Override public void onAnimationEnd(Animation animation){}
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        vSide.setVisibility(View.VISIBLE);
                    }
                });
                vSide.startAnimation(anim);
            }
        });
        vContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                vContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                TranslateAnimation anim = new TranslateAnimation(-vContent.getWidth(), 0, 0, 0);
                // At 500ms the content slide is the longest of the three (300, 400 and 500ms), so
                // its end, which fills the other pages, comes after the top and side have settled.
                anim.setDuration(500);
                anim.setInterpolator(new OvershootInterpolator(1.5f));
                anim.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override public void onAnimationRepeat(Animation animation){}

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // The artist, work and partners pages are filled only here, so until the
                        // slide ends they show whatever the layout gives them.
                        setElements();
                    }

                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        vContent.setVisibility(View.VISIBLE);
                    }
                });
                vContent.startAnimation(anim);
            }
        });
    }
    /**
     * Reverses animateIn: the top slides up, the side slides down and the content slides left,
     * each by its own size. The end of the content slide hands control back to MainActivity.
     */
    public void animateOut()
    {
        // Without a view there is nothing to animate, so a call after the view is gone does
        // nothing.
        if (getView() == null)
            return;

        final View vTop = getView().findViewById(R.id.ll_exhib_top);
        final View vSide = getView().findViewById(R.id.fl_exhib_side);
        final View vContent = getView().findViewById(R.id.vf_exhib);

        TranslateAnimation animTop = new TranslateAnimation(0, 0, 0, -vTop.getHeight());
        animTop.setDuration(300);
        animTop.setInterpolator(new OvershootInterpolator(1.5f));
        animTop.setAnimationListener(new Animation.AnimationListener()
        {
            @Override public void onAnimationStart(Animation animation){}
            @Override public void onAnimationRepeat(Animation animation){}
            @Override public void onAnimationEnd(Animation animation)
            {
                // A TranslateAnimation moves only the drawing and the view snaps back when it
                // ends, so each view is set INVISIBLE at the end to stay hidden.
                vTop.setVisibility(View.INVISIBLE);
            }
        });

        TranslateAnimation animSide = new TranslateAnimation(0, 0, 0, vSide.getHeight());
        animSide.setDuration(400);
        animSide.setInterpolator(new OvershootInterpolator(1.5f));
        animSide.setAnimationListener(new Animation.AnimationListener()
        {
            @Override public void onAnimationStart(Animation animation){}
            @Override public void onAnimationRepeat(Animation animation){}
            @Override public void onAnimationEnd(Animation animation)
            {
                vSide.setVisibility(View.INVISIBLE);
            }
        });

        // The content ends one full width to the left, the reverse of its entry in animateIn.
        TranslateAnimation animContent = new TranslateAnimation(0, -vContent.getWidth(), 0, 0);
        animContent.setDuration(500);
        animContent.setInterpolator(new OvershootInterpolator(1.5f));
        animContent.setAnimationListener(new Animation.AnimationListener()
        {
            @Override public void onAnimationRepeat(Animation animation){}

            // showMenu gets the same 500ms as the content slide, so the menu can appear while the
            // content leaves. The cast needs the host activity to be MainActivity.
            @Override
            public void onAnimationStart(Animation animation)
            {
                ((MainActivity) getActivity()).showMenu(500);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // hideFragment runs after the longest slide, so the top and side have already
                // finished and been hidden.
                vContent.setVisibility(View.INVISIBLE);
                ((MainActivity) getActivity()).hideFragment();
            }
        });

        // All three start together; the differing durations alone set the order in which they
        // finish.
        vTop.startAnimation(animTop);
        vContent.startAnimation(animContent);
        vSide.startAnimation(animSide);
    }
}
