/*
 * Plays a looping teaser video as a splash screen and, once it is prepared, posts the device
 * locale and identifier to the data endpoint, filling the static GF fields from the reply. A timed
 * run of status messages then slides the logo aside and drops in the menu. A menu tap or a
 * notification page picks a fragment by index. showFragment adds or re-attaches that fragment and
 * records it in currentFrag, which onBackPressed, the Facebook callback and the billing callbacks
 * all read to reach the visible screen. In parallel it parses the audioguide CSV from the assets
 * on a background task and binds the Play billing service to price, buy and consume the audioguide
 * item.
 */
package com.welremex.gf;

import android.animation.Animator;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.welremex.gf.beans.Data;
import com.welremex.gf.beans.EventType;
import com.welremex.gf.beans.Exhibition;
import com.welremex.gf.beans.GF;
import com.welremex.gf.beans.News;
import com.welremex.gf.beans.Offer;
import com.welremex.gf.beans.POI;
import com.welremex.gf.beans.PisteAudio;
import com.welremex.gf.helpers.GFData;
import com.welremex.gf.helpers.GFHelper;
import com.welremex.gf.helpers.GFOkHttpClient;
import com.welremex.gf.helpers.StorageHelper;
import com.opencsv.CSVReader;
import com.yqritc.scalablevideoview.ScalableType;
import com.yqritc.scalablevideoview.ScalableVideoView;

