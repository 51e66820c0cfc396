/*
 * Shows an information screen for one venue. onCreateView inflates the layout, wires five action
 * icons and the map image to a single click handler, and waits until the map view has a measured
 * size before downloading a static map. Once the view exists, animateIn slides the top bar down
 * and the side and content panels in from the right, each after its own first layout has given it
 * a size. Clicks launch external intents directly or, for the map and phone actions, after a
 * confirmation dialog; the phone path also checks the CALL_PHONE permission. animateOut reverses
 * the entrance and then calls into the hosting MainActivity, so it needs the view to exist and the
 * host to be a MainActivity.
 */
package com.welremex.gf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.koushikdutta.ion.Ion;
import com.welremex.gf.helpers.GFData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.kdApp.kdlib.KDIntentHelper;
import kd.kdApp.kdlib.uiElements.KDScrollView;

public class FragInfos extends Fragment implements View.OnClickListener,KDScrollView.KDScrollViewListener {




    /**
     * Request code sent with the CALL_PHONE request; ActivityCompat delivers the answer, carrying
     * this code, to the hosting activity's permission-result callback and not to this fragment.
     */
    public final static int FRAG_INFOS_PERMISSIONS_CALL = 1;


    /**
     * The framework re-creates fragments through this no-argument constructor, so setup belongs in
     * lifecycle methods rather than in a constructor with arguments.
     */
    public FragInfos()
    {
        //required
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // to the container itself.
        final View root =  inflater.inflate(R.layout.frag_infos,container,false);

        // Every clickable icon shares this fragment as its listener, and onClick tells them apart
        // by view id, so a new icon needs both a registration here and a case in onClick.
        root.findViewById(R.id.iv_back).setOnClickListener(this);
        root.findViewById(R.id.iv_share).setOnClickListener(this);
        root.findViewById(R.id.iv_tel).setOnClickListener(this);
        root.findViewById(R.id.iv_mail).setOnClickListener(this);
        root.findViewById(R.id.iv_web).setOnClickListener(this);
        ((ImageView) root.findViewById(R.id.iv_infos)).setImageResource(R.drawable.bg_infos);


                root.findViewById(R.id.iv_info_map).setOnClickListener(this);
                // Load a static map sized to the view once it has been laid out
                root.findViewById(R.id.iv_info_map).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Log.d("mapUrl", "onGlobalLayout");
                        // The listener removes itself on its first call; global layout fires on
                        // every layout pass, and without this each pass would start another map
                        // download.
                        root.findViewById(R.id.iv_info_map).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        try {
                            // Fills the GFData format string with, in order, the view's width and
                            // height in pixels, the URL-encoded venue name, zoom, scale and the
                            // encoded name again; a map view laid out at 720 by 400 passes "720"
                            // and "400" as the first two arguments. URLEncoder turns spaces into
                            // "+" so the name stays a single query value.
                            String mapUrl = String.format(GFData.infosMapBaseUrl, String.valueOf(root.findViewById(R.id.iv_info_map).getWidth()), String.valueOf(root.findViewById(R.id.iv_info_map).getHeight()), URLEncoder.encode("Sample Venue", "UTF-8"), GFData.infosMapZoom, GFData.infosMapScale, URLEncoder.encode("Sample Venue", "UTF-8"));
                            // Ion downloads the image asynchronously and sets it on the map view
                            // when it arrives.
                            Ion.with(FragInfos.this.getActivity()).load(mapUrl).intoImageView((ImageView) root.findViewById(R.id.iv_info_map));
                        } catch (UnsupportedEncodingException e) {
                            // The Java platform guarantees UTF-8 support, so this branch is not
                            // expected to run; if it did, the map would simply stay unloaded.
                            e.printStackTrace();
                        }
                    }
                });



        return root;


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Animations start here, after the view hierarchy is complete; each panel still waits for
        // its own layout before reading its size.
        this.animateIn(view);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_back:
                    // Back does not remove the fragment here; animateOut does that from the end
                    // callback of its last animation.
                    this.animateOut();
                break;

            case R.id.iv_info_map:
                // Tapping the map asks for confirmation before leaving the app; only Yes passes
                // the venue name to KDIntentHelper.showInMaps.
                new AlertDialog.Builder(FragInfos.this.getActivity())
                        .setTitle("Maps")
                        .setMessage("Open Maps application ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                KDIntentHelper.showInMaps( "Sample Venue" , FragInfos.this.getActivity());
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
                break;

            case R.id.iv_mail:
                // The body argument is empty; the recipient and the subject are fixed strings.
                KDIntentHelper.sendEmail("events@venue.example" , "Contact from Sample Venue" ,"" , FragInfos.this.getActivity());
                break;

            case R.id.iv_share:
                // Plain-text share started without a chooser wrapper, so the system's own handling
                // of ACTION_SEND applies.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Discover Sample Venue\nhttp://www.venue.example");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;

            case R.id.iv_tel:
                // The message shows GFData.GFTel, the same number that callGF dials.
                new AlertDialog.Builder(FragInfos.this.getActivity())
                        .setTitle("Call")
                        .setMessage("Call the " + GFData.GFTel)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The permission is checked each time Yes is pressed, because the
                                // user can revoke it between calls. When it is missing, the dialog
                                // closes and a permission request is made instead; nothing in this
                                // method dials after the grant.
                                if (ContextCompat.checkSelfPermission(FragInfos.this.getActivity(),
                                        Manifest.permission.CALL_PHONE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    //Permission to call denied.
                                    dialog.dismiss();
                                    // Permission is not granted
                                    // No explanation needed; request the permission
                                    ActivityCompat.requestPermissions(FragInfos.this.getActivity(), new String[]{Manifest.permission.CALL_PHONE}, FRAG_INFOS_PERMISSIONS_CALL);
                                }

                                else
                                {

                                    //Permission to call granted.
                                    dialog.dismiss();
                                    // With the permission already held, dialing goes ahead at
                                    // once.
                                    callGF();

                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
                break;

            case R.id.iv_web:
                KDIntentHelper.showWebsite("http://www.venue.example", FragInfos.this.getActivity());
                break;

            default:
                break;
        }
    }


    /**
     * Public, so code outside this class can trigger the same dial; it passes GFData.GFTel and the
     * activity to KDIntentHelper.dial.
     */
    public void callGF()
    {

        KDIntentHelper.dial( GFData.GFTel, FragInfos.this.getActivity());

    }


    /**
     * Three views slide in with different durations (top 300 ms, side 200 ms, content 400 ms),
     * each starting on its own first layout. All use an OvershootInterpolator with tension 1.5,
     * which carries each view slightly past its place before it settles.
     */
    private void animateIn(View view)
    {
        final View vTop = view.findViewById(R.id.ll_top);
        final View vSide = view.findViewById(R.id.rl_infos_detail_side);
        final View vContent = view.findViewById(R.id.ll_infos_detail_content);

        vTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout()
            {
                // Removed first so the entrance plays once and not on every later layout pass.
                vTop.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Starts one full height above its laid-out spot: a 120 px bar begins at y offset
                // -120 and moves to 0. getHeight is nonzero only after layout, which is why this
                // runs inside the listener.
                TranslateAnimation anim = new TranslateAnimation(0,0,-vTop.getHeight(),0);
                anim.setDuration(300);
                anim.setInterpolator(new OvershootInterpolator(1.5f));
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Made visible as the motion begins, so a view the layout keeps hidden is
                        // never seen resting at its final position first.
                        vTop.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                vTop.startAnimation(anim);
            }
        });


        vSide.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout()
            {
                vSide.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Starts offset by its own width to the right, so the panel enters from beyond its
                // right edge.
                TranslateAnimation anim = new TranslateAnimation(vSide.getWidth(),0,0,0);
                anim.setDuration(200);
                anim.setInterpolator(new OvershootInterpolator(1.5f));
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        vSide.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                vSide.startAnimation(anim);
            }
        });




        vContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout()
            {
                vContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Same entrance from the right as the side panel, but over 400 ms, so this panel
                // arrives last.
                TranslateAnimation anim = new TranslateAnimation(vContent.getWidth(),0,0,0);
                anim.setDuration(400);
                anim.setInterpolator(new OvershootInterpolator(1.5f));
                anim.setAnimationListener(new Animation.AnimationListener() {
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
                vContent.startAnimation(anim);
            }
        });

    }


    /**
     * The top and side animations start together, and the content waits for the side to finish.
     * With the durations below, the top ends at 300 ms, the side at 200 ms, and the content runs
     * from 200 to 600 ms, so hideFragment is called about 600 ms after the tap.
     */
    public void animateOut()
    {
        if (this.getView() == null)
        {
            // ignorer si la View n'est pas créée
            return;
        }

        final View vTop = this.getView().findViewById(R.id.ll_top);
        final View vSide = this.getView().findViewById(R.id.rl_infos_detail_side);
        final View vContent = this.getView().findViewById(R.id.ll_infos_detail_content);


        // No layout wait is needed because the views are already sized; moving by -height takes
        // the bar fully above its position.
        TranslateAnimation animTop = new TranslateAnimation(0,0,0,-vTop.getHeight());
        animTop.setDuration(300);
        animTop.setInterpolator(new OvershootInterpolator(1.5f));
        animTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A TranslateAnimation without fillAfter returns the view to its laid-out position
                // when it ends, so hiding it here keeps it from reappearing.
                vTop.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });




        // Created here but started only from animSide's end callback, which is why it is final.
        final TranslateAnimation animContent = new TranslateAnimation(0,vContent.getWidth(),0,0);
        animContent.setDuration(400);
        animContent.setInterpolator(new OvershootInterpolator(1.5f));
        // Both callbacks cast the activity to MainActivity, so this fragment must be hosted by
        // one. showMenu(400) is called as the content starts leaving, and hideFragment runs only
        // once the content is hidden, which makes it the last step of the exit.
        animContent.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ((MainActivity)FragInfos.this.getActivity()).showMenu(400);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                vContent.setVisibility(View.INVISIBLE);
                ((MainActivity)FragInfos.this.getActivity()).hideFragment();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        // Shortest of the three at 200 ms; its end callback starts the content animation.
        TranslateAnimation animSide = new TranslateAnimation(0,vSide.getWidth(),0,0);
        animSide.setDuration(200);
        animSide.setInterpolator(new OvershootInterpolator(1.5f));
        animSide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vSide.setVisibility(View.INVISIBLE);
                // Starting the content animation here makes it leave only after the side panel has
                // gone.
                vContent.startAnimation(animContent);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        vTop.startAnimation(animTop);
        vSide.startAnimation(animSide);
    }


    @Override
    public void onScrollChanged(KDScrollView view, int x, int y, int oldx, int oldy)
    {

    }

    @Override
    public void onScrollStopped()
    {


    }



}
