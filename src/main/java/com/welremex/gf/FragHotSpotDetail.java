/*
 * Shows the detail screen for one point of interest passed in the fragment arguments: an image, an
 * HTML description, contact buttons, a looping video and a share action. onCreate reads the POI,
 * onCreateView fills the views from it and enables only the contact buttons whose values are
 * present, and onViewCreated slides the header, side panel and content in. onClick dispatches
 * back, call, mail, web and share; share downloads the POI image, writes it into the media store
 * and sends it along with a text. Going back slides the panels out in sequence and then calls
 * MainActivity.hidePOI.
 */
package com.welremex.gf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.welremex.gf.beans.POI;
import com.welremex.gf.helpers.GFData;

import java.io.OutputStream;

import kd.kdApp.kdlib.KDIntentHelper;
import kd.kdApp.kdlib.uiElements.KDImageView;

public class FragHotSpotDetail  extends Fragment implements View.OnClickListener{
    /**
     * Set once in onCreate and read by view setup, every click handler and the share callback.
     */
    private POI poi;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present and hold a serialized POI under GFData.fragHotSpotDetailKey;
        // every later method reads poi.
        poi = (POI)getArguments().getSerializable(GFData.fragHotSpotDetailKey);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_hotspot_detail, parent, false);

        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.iv_share).setOnClickListener(this);

        Log.d("POI", poi.toString());

        // Contact buttons are dimmed and left inactive when the value is missing
        if(poi.phone == null)
            view.findViewById(R.id.iv_tel).setAlpha(0.5f);
        else if(poi.phone.length()>0)
            view.findViewById(R.id.iv_tel).setOnClickListener(this);
        else
            view.findViewById(R.id.iv_tel).setAlpha(0.5f);

        // As with the phone, null is tested first so length() is never called on null. A dimmed
        // button gets no click listener, so onClick never receives iv_tel, iv_mail or iv_web for a
        // missing or empty value.
        if(poi.email== null)
            view.findViewById(R.id.iv_mail).setAlpha(0.5f);
        else if(poi.email.length()>0)
            view.findViewById(R.id.iv_mail).setOnClickListener(this);
        else
            view.findViewById(R.id.iv_mail).setAlpha(0.5f);

        if(poi.website == null)
            view.findViewById(R.id.iv_web).setAlpha(0.5f);
        else if(poi.website.length()>0)
            view.findViewById(R.id.iv_web).setOnClickListener(this);
        else
            view.findViewById(R.id.iv_web).setAlpha(0.5f);

        // The POI's image path is appended to a fixed base address; GFData.GFPlaceholder is passed
        // as the placeholder, and caching on both disk and memory is turned on.
        KDImageView poi_img = view.findViewById(R.id.iv_hotspot_detail);
        poi_img.shouldCacheOnDisk(true);
        poi_img.shouldCacheOnMemory(true);
        poi_img.setImageUrl("http://www.eventhall.example" + poi.image, GFData.GFPlaceholder, null);

        // In the template GFData.htmlHotSpot, every @name becomes the upper-cased POI name and
        // every @content becomes the POI content; String.replace substitutes literally, not as a
        // regular expression. With a null base URL, relative links in the content have nothing to
        // resolve against.
        WebView content = view.findViewById(R.id.wv_hotspot_detail);
        content.loadDataWithBaseURL(null, GFData.htmlHotSpot.replace("@name", poi.name.toUpperCase()).replace("@content", poi.content), "text/HTML; charset=UTF-8", "UTF-8", null);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The slide-in is set up here, once the view exists; animateIn itself waits for layout
        // before moving anything.
        animateIn(view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.iv_back:
                animateOut();
                break;
            // Dialing happens only after the user confirms in a Yes/No dialog that shows the
            // number; either button dismisses the dialog.
            case R.id.iv_tel:
                new AlertDialog.Builder(getActivity()).setTitle("Call").setMessage("Call the " + poi.phone)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                KDIntentHelper.dial(poi.phone, getActivity());
                                dialog.dismiss();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                break;
            case R.id.iv_mail:
                // Passes the POI address, a fixed subject and an empty string to
                // KDIntentHelper.sendEmail.
                KDIntentHelper.sendEmail(poi.email, "Contact from Event Hall", "", getActivity());
                break;
            case R.id.iv_web:
                KDIntentHelper.showWebsite(poi.website, getActivity());
                break;
            // The download runs asynchronously through Ion with the same image path as
            // onCreateView, so the share sheet opens only when the callback fires.
            case R.id.iv_share:

                // Download the image, store it in the media store and share it with the POI text
                Ion.with(getActivity()).load("http://www.eventhall.example" + poi.image).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap image) {
                        // A failed download shares nothing
                        if (image == null) return;
                        // The wildcard type lets the chooser offer apps that accept any type,
                        // since the intent carries both an image stream and text.
                        Intent shareIntent= new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("*/*");

                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, "imgShare");
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

                        // An empty media store entry is created first and then filled with the
                        // JPEG at quality 100. If the insert fails nothing is shared; if writing
                        // fails, the stack trace is printed, the entry is deleted and nothing is
                        // shared.
                        Uri uri = getActivity().getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        if (uri == null) return;
                        // try-with-resources closes the stream before the URI is shared, so the
                        // JPEG is fully written when a receiving app reads it.
                        try (OutputStream outstream = getActivity().getContentResolver().openOutputStream(uri)) {
                            image.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            getActivity().getContentResolver().delete(uri, null, null);
                            return;
                        }

                        // The stream points at the new media store entry. For a POI named Harbour,
                        // the text is "Discover Harbour", a blank line, then the website.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Discover " + poi.name + "\n\n" + poi.website);
                        startActivity(shareIntent);
                    }
                });
                break;
        }
    }

    /**
     * Each part waits for its first layout, removes its listener and slides into place. The header
     * drops from above over 300 ms, while the side panel (200 ms) and content (400 ms) enter from
     * the right, each offset by its own width.
     */
    private void animateIn(final View view)
    {
        final View top = view.findViewById(R.id.ll_top);
        final View side = view.findViewById(R.id.rl_hotspot_detail_side);
        final View content = view.findViewById(R.id.ll_hotspot_detail_content);

        top.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                top.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                TranslateAnimation trans = new TranslateAnimation(0, 0, -top.getHeight(), 0);
                trans.setDuration(300);
                trans.setInterpolator(new OvershootInterpolator(1.5f));
                trans.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        top.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {}
                });

                top.startAnimation(trans);
            }
        });

        side.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                side.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                TranslateAnimation trans = new TranslateAnimation(side.getWidth(), 0, 0, 0);
                trans.setDuration(200);
                trans.setInterpolator(new OvershootInterpolator(1.5f));
                trans.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        side.setVisibility(View.VISIBLE);
                        // Looping video from the app's raw resources
                        VideoView videoView = view.findViewById(R.id.vv_main);
                        // The URI names the raw resource by package name and resource id. The
                        // video starts only once the player is prepared, and looping makes it
                        // repeat.
                        videoView.setVideoURI(Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.teaser_light));
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer mp) {
                                mp.setLooping(true);
                                videoView.start();
                            }
                        });
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {}
                });
                side.startAnimation(trans);
            }
        });

        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                content.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                TranslateAnimation trans = new TranslateAnimation(content.getWidth(), 0, 0, 0);
                trans.setDuration(400);
                trans.setInterpolator(new OvershootInterpolator(1.5f));
                trans.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        content.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {}
                });
                content.startAnimation(trans);
            }
        });
    }

    /**
     * Exit is chained: the header and side panel start together, and the 400 ms content slide
     * begins only when the 200 ms side slide ends, so hidePOI runs about 600 ms after the back
     * tap. Each panel is hidden when its slide ends, because a TranslateAnimation returns the view
     * to its start afterwards. The overshoot interpolator makes each panel run slightly past its
     * exit offset and settle back.
     */
    public void animateOut()
    {
        if(getView() == null)
            return;

        final View top = getView().findViewById(R.id.ll_top);
        final View side = getView().findViewById(R.id.rl_hotspot_detail_side);
        final View content = getView().findViewById(R.id.ll_hotspot_detail_content);

        // Built first because outSide's end listener starts it; it is final so that listener can
        // capture it.
        final TranslateAnimation outContent = new TranslateAnimation(0, content.getWidth(), 0, 0);
        outContent.setDuration(400);
        outContent.setInterpolator(new OvershootInterpolator(1.5f));
        outContent.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            // This is the last step of the exit: once the content is hidden, MainActivity.hidePOI
            // is called.
            @Override
            public void onAnimationEnd(Animation animation) {
                content.setVisibility(View.INVISIBLE);
                ((MainActivity)getActivity()).hidePOI();
            }
        });

        TranslateAnimation outTop = new TranslateAnimation(0, 0, 0, -top.getHeight());
        outTop.setDuration(300);
        outTop.setInterpolator(new OvershootInterpolator(1.5f));
        outTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                top.setVisibility(View.INVISIBLE);
            }
        });

        TranslateAnimation outSide = new TranslateAnimation(0, side.getWidth(), 0, 0);
        outSide.setDuration(200);
        outSide.setInterpolator(new OvershootInterpolator(1.5f));
        outSide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                side.setVisibility(View.INVISIBLE);
                // The content slides out only after the side panel is gone
                content.startAnimation(outContent);
            }
        });

        top.startAnimation(outTop);
        side.startAnimation(outSide);
    }
}