import io.fabric.sdk.android.Fabric;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import kd.kdApp.kdlib.KDDimensionsHelper;
import kd.kdApp.kdlib.KDHelper;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen stays in the layout and fragments are attached over it in content_frame,
 * content_frame_tickets and content_frame_poi. currentFrag is the one field that says which screen
 * is on top; every show and hide method below keeps it current, and back handling depends on it.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /* Messages */
    private final static String ANIMATED_KEY = "animated";

    /* Animations */
    private final static int TRANSLATE_LEFT_DURATION = 800;
    /**
     * Shared by the text switcher's shrink in onLoadingComplete and the vertical slide of the logo
     * block in showMenu(LinearLayout), so the two stay in step.
     */
    private final static int TRANSLATE_TOP_DURATION = 800;

    /**
     * Milliseconds for each menu item's combined slide and fade in addMenuItems; items start 300
     * ms apart, so with this value one item finishes before the next begins.
     */
    private final static int ADD_MENU_DURATION = 150;

    /* Dialog */
    private ProgressDialog pDialog;

    /* Facebook */
    public CallbackManager mCallbackManager;

    /* FireBase */
    private FirebaseAnalytics mFirebaseAnalytics;

    /* View elements */
    public boolean isClosing = false;
    /**
     * Shows the loading status lines; onLoadingComplete detaches it from ll_logo_main once its
     * shrink animation ends.
     */
    private TextSwitcher ts;

    /* Google */
    private IInAppBillingService mService;
    /**
     * mService stays null until onServiceConnected runs and goes back to null on disconnect;
     * getItemsDetail, buyItem and consumeGoogle all call it without a null check.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            // Called here rather than in onCreate because the price query needs the bound service
            // interface, which exists only from this point.
            getItemsDetail();
        }
    };

    /* Fragments */
    private Fragment currentFrag;
    /**
     * Holds the screen that was on top when the tickets overlay opened, so hideTickets can make it
     * current again for back handling.
     */
    private Fragment fragUnderTickets;

    /* Push */
    public static final String INTENT_FILTER_NOTIF = "notification";
    private String regid = "";

    /* Notification */
    private int page;

    /**
     * Receives local broadcasts sent with the "notification" action and asks the user before
     * jumping to the page named in the extras.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");

            // Stored in the field rather than a local because the dialog's OK handler reads it
            // later through handleNotificationPage; a missing extra gives 0, the events screen.
            page = intent.getIntExtra("page", 0);
            int element = intent.getIntExtra("element", 0);

            new AlertDialog.Builder(MainActivity.this)
                    .setTitle(title)
                    .setMessage(body)
                    .setPositiveButton(R.string.store_buy_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleNotificationPage();
                            // Reset to -1 after navigating so the value no longer matches a
                            // notification target, the same value onCreate uses when the launch
                            // intent carries none.
                            page = -1;
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    };

    /* Others */
    private boolean doubleBackToExitPressedOnce;

    /**
     * Setup order matters: the view hierarchy must exist before the findViewById calls, the
     * loading sequence starts only from the video's prepared callback, and the receiver registered
     * last is unregistered in onDestroy.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is started before the layout is inflated, so a failure in setContentView
        // is already covered.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_main);

        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        /* Facebook */
        mCallbackManager = CallbackManager.Factory.create();

        ts = findViewById(R.id.ts_main);

        registerPush();

        // -1 means the activity was not opened from a notification; 0 to 5 are later passed to
        // handleNotificationPage once loading completes.
        page = getIntent().getIntExtra("page", -1);

        final ScalableVideoView videoView = findViewById(R.id.vv_main);

        // showTS is reached only from onPrepared, so if setRawData throws, the empty catch leaves
        // the screen without the data fetch or the menu.
        try {
            videoView.setRawData(R.raw.teaser_light);
            videoView.setScalableType(ScalableType.CENTER_CROP);
            videoView.prepareAsync(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Looping keeps the video playing behind the menu for the rest of the session.
                    mp.setLooping(true);
                    videoView.start();
                    showTS();
                }
            });
        } catch (IOException e) {

        }
        // One dialog instance is reused for every Facebook login; the login callbacks hide it
        // instead of dismissing it, so it can be shown again.
        pDialog = new ProgressDialog(this, 0);
        pDialog.setTitle("Authentification");
        pDialog.setMessage("Chargement...");
        pDialog.setCanceledOnTouchOutside(false);

        /* Parse Audio Guide */
        parseAudioGuide();

        /* Billing */
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the service intent explicit, which bindService requires from
        // Android 5.0 onward; it also limits the binding to the Play Store.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        Log.d("videoView", "onCreate");
        this.oldTag = null;
        // Pairs with the unregister in onDestroy; local broadcasts stay inside this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(INTENT_FILTER_NOTIF));
    }

    /**
     * After a rotation the saved pixel positions are no longer valid, so this waits for the next
     * layout pass. It then applies the same offsets addMenuItems uses: the menu sits 65 below the
     * logo block and each item 25 right of the full logo.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final View logoFull = findViewById(R.id.ll_logo_main);
        final LinearLayout support = findViewById(R.id.ll_main_menu);
        final View logo = findViewById(R.id.iv_main_logo_gf_full);

        logoFull.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the repositioning runs once per configuration change instead of
                // on every later layout pass.
                logoFull.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                support.setY(logoFull.getY() + KDDimensionsHelper.getValueInPX(65, MainActivity.this));

                for (int i = 0; i < support.getChildCount(); ++i) {
                    support.getChildAt(i).setX(logo.getX() + KDDimensionsHelper.getValueInPX(25, MainActivity.this));
                }

            }
        });
    }

    /**
     * The 500 ms delay lets the video start before the first status text appears. The fetch result
     * goes into the static GF fields that every fragment reads, and parsing succeeds before
     * textChange starts the timed steps.
     */
    private void showTS() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ts.setText(getResources().getString(R.string.loading_events));
                ts.setVisibility(View.VISIBLE);

                /* Fetch data */
                try {
                    // The body is a small JSON object, for example
                    // {"locale":"fr","identifier":"<device id>"}, with the language code taken
                    // from the current default locale.
                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("locale", Locale.getDefault().getLanguage());
                    jsonObject.put("identifier", KDHelper.getDeviceId(MainActivity.this));

                    GFOkHttpClient.with(MainActivity.this).post("https://www.venue.example/api/data", jsonObject.toString(), new GFOkHttpClient.GFOkHttpClientCallback() {
                        @Override
                        public void onFailure(Response response, Throwable throwable) {
                            throwable.printStackTrace();
                            // On failure the error text stays on screen and textChange is never
                            // called, so the menu does not appear in this session.
                            ts.setText(getResources().getString(R.string.loading_error));
                        }

                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jsonData = new JSONObject(response);

                                // Each key is optional. A missing "data", "pois", "news" or
                                // "event_types" leaves the earlier GF value in place, while a
                                // missing exhibition or offer sets the field to null.
                                if (jsonData.has("data")) {
                                    GF.data = new Data(jsonData.getJSONObject("data"));
                                }

                                if (jsonData.has("pois")) {
                                    JSONArray jsonPOI = jsonData.getJSONArray("pois");

                                    // Each list is replaced by a fresh LinkedList rather than
                                    // appended to, so a second fetch never duplicates entries.
                                    GF.pois = new LinkedList<>();

                                    for (int i = 0; i < jsonPOI.length(); ++i) {
                                        GF.pois.add(new POI(jsonPOI.getJSONObject(i)));
                                    }
                                }

                                if (jsonData.has("news")) {
                                    JSONArray jsonNews = jsonData.getJSONArray("news");

                                    GF.news = new LinkedList<>();

                                    for (int i = 0; i < jsonNews.length(); ++i) {
                                        GF.news.add(new News(jsonNews.getJSONObject(i)));
                                    }
                                }

                                if (jsonData.has("event_types")) {
                                    JSONArray jsonEventTypes = jsonData.getJSONArray("event_types");

                                    GF.eventTypes = new LinkedList<>();

                                    for (int i = 0; i < jsonEventTypes.length(); ++i) {
                                        EventType eventType = new EventType(jsonEventTypes.getJSONObject(i));

                                        // Event types with no events are dropped before sorting,
                                        // so the events screen never lists an empty category; the
                                        // order comes from EventType's own compareTo.
                                        if (eventType.events.size() > 0) {
                                            GF.eventTypes.add(eventType);
                                        }
                                    }
                                    Collections.sort(GF.eventTypes);
                                }
                                // Both a missing key and an explicit JSON null give a null
                                // exhibition, which the menu and notification handlers check
                                // before opening that screen.
                                if (jsonData.has("exhibition") && !jsonData.isNull("exhibition")) {
                                    GF.exhibition = new Exhibition(jsonData.getJSONObject("exhibition"));
                                } else {
                                    GF.exhibition = null;
                                }

                                // Only presence is checked here, so an "offer" whose value is JSON
                                // null reaches getJSONObject, which throws JSONException and ends
                                // in the catch below with the loading error shown.
                                if (jsonData.has("offer")) {
                                    GF.offer = new Offer(jsonData.getJSONObject("offer"));
                                } else {
                                    GF.offer = null;
                                }

                                // Started only after every field parsed, so the menu never appears
                                // over partly filled data.
                                textChange();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ts.setText(getResources().getString(R.string.loading_error));
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * Posts four steps on one handler at 1000, 2000, 3000 and 4000 ms: news text, offers text, the
     * completion text with a blink, then the hand-off. The index is copied into a final local so
     * each runnable keeps its own step number.
     */
    private void textChange() {
        Handler handler = new Handler();
        for (int i = 1; i < 5; ++i) {
            final int index = i;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switch (index) {
                        case 1:
                            ts.setText(getResources().getString(R.string.loading_news));
                            break;
                        case 2:
                            ts.setText(getResources().getString(R.string.loading_special_offers));
                            break;
                        case 3:
                            ts.setText(getResources().getString(R.string.loading_complete));
                            Animation blinkAnim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.blink);
                            ts.startAnimation(blinkAnim);
                            break;
                        case 4:
                            Log.d("NOTIF", "page : " + page);
                            // With page at -1 the intro animation runs alone; otherwise the
                            // notification's screen is opened first and the same intro still runs
                            // under it, so the menu is in place when that screen is closed.
                            if (page == -1) {
                                onLoadingComplete();
                            } else {
                                onLoadingCompleteNoAnim();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }, i * 1000);
        }
    }

    private void onLoadingCompleteNoAnim() {
        handleNotificationPage();
        onLoadingComplete();
    }

    /**
     * Page numbers follow the menu positions used in onClick, so 0 to 5 open the same screens; any
     * other value does nothing. Each case puts a new fragment in currentFrag first, because
     * showFragment adds that instance when no fragment with the tag exists yet.
     */
    private void handleNotificationPage() {
        switch (page) {
            case 0:
                currentFrag = new FragEvents();
                showFragment(GFData.fragEventsTag);
                break;
            case 1:
                // The exhibition screen needs GF.exhibition, both for its content and for the
                // ticket icon tint in showFragment, so a null exhibition shows a message instead.
                if (GF.exhibition != null) {
                    currentFrag = new FragExhibition();
                    showFragment(GFData.fragExhibitionTag);
                } else {
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage(R.string.exhib_error)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
                break;
            case 2:
                currentFrag = new FragNews();
                showFragment(GFData.fragNewsTag);
                break;
            case 3:
                currentFrag = new FragHotSpot();
                showFragment(GFData.fragHotSpotTag);
                break;
            case 4:
                currentFrag = new FragSpecialOffer();
                showFragment(GFData.fragSpecialOfferTag);
                break;
            case 5:
                currentFrag = new FragInfos();
                showFragment(GFData.fragInfoTag);
                break;
        }
    }

    /**
     * Moves the small logo to its final spot while the status text shrinks, then swaps in the full
     * logo and starts the menu. A second call returns at the null check, because the small logo
     * was removed from the layout at the end of the first run.
     */
    private void onLoadingComplete() {
        final View vLogo = findViewById(R.id.iv_main_logo_gf);
        final View vLogoFull = findViewById(R.id.iv_main_logo_gf_full);
        final LinearLayout llSupport = findViewById(R.id.ll_logo_main);

        if (vLogo == null || vLogoFull == null || llSupport == null) {
            return;
        }

        // finalX centres an element of width getValueInPX(241) inside the logo block. For example,
        // if the block is 1080 wide and that call returns 723, finalX is (1080 - 723) / 2 = 178.5.
        final float finalX = (llSupport.getWidth() - KDDimensionsHelper.getValueInPX(241, this)) / 2.0f;

        // The pivot is the text switcher's own centre in absolute pixels, so it shrinks in place;
        // width / 2 is integer division, and an odd width loses half a pixel.
        ScaleAnimation sa = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ts.getWidth() / 2, ts.getHeight() / 2);
        sa.setDuration(TRANSLATE_TOP_DURATION);
        sa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The shrink only changes drawing, so the view is removed afterwards to give up
                // its space in the layout.
                llSupport.removeView(ts);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Moves the logo by finalX minus its current x. For example, x = 400 and finalX = 178.5
        // give -221.5, a move to the left, and the overshoot with tension 1.5 passes the target
        // slightly before settling.
        TranslateAnimation ta = new TranslateAnimation(0.0f, -(vLogo.getX() - finalX), 0.0f, 0.0f);
        ta.setDuration(TRANSLATE_LEFT_DURATION);
        ta.setInterpolator(new OvershootInterpolator(1.5f));
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Starting the shrink from the slide's start callback makes both animations begin
                // on the same frame.
                ts.startAnimation(sa);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A TranslateAnimation does not move the view's real position, so the small logo
                // is removed at the end instead of snapping back, and the full logo is revealed in
                // its place.
                llSupport.removeView(vLogo);
                vLogoFull.setVisibility(View.VISIBLE);

                showMenu(llSupport);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        vLogo.startAnimation(ta);
    }

    /**
     * Slides the logo block to a y that centres the logo plus the menu on screen, then adds the
     * items below it.
     */
    private void showMenu(final LinearLayout llSupport) {
        String[] menu = getResources().getStringArray(R.array.menu);

        // y = (screenHeight - items * px(50) - px(50)) / 2, one slot per entry plus one for the
        // logo. For example, a 1920 screen, six entries and px(50) = 150 give (1920 - 900 - 150) /
        // 2 = 435.
        final float y = (KDDimensionsHelper.getScreenHeight(this) - menu.length * KDDimensionsHelper.getValueInPX(50, this) - KDDimensionsHelper.getValueInPX(50, this)) / 2.0f;

        // This is a property animation, so the block really ends at y; addMenuItems relies on that
        // value to place the menu 65 below it.
        llSupport.animate().y(y)
                .setDuration(TRANSLATE_TOP_DURATION)
                .setInterpolator(new OvershootInterpolator(1.5f))
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        addMenuItems(y);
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
     * Adds one menu item every 300 ms; the third item, for example, is added at 900 ms. Each item
     * drops in from one item-height above while fading in. The ticket icon fades in only after the
     * last item has finished.
     */
    private void addMenuItems(final float y) {
        showHideAudioguide(true);

        final LinearLayout support = findViewById(R.id.ll_main_menu);
        final String[] menu = getResources().getStringArray(R.array.menu);

        final LayoutInflater inflater = LayoutInflater.from(this);

        // The menu container is placed relative to the y the logo block was moved to, not its
        // current layout position.
        support.setY(y + KDDimensionsHelper.getValueInPX(65, this));

        for (int i = 1; i <= menu.length; ++i) {
            final int index = i;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The loop counter starts at 1 so the delay is never zero and the last index
                    // can be compared with menu.length below; the entry itself is menu[index - 1].
                    final String item = menu[index - 1];

                    // attachToRoot is false so the item can be configured and given its layout
                    // listener before the explicit addView at the end of this runnable.
                    final TextView vMenu = (TextView) inflater.inflate(R.layout.item_menu, support, false);
                    vMenu.setText(item);
                    vMenu.setX(findViewById(R.id.iv_main_logo_gf_full).getX() + KDDimensionsHelper.getValueInPX(25, MainActivity.this));
                    vMenu.setVisibility(View.INVISIBLE);
                    // Clicks go to the activity's onClick, which picks the screen from the item's
                    // position in ll_main_menu. Items are added in order, so position equals index
                    // - 1.
                    vMenu.setOnClickListener(MainActivity.this);
                    // The slide needs the item's measured height, which exists only after its
                    // first layout, so the animation starts from this listener, which removes
                    // itself to run once.
                    vMenu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            vMenu.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                            aa.setDuration(ADD_MENU_DURATION);

                            // Starts one item-height above the final spot and ends at 0, so each
                            // entry appears to fall into place.
                            TranslateAnimation ta = new TranslateAnimation(0.0f, 0.0f, -vMenu.getHeight(), 0.0f);
                            ta.setDuration(ADD_MENU_DURATION);

                            // true makes the slide and the fade share one interpolator, so they
                            // progress together.
                            AnimationSet as = new AnimationSet(true);
                            as.addAnimation(ta);
                            as.addAnimation(aa);
                            as.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // The item was inflated INVISIBLE so it does not flash in its
                                    // final spot during the frame before the animation starts.
                                    vMenu.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Only the last item's end reveals the ticket icon, so it
                                    // appears once the whole menu is in.
                                    if (index == menu.length) {
                                        final View vTickets = findViewById(R.id.iv_tickets);

                                        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                                        aa.setDuration(500);
                                        aa.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                                vTickets.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                        vTickets.startAnimation(aa);
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            vMenu.startAnimation(as);
                        }
                    });
                    support.addView(vMenu);
                }
            }, i * 300);
        }

    }

    /**
     * Fades the ticket icon in or out over 300 ms. When showing, it becomes VISIBLE at the start
     * of the fade; when hiding, it stays visible through the fade and becomes INVISIBLE only at
     * the end. INVISIBLE keeps its layout space.
     */
    public void showHideTicketsIcon(boolean reveal) {
        final View vTickets = findViewById(R.id.iv_tickets);

        if (reveal) {
            AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
            aa.setDuration(300);
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    vTickets.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            vTickets.startAnimation(aa);
        } else {
            AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
            aa.setDuration(300);
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    vTickets.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            vTickets.startAnimation(aa);
        }
    }

    /**
     * Only views with the tv_main_menu id are handled. The child position in ll_main_menu picks
     * the screen, using the same numbering as handleNotificationPage.
     */
    @Override
    public void onClick(View v) {
        ViewGroup support;

        switch (v.getId()) {
            case R.id.tv_main_menu:
                support = findViewById(R.id.ll_main_menu);

                // indexOfChild gives -1 for a view that is not in this container, which falls to
                // default and does nothing.
                int index = support.indexOfChild(v);

                switch (index) {
                    case 0:
                        currentFrag = new FragEvents();
                        showFragment(GFData.fragEventsTag);
                        break;
                    case 1:
                        if (GF.exhibition != null) {
                            currentFrag = new FragExhibition();
                            showFragment(GFData.fragExhibitionTag);
                        } else {
                            new AlertDialog.Builder(MainActivity.this)
                                    .setMessage(R.string.exhib_error)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create().show();
                        }
                        break;
                    case 2:
                        currentFrag = new FragNews();
                        showFragment(GFData.fragNewsTag);
                        break;
                    case 3:
                        currentFrag = new FragHotSpot();
                        showFragment(GFData.fragHotSpotTag);
                        break;
                    case 4:
                        currentFrag = new FragSpecialOffer();
                        showFragment(GFData.fragSpecialOfferTag);
                        break;
                    case 5:
                        currentFrag = new FragInfos();
                        showFragment(GFData.fragInfoTag);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /********** TICKETS **********/

    public void showTickets(View view) {
        // Opens the tickets overlay in its own frame, above whatever screen is current. The screen
        // under it is saved so hideTickets can restore it. commit throws IllegalStateException if
        // it runs after the activity state was saved, unlike the commitAllowingStateLoss in
        // showFragment.
        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction fragTrans = fragMgr.beginTransaction();

        fragUnderTickets = currentFrag;
        currentFrag = fragMgr.findFragmentByTag(GFData.fragTicketsTag);
        // A tickets fragment detached earlier is attached again instead of being recreated; the
        // first time, a new one is added and also stored in currentFrag.
        if (currentFrag == null)
            fragTrans.add(R.id.content_frame_tickets, currentFrag = new FragTickets(), GFData.fragTicketsTag);
        else
            fragTrans.attach(currentFrag);

        fragTrans.commit();
    }

    /**
     * Uses the same frame as tickets but leaves currentFrag alone, so a back press while the
     * schedule is open goes to the screen that was current before.
     */
    public void showSchedule() {
        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction fragTrans = fragMgr.beginTransaction();

        if (fragMgr.findFragmentByTag(GFData.fragScheduleTag) == null)
            fragTrans.add(R.id.content_frame_tickets, new FragSchedule(), GFData.fragScheduleTag);
        else
            fragTrans.attach(fragMgr.findFragmentByTag(GFData.fragScheduleTag));

        fragTrans.commit();
    }

    /**
     * Precondition: the caller has put a new instance of the fragment for this tag in currentFrag.
     * If no fragment with the tag exists yet, that instance is added. Otherwise the existing
     * fragment is attached, becomes currentFrag, and the new instance is dropped. The method also
     * hides the menu and audioguide icon and reports the screen to analytics.
     */
    public void showFragment(String frag) {
        showHideAudioguide(false);

        // The tag is first turned into a number and the number into a screen name. Tags not
        // listed, such as the infos and audioguide tags, leave -1 and send no screen name.
        int screen = -1;

        switch (frag) {
            case GFData.fragEventsTag:
                screen = 0;
                break;
            case GFData.fragExhibitionTag:
                screen = 1;
                break;
            case GFData.fragNewsTag:
                screen = 2;
                break;
            case GFData.fragHotSpotTag:
                screen = 3;
                break;
            case GFData.fragSpecialOfferTag:
                screen = 4;
                break;
        }

        switch (screen) {
            case 0:
                mFirebaseAnalytics.setCurrentScreen(this, "com.welremex.gf.FragEvents", null);
                break;
            case 1:
                mFirebaseAnalytics.setCurrentScreen(this, "com.welremex.gf.FragExhibition", null);
                break;
            case 2:
                mFirebaseAnalytics.setCurrentScreen(this, "com.welremex.gf.FragNews", null);
                break;
            case 3:
                mFirebaseAnalytics.setCurrentScreen(this, "com.welremex.gf.FragHotSpot", null);
                break;
            case 4:
                mFirebaseAnalytics.setCurrentScreen(this, "com.welremex.gf.FragSpecialOffer", null);
                break;
        }

        this.hideMenu();

        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction fragTrans = fragMgr.beginTransaction();

        // findFragmentByTag sees fragments already committed, including detached ones, so a screen
        // that was closed with hideFragment is found and re-attached here.
        if (fragMgr.findFragmentByTag(frag) == null)
            fragTrans.add(R.id.content_frame, this.currentFrag, frag);
        else {
            fragTrans.attach(fragMgr.findFragmentByTag(frag));
            this.currentFrag = fragMgr.findFragmentByTag(frag);
        }

        // Tints the ticket icon with the exhibition colour on that screen. This needs
        // GF.exhibition to be non-null and altColor in a form Color.parseColor accepts, such as
        // "#RRGGBB"; otherwise parseColor throws IllegalArgumentException.
        if (currentFrag instanceof FragExhibition) {
            ((ImageView) findViewById(R.id.iv_tickets)).setColorFilter(Color.parseColor(GF.exhibition.altColor));
        } else {
            ((ImageView) findViewById(R.id.iv_tickets)).clearColorFilter();
        }

        // The icon is hidden while tickets are on top and shown for every other screen, which
        // undoes any earlier fade-out.
        if (currentFrag instanceof FragTickets) {
            findViewById(R.id.iv_tickets).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.iv_tickets).setVisibility(View.VISIBLE);
        }

        // Allows the commit even after state was saved, for example when a notification dialog
        // opens a screen late; the change is lost if the activity is then recreated.
        fragTrans.commitAllowingStateLoss();
    }

    public void hideTickets() {
        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction fragTrans = fragMgr.beginTransaction();

        // Detached rather than removed, so showTickets can attach the same instance next time;
        // currentFrag goes back to the screen that was under the overlay.
        fragTrans.detach(fragMgr.findFragmentByTag(GFData.fragTicketsTag));
        currentFrag = fragUnderTickets;

        fragTrans.commit();
    }

    public void hideSchedule() {
        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction fragTrans = fragMgr.beginTransaction();

        fragTrans.detach(fragMgr.findFragmentByTag(GFData.fragScheduleTag));

        fragTrans.commit();
    }

    /**
     * With nothing current this returns at once. Otherwise it detaches the screen, leaves
     * currentFrag null so the next back press reaches the double-press exit logic, and resets the
     * ticket icon. Bringing the menu back is left to showMenu(int).
     */
    public void hideFragment() {
        if (currentFrag == null)
            return;

        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction fragTrans = fragMgr.beginTransaction();

        fragTrans.detach(currentFrag);
        currentFrag = null;

        ((ImageView) findViewById(R.id.iv_tickets)).clearColorFilter();
        findViewById(R.id.iv_tickets).setVisibility(View.VISIBLE);

        fragTrans.commit();
    }

    /********** POI **********/

    public void showHotSpot() {
        // Goes through showFragment, so a hot spot fragment already known to the manager is
        // re-attached and this new instance is dropped.
        currentFrag = new FragHotSpot();
        showFragment(GFData.fragHotSpotTag);
    }

    /**
     * A null POI does nothing. Any earlier detail fragment is removed rather than re-attached,
     * because the POI travels in the arguments and a new one is needed for each POI. The tag
     * doubles as the bundle key.
     */
    public void showPOI(POI poi) {
        if (poi != null) {
            FragHotSpotDetail fragPOI = new FragHotSpotDetail();

            Bundle bundle = new Bundle();
            bundle.putSerializable(GFData.fragHotSpotDetailKey, poi);
            fragPOI.setArguments(bundle);

            FragmentManager fragMgr = getSupportFragmentManager();
            FragmentTransaction fragTrans = fragMgr.beginTransaction();

            if (fragMgr.findFragmentByTag(GFData.fragHotSpotDetailKey) != null)
                fragTrans.remove(fragMgr.findFragmentByTag(GFData.fragHotSpotDetailKey));
            fragTrans.add(R.id.content_frame_poi, fragPOI, GFData.fragHotSpotDetailKey);
            // The detail becomes current, so a back press reaches its animateOut instead of the
            // hot spot list's.
            currentFrag = fragPOI;

            fragTrans.commit();
        }
    }

    public void hidePOI() {
        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction fragTrans = fragMgr.beginTransaction();

        // Detaches the detail and makes the hot spot list current again by its tag; the next
        // showPOI removes the detached detail before adding a new one.
        fragTrans.detach(fragMgr.findFragmentByTag(GFData.fragHotSpotDetailKey));
        currentFrag = fragMgr.findFragmentByTag(GFData.fragHotSpotTag);

        fragTrans.commit();
    }

    /**
     * @param duration fade-in duration in ms, 400 when not positive
     */
    public void showMenu(int duration) {
        final View vMenu = findViewById(R.id.ll_main_menu);
        final View vLogo = findViewById(R.id.iv_main_logo_gf_full);

        // One animation instance drives both the logo and the menu so their fades stay in step.
        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        aa.setDuration(duration > 0 ? duration : 400);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility is set at the start so the fade-in is seen, undoing the INVISIBLE
                // that hideMenu left at the end of its fade.
                vMenu.setVisibility(View.VISIBLE);
                vLogo.setVisibility(View.VISIBLE);
                showHideAudioguide(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        vLogo.startAnimation(aa);
        vMenu.startAnimation(aa);
    }

    /**
     * Fades the logo and the menu out over 400 ms and sets them INVISIBLE only at the end.
     * INVISIBLE rather than GONE keeps the layout, so the item positions set in addMenuItems still
     * hold when showMenu(int) brings them back.
     */
    private void hideMenu() {
        final View vMenu = findViewById(R.id.ll_main_menu);
        final View vLogo = findViewById(R.id.iv_main_logo_gf_full);

        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        aa.setDuration(400);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vMenu.setVisibility(View.INVISIBLE);
                vLogo.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        vLogo.startAnimation(aa);
        vMenu.startAnimation(aa);
    }

    /* Close Application */
    @Override
    public void onBackPressed() {
        // With a screen on top, the back press goes to it: events and news get handleBack, and the
        // others listed get animateOut. A currentFrag of any other type does nothing. The activity
        // finishes only when no screen is current.
        if (currentFrag != null) {
            if (currentFrag instanceof FragEvents) {
                ((FragEvents) currentFrag).handleBack();
            } else if (currentFrag instanceof FragNews) {
                ((FragNews) currentFrag).handleBack();
            } else if (currentFrag instanceof FragExhibition) {
                ((FragExhibition) currentFrag).animateOut();
            } else if (currentFrag instanceof FragHotSpot) {
                ((FragHotSpot) currentFrag).animateOut();
            } else if (currentFrag instanceof FragHotSpotDetail) {
                ((FragHotSpotDetail) currentFrag).animateOut();
            } else if (currentFrag instanceof FragSpecialOffer) {
                ((FragSpecialOffer) currentFrag).animateOut();
            } else if (currentFrag instanceof FragTickets) {
                ((FragTickets) currentFrag).animateOut();
            } else if (currentFrag instanceof FragInfos) {
                ((FragInfos) currentFrag).animateOut();
            } else if (currentFrag instanceof AudioGuideFragment) {
                ((AudioGuideFragment) currentFrag).animateOut();
            }
        } else {
            // A second press within 2000 ms of the first finishes the activity; isClosing is set
            // just before finish().
            if (doubleBackToExitPressedOnce) {
                isClosing = true;
                finish();
                return;
            }
            // The first press arms the flag and shows the hint; the delayed runnable clears it
            // after 2000 ms, so a later press starts over.
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.press_twice_exit, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /* Activity Callback: billing and Facebook */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("LoginActivity", "onActivityResult");
        // 1001 is the request code buyItem passes when it starts the purchase flow. A result with
        // RESULT_OK goes on to consumption, and a cancel shows the error dialog.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            handleBuyRequest(data);
        } else if (requestCode == 1001 && resultCode == RESULT_CANCELED) {
            handleError();
        }
        // Every result, billing or not, is also handed to the Facebook callback manager, which is
        // how the login started in loginFacebook returns to its callback.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /* Facebook Login */
    public void loginFacebook() {
        // Only the email read permission is requested; the profile fields are fetched by a
        // separate Graph request once login succeeds.
        List<String> permissionNeeds = Arrays.asList("email");

        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);

        // The callback is registered on the activity's callback manager; its result arrives
        // through onActivityResult, after this method has returned.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Graph response is passed on only if the special offers screen is still
                // current when it completes; otherwise it is only logged.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.d("LoginActivity", response.toString());
                        // hide rather than dismiss keeps the one dialog instance reusable for the
                        // next login.
                        pDialog.hide();
                        if (currentFrag instanceof FragSpecialOffer) {
                            ((FragSpecialOffer) currentFrag).handleFacebookResp(response.getJSONObject());
                        }
                    }
                });

                Bundle parameters = new Bundle();
                // These are the user fields requested from the Graph "me" endpoint.
                parameters.putString("fields", "id, first_name, last_name, gender, link, email, locale");
                request.setParameters(parameters);
                request.executeAsync();
                // Shown after the request is started; the completion callback that hides it
                // arrives asynchronously.
                pDialog.show();

                Log.d("LoginActivity", "onSuccess");
            }

            @Override
            public void onCancel() {
                Log.d("LoginActivity", "cancel");
                pDialog.hide();
            }

            @Override
            public void onError(FacebookException exception) {
                pDialog.hide();
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.fb_error_title)
                        .setMessage(getResources().getString(R.string.fb_error_msg) + "\n" + exception.getLocalizedMessage())
                        .setPositiveButton(R.string.fb_error_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                Log.d("LoginActivity", "error : " + exception.getLocalizedMessage());
            }
        });
    }

    /* Google */
    private boolean checkPlayServices() {
        // Returns true only when Play services report SUCCESS. A user-recoverable error shows the
        // Play services dialog with request code 9000, and any other error is only logged.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        9000).show();
            } else {
                Log.i("kd", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    private void register() {
        // Posts the same device parameters that GFHelper builds for other calls to the register
        // endpoint; both callbacks ignore the outcome.
        GFOkHttpClient.with(this).post("https://www.venue.example/api/register", GFHelper.getParams(this).toString(), new GFOkHttpClient.GFOkHttpClientCallback() {
            @Override
            public void onFailure(Response response, Throwable throwable) {

            }

            @Override
            public void onSuccess(String response) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handles the call permission asked for by the infos screen. The unchecked cast needs that
        // screen to still be currentFrag when the answer arrives.
        switch (requestCode) {
            case FragInfos.FRAG_INFOS_PERMISSIONS_CALL:
                // An empty grantResults array means the request was interrupted, so the call runs
                // only when the first permission was really granted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((FragInfos) currentFrag).callGF();
                }
                break;
            default:
                break;
        }
    }

    private void registerPush() {
    }

    /****************** AUDIOGUIDE *******************/

    private void parseAudioGuide() {
        // Runs at startup and again after the product price is fetched; each run rebuilds
        // GF.pistesAudios from scratch.
        new ParseAudioGuide().execute();
    }

    /**
     * Turns each row of audioguide/base.csv into a PisteAudio, matches it by id to an image and up
     * to four audio files in the assets, and finally wires the audioguide button.
     */
    private class ParseAudioGuide extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset on the UI thread before the background pass, so readers see an empty list that
            // fills as rows are parsed.
            GF.pistesAudios = new LinkedList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                CSVReader reader = new CSVReader(new InputStreamReader(getAssets().open("audioguide/base.csv")));

                String[] nextLine;
                while ((nextLine = reader.readNext()) != null) {
                    // Only the first CSV field is used, split on ';'. A row like "a;b;c" gives
                    // three arguments, and "a;b" gets "" as the third. A row with no ';' has no
                    // content[1] and throws ArrayIndexOutOfBoundsException, which neither catch
                    // below handles.
                    String[] content = nextLine[0].split(";");

                    PisteAudio audio;
                    if (content.length > 2) {
                        audio = new PisteAudio(content[0], content[1], content[2]);
                    } else {
                        audio = new PisteAudio(content[0], content[1], "");
                    }

                    // An image matches when its name up to the first '_' equals the track id
                    // exactly; for example "12_cover.jpg" matches id "12". The first match wins,
                    // and a name without '_' makes substring throw.
                    String[] assetsImages = getAssets().list("audioguide/images");
                    String imagePisteName = null;
                    String idImagePiste;
                    for (int i = 0; i < assetsImages.length; ++i) {
                        idImagePiste = assetsImages[i].substring(0, assetsImages[i].indexOf('_'));
                        if (idImagePiste.equals(audio.id)) {
                            imagePisteName = assetsImages[i];
                            break;
                        }
                    }

                    if (imagePisteName != null) {
                        audio.imgPath = "audioguide/images/" + imagePisteName;
                    }

                    // Listed again for every row; with no matching file, the path fields keep
                    // their PisteAudio defaults.
                    String[] filesList = getAssets().list("audioguide/files");
                    String filePisteNameFR = null, filePisteNameEN = null, filePisteNameFRBonus = null, filePisteNameENBonus = null;
                    String idFile;
                    for (int i = 0; i < filesList.length; ++i) {
                        // The track id starts at index 4 and ends at '_' (bonus files) or at the extension
                        if (filesList[i].contains("_")) {
                            // For example, "EN--07.mp3" gives "07" from the extension branch, and
                            // "FR--07_b.mp3" gives "07" from this branch.
                            idFile = filesList[i].substring(4, filesList[i].indexOf('_'));
                        } else {
                            idFile = filesList[i].substring(4, filesList[i].indexOf('.'));
                        }

                        String idStr;
                        // Single-character ids are padded to two digits to match the file names,
                        // so "7" becomes "07"; ids of two or more characters are compared as they
                        // are.
                        if (audio.id.length() == 1) {
                            idStr = "0" + audio.id;
                        } else {
                            idStr = audio.id;
                        }

                        // A matching name without '_' is the main track for its language prefix,
                        // and one with '_' is the bonus track. If several files match, the last
                        // one listed wins.
                        if (idFile.equals(idStr)) {
                            if (filesList[i].startsWith("EN") && !filesList[i].contains("_")) {
                                filePisteNameEN = filesList[i];
                            }

                            if (filesList[i].startsWith("FR") && !filesList[i].contains("_")) {
                                filePisteNameFR = filesList[i];
                            }

                            if (filesList[i].contains("_")) {
                                if (filesList[i].startsWith("EN")) {
                                    filePisteNameENBonus = filesList[i];
                                }

                                if (filesList[i].startsWith("FR")) {
                                    filePisteNameFRBonus = filesList[i];
                                }
                            }
                        }
                    }

                    if (filePisteNameEN != null) {
                        audio.filePathEN = "audioguide/files/" + filePisteNameEN;
                    }

                    if (filePisteNameFR != null) {
                        audio.filePathFR = "audioguide/files/" + filePisteNameFR;
                    }

                    if (filePisteNameENBonus != null) {
                        audio.bonusPathEN = "audioguide/files/" + filePisteNameENBonus;
                    }

                    if (filePisteNameFRBonus != null) {
                        audio.bonusPathFR = "audioguide/files/" + filePisteNameFRBonus;
                    }

                    // Added even when no image or audio file matched.
                    GF.pistesAudios.add(audio);
                }
                reader.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The audioguide button does nothing until this first parse finishes; later parses
            // install the listener again.
            findViewById(R.id.iv_audioguide).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentFrag = new AudioGuideFragment();
                    showFragment(GFData.fragAudioGuide);

                    showHideAudioguide(false);
                }
            });
        }
    }

    private void showHideAudioguide(boolean show) {

        // When the audioguide is disabled, neither the icon's visibility nor its animation is
        // touched.
        if (!GF.audioguideEnabled) {
            return;
        }

        final View ivAudioGuide = findViewById(R.id.iv_audioguide);

        // Same pattern as the ticket icon: shown at the start of a 300 ms fade-in, and made
        // INVISIBLE only at the end of the fade-out.
        if (show) {
            AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
            aa.setDuration(300);
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    ivAudioGuide.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            ivAudioGuide.startAnimation(aa);
        } else {
            AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
            aa.setDuration(300);
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivAudioGuide.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            ivAudioGuide.startAnimation(aa);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbinds only while a connection is live, meaning onServiceConnected has run with no
        // disconnect since.
        if (mService != null) {
            unbindService(mServiceConnection);
        }

        // Matches the registration in onCreate, so broadcasts no longer reach a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /******************************
     *
     * BILLING
     *
     */

    private String oldTag;

    /**
     * Runs only while GF.productPrice is "0", so once a price is stored later connections skip the
     * query. The SKU lookup is a blocking service call, so it runs in the background; success
     * re-parses the audioguide, and failure shows a dialog.
     */
    public void getItemsDetail() {
        if (!GF.productPrice.equals("0")) {
            return;
        }

        ArrayList<String> items = new ArrayList<>();

        items.add("welremex.gf.audioguide.1");

        final Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", items);

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {

                Bundle skuDetail = null;
                boolean goodProd = false;
                try {
                    // API version 3, type "inapp", for the single audioguide SKU put in the query
                    // bundle above.
                    skuDetail = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
                    int response = skuDetail.getInt("RESPONSE_CODE");
                    // 0 is this billing API's success code; any other code leaves goodProd false
                    // and ends in the failure dialog.
                    if (response == 0) {
                        ArrayList<String> responseList = skuDetail.getStringArrayList("DETAILS_LIST");
                        Log.d("billing", "size : " + responseList.size());

                        for (String thisResponse : responseList) {
                            Log.d("billing", thisResponse);
                            JSONObject object = new JSONObject(thisResponse);
                            String sku = object.getString("productId");
                            String price = object.getString("price");
                            String desc = object.getString("description");

                            // Each entry overwrites the price, so with several entries the last
                            // one wins; only one SKU is asked for here.
                            GF.productPrice = price;
                        }

                        if (responseList.size() > 0) {
                            goodProd = true;
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return goodProd;
            }

            @Override
            protected void onPostExecute(Boolean responseList) {

                // false covers an error response code, an empty list, and a remote or JSON
                // exception caught above.
                if (!responseList) {
                    new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this)
                            .setTitle(R.string.store_buy_dialog_title)
                            .setMessage(R.string.store_prod_dialog_msg)
                            .setPositiveButton(R.string.store_buy_dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();

                } else {
                    parseAudioGuide();
                }
            }
        }.execute();
    }

    public void buyItem() {

        try {
            // Asks for a purchase intent for the audioguide SKU with an empty developer payload.
            Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), "welremex.gf.audioguide.1", "inapp", "");
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            Log.d("billing", "resp buy " + String.valueOf(response));
            // 0 opens the Play purchase screen under request code 1001, which onActivityResult
            // watches. 7 means the item is already owned, so the owned purchases are fetched and
            // consumed instead. Any other code shows the error dialog.
            if (response == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));

            } else if (response == 7) {
                // A null continuation token returns the first page of owned in-app items.
                Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
                int restoredCode = ownedItems.getInt("RESPONSE_CODE");
                if (restoredCode == 0) {
                    ArrayList<String> ownedSkus =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    // Every owned in-app purchase in the list is consumed, not only entries for
                    // the audioguide SKU; a bad JSON entry is skipped and the loop goes on.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(purchaseData);
                            String purchaseToken = object.getString("purchaseToken");
                            consumeGoogle(purchaseToken);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                handleError();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }

    }

    public void handleBuyRequest(Intent data) {
        // Play returns the purchase as a JSON string in this extra; its purchaseToken is all that
        // consumption needs.
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        JSONObject object;
        try {
            object = new JSONObject(purchaseData);
            String purchaseToken = object.getString("purchaseToken");
            consumeGoogle(purchaseToken);
        } catch (JSONException e) {
            Log.d("billing", "Failed to parse purchase data.");
            e.printStackTrace();
        }
    }

    private void consumeGoogle(final String token) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // The consume call blocks on the service, so it runs off the UI thread; only
                    // response code 0 counts as consumed.
                    return mService.consumePurchase(3, getPackageName(), token) == 0;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean consumed) {
                // StorageHelper.storeBuying is called only after a successful consume. A failure
                // or remote exception skips it without showing a message.
                if (!consumed) {
                    return;
                }
                StorageHelper.storeBuying(MainActivity.this);
                // The audioguide screen, if still on top, is told to show its tracks straight
                // away.
                if (currentFrag instanceof AudioGuideFragment) {
                    ((AudioGuideFragment) currentFrag).showPistes();
                }
            }
        }.execute();

    }

    /**
     * The one purchase error dialog, used for a cancelled purchase flow and for any buy-intent
     * code other than 0 or 7.
     */
    private void handleError() {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.store_buy_dialog_title)
                .setMessage(R.string.store_buy_dialog_msg)
                .setPositiveButton(R.string.store_buy_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

}
