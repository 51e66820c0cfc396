/*
 * Shows the current special offer held in GF.offer, or an empty panel when there is none, and runs
 * the sign-up and enrolment flow around it. When the view is created the top bar slides down and
 * the content slides in. With an offer, once the connect label has scaled in, the activity's
 * Facebook login starts if GF.data.deviceAllowed is set. handleFacebookResp posts a sign-up and
 * stores socialId, checkOfferStatus asks the server for the user's status, and showOffer grows the
 * card into the full-screen child of the ViewSwitcher and shows the enrolled, open or full panel.
 * enroll posts and then checks the status again, and the back button slides everything out before
 * the activity hides the fragment.
 */
package com.welremex.gf;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.welremex.gf.beans.GF;
import com.welremex.gf.helpers.GFData;
import com.welremex.gf.helpers.GFHelper;
import com.welremex.gf.helpers.GFOkHttpClient;
import com.welremex.gf.helpers.GFOkHttpClient.GFOkHttpClientCallback;

import kd.kdApp.kdlib.KDDimensionsHelper;
import kd.kdApp.kdlib.uiElements.KDImageView;
import kd.kdApp.kdlib.uiElements.KDImageView.LoadingAndCachingCallback;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FragSpecialOffer extends Fragment implements OnClickListener{

	/**
	 * Built once in onCreate, and it cannot be dismissed by touching outside it.
	 */
	private ProgressDialog pDialog;
	/**
	 * Set from the login response's "id" only after sign-up succeeds, and sent as social_id by the
	 * status and enrol requests.
	 */
	public String socialId;

	private ViewSwitcher vs;

	/**
	 * Must equal the ViewSwitcher child positions, because the image callbacks in expand compare
	 * getDisplayedChild() with STATE_FS: child 0 is the offer card and child 1 is the full-screen
	 * view.
	 */
	private int STATE_OFFER = 0;
	private int STATE_FS = 1;

	/**
	 * Set to STATE_FS only when the full-screen image has loaded or failed, and back to
	 * STATE_OFFER at the end of collapse.
	 */
	private int currentState;

	@Override
	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);

		// Created here rather than in onCreateView, so one dialog lasts for the fragment's whole
		// life.
		pDialog = new ProgressDialog(getActivity(), 0);
		pDialog.setTitle("Authentification");
		pDialog.setMessage("Chargement...");
		pDialog.setCanceledOnTouchOutside(false);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without attaching, so the returned view is added by the fragment machinery.
		View v = inflater.inflate(R.layout.frag_special_offer, container, false);
		// A re-attached fragment gets a new, collapsed view
		currentState = STATE_OFFER;

		vs = v.findViewById(R.id.vs_special_offer);

		v.findViewById(R.id.iv_back).setOnClickListener(this);

		// The same GF.offer test is repeated in animateIn and animateOut, so this decides which
		// set of views those methods animate.
		if (GF.offer != null){

			v.findViewById(R.id.fl_top).setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bg));

			v.findViewById(R.id.iv_special_offer_fb).setOnClickListener(this);

			KDImageView iv = v.findViewById(R.id.iv_special_offer);
			iv.shouldCacheOnDisk(true);
			iv.shouldCacheOnMemory(true);
			// Cached both on disk and in memory, so expand loads the same image URL for the
			// full-screen copy.
			iv.setImageUrl("http://www.events-center.example" + GF.offer.image, GFData.GFPlaceholder, null);

			WebView wv = v.findViewById(R.id.wv_special_offer);
			// The template gets an empty description here, so the collapsed card shows only the
			// upper-cased name; expand loads the full description later.
			wv.loadDataWithBaseURL(null, GFData.htmlOffers
					.replace("@name", GF.offer.name.toUpperCase()).replace("@content", ""), "text/HTML; charset=UTF-8", "UTF-8", null);
		}
		else{
			// Without an offer the switcher and title are hidden and the top background is
			// dropped, leaving only the empty panel.
			vs.setVisibility(View.GONE);
			v.findViewById(R.id.tv_title).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.fl_top).setBackgroundDrawable(null);
		}

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs after onCreateView has chosen the offer or empty layout; each animation waits for a
		// layout pass so that sizes are known.
		animateIn(view);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// showOffer also sets its own listener on this view, so both routes end in enroll.
		case R.id.fl_special_offers_open:
			enroll();
			break;
		case R.id.iv_special_offer_fb:
			((MainActivity)getActivity()).loginFacebook();
			break;
		// Slides the screen out instead of removing it at once; the activity hides the fragment
		// when the slide ends.
		case R.id.iv_back:
			animateOut();
			break;
		}
	}

	/**
	 * Entry point for a login result: builds the sign-up body from it with GFHelper and posts it.
	 * Only on success is socialId taken from resp "id" and the status checked. If "id" is missing,
	 * the JSONException is caught, socialId keeps its old value and no status is requested. A
	 * failed sign-up only prints the error.
	 */
	public void handleFacebookResp(JSONObject resp){

		JSONObject object = GFHelper.getParams(getActivity(), resp);
		GFOkHttpClient.with(getActivity()).post("https://www.events-center.example/api/sign_up", object.toString(), new GFOkHttpClientCallback(){

			@Override
			public void onSuccess(String json) {
				try {
					socialId = resp.getString("id");
					checkOfferStatus();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Response response, Throwable error) {
				error.printStackTrace();
			}


		});

	}

	/**
	 * Posts social_id and offer_id, so GF.offer must be set. The reply must hold an "offer" object
	 * with is_enrolled and can_participate. Without "offer" nothing happens, and a missing boolean
	 * ends in the caught JSONException, so the screen is left unchanged. A failed request is
	 * ignored.
	 */
	private void checkOfferStatus(){

		JSONObject object = new JSONObject();
		try {
			object.put("social_id", socialId);
			object.put("offer_id", GF.offer.id);

			GFOkHttpClient.with(getActivity()).post("https://www.events-center.example/api/offer_status", object.toString(), new GFOkHttpClientCallback(){

				@Override
				public void onSuccess(String json) {
					try {
						JSONObject object = new JSONObject(json);
						Log.d("resp", object.toString());
						if (object.has("offer")){
							boolean isEnrolled = object.getJSONObject("offer").getBoolean("is_enrolled");
							boolean canParticipate = object.getJSONObject("offer").getBoolean("can_participate");

							Log.d("device", "enroll : " + isEnrolled + " participate : " + canParticipate);

							showOffer(isEnrolled, canParticipate);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Response response, Throwable error) {

				}

			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void showOffer(boolean isEnrolled, boolean canParticipate){

		// The answer can come after the user has left the screen and its view is gone
		if (getView() == null)
			return;

		// Once full screen, a later status reply, such as the one after enroll, only switches
		// panels in place and does not replay the grow animation.
		if (currentState != STATE_FS)
			expand();
		
		if (isEnrolled){
			
			// The closed and open panels are shown in turn, never both: each branch shows one and
			// hides the other.
			this.getView().findViewById(R.id.ll_special_offers_done_closed).setVisibility(View.VISIBLE);
			this.getView().findViewById(R.id.fl_special_offers_open).setVisibility(View.GONE);
			((TextView)this.getView().findViewById(R.id.tv_special_offers_title_done_closed)).setText(getResources().getString(R.string.special_offer_i_participate).toUpperCase());
			((TextView)this.getView().findViewById(R.id.tv_special_offers_subtitle_done_closed)).setText(String.format(getResources().getString(R.string.special_offer_done_closed), GF.offer.participants, GF.offer.maxParticipants));
		}
		else {
			if (canParticipate){
			
				this.getView().findViewById(R.id.fl_special_offers_open).setVisibility(View.VISIBLE);
				this.getView().findViewById(R.id.ll_special_offers_done_closed).setVisibility(View.GONE);
				// Set again on each status reply; each call replaces the previous listener, so a
				// tap still triggers enroll only once.
				this.getView().findViewById(R.id.fl_special_offers_open).setOnClickListener(new OnClickListener(){
	
					@Override
					public void onClick(View v) {
						enroll();
					}
					
				});
				((TextView)this.getView().findViewById(R.id.tv_special_offers_title_open)).setText(getResources().getString(R.string.special_offer_enroll).toUpperCase());
				((TextView)this.getView().findViewById(R.id.tv_special_offers_subtitle_open)).setText("");
				
			}
			else{
				
				this.getView().findViewById(R.id.ll_special_offers_done_closed).setVisibility(View.VISIBLE);
				this.getView().findViewById(R.id.fl_special_offers_open).setVisibility(View.GONE);
				((TextView)this.getView().findViewById(R.id.tv_special_offers_title_done_closed)).setText(getResources().getString(R.string.special_offer_full).toUpperCase());
				((TextView)this.getView().findViewById(R.id.tv_special_offers_subtitle_done_closed)).setText(String.format(getResources().getString(R.string.special_offer_done_closed), GF.offer.participants, GF.offer.maxParticipants));
				
			}
		}
	}

	/**
	 * Posts the same social_id and offer_id as the status check. On success it checks the status
	 * again, so the reply moves the panel to the enrolled state. On failure nothing happens and
	 * the enrol button stays.
	 */
	private void enroll(){

		JSONObject object = new JSONObject();
		try {
			object.put("social_id", socialId);
			object.put("offer_id", GF.offer.id);

			GFOkHttpClient.with(getActivity()).post("https://www.events-center.example/api/enroll", object.toString(), new GFOkHttpClientCallback(){

				@Override
				public void onSuccess(String json) {
					checkOfferStatus();
				}

				@Override
				public void onFailure(Response response, Throwable error) {

				}

			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}



	/**
	 * Grows the card into the full-screen view. ivFS and wvFS are first placed over the card's
	 * image and web view at their size, then scaled and moved toward the full-screen layout. When
	 * each animation ends, the scale is removed and the real layout params are set. The switcher
	 * moves to the full-screen child only after the full-screen image loads or fails.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void expand(){

		if (getView() == null)
			return;

		// The screen size is used as the full-screen target for width and height.
		float initialHeight = KDDimensionsHelper.getScreenHeight(getActivity());
		float initialWidth = KDDimensionsHelper.getScreenWidth(getActivity());

		//The web view
		final View wv = getView().findViewById(R.id.wv_special_offer);
		final int wvHeight = wv.getHeight();
		final int wvWidth = wv.getWidth();

		//The imageview
		final View iv = getView().findViewById(R.id.iv_special_offer);
		final int ivHeight = iv.getHeight();
		final int ivWidth = iv.getWidth();

		// These are target centres: initialX is the screen centre, initialY the centre of the
		// image band, and initialYBottom the centre of the area below the band. With a 1920 px
		// screen and a 600 px padded band, initialYBottom = 600 + (1920 - 600) / 2 = 1260.
		float initialX = initialWidth / 2;
		float initialY = getResources().getDimension(R.dimen.content_iv_height) / 2;
		float initialYBottom = getResources().getDimension(R.dimen.content_iv_height_with_padding) + (initialHeight - getResources().getDimension(R.dimen.content_iv_height_with_padding)) / 2;



		//The expanded imageview
		final KDImageView ivFS = getView().findViewById(R.id.iv_special_offer_fs);
		ivFS.shouldCacheOnDisk(true);
		ivFS.shouldCacheOnMemory(true);
		
		final float ivHeightFS = getResources().getDimension(R.dimen.content_iv_height_with_padding);


		//The expanded webview
		final WebView wvFS = getView().findViewById(R.id.wv_special_offer_fs);
		// The full-screen web view fills what is left below the image band and the top bar; with a
		// 1920 px screen, a 600 px band and a 150 px top item this is 1170 px.
		final float wvHeightFS = initialHeight - ivHeightFS - getResources().getDimension(R.dimen.top_item_height);



		ivFS.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				// Removed first, so that the layout passes caused by setLayoutParams and the
				// animation do not start it again.
				ivFS.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Starts exactly over the card image, at its size, so the copy seems to grow out
				// of the card.
				ivFS.setX(iv.getX());
				ivFS.setY(iv.getY());

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)ivFS.getLayoutParams();
				params.width = ivWidth;
				params.height = ivHeight;
				ivFS.setLayoutParams(params);

				// Scaling pivots on the view centre, so x = initialX - width / 2 puts the centre
				// at initialX. A 400 px card on a 1080 px screen gets scaleX 2.7. The copy fades
				// to alpha 0 while it grows, with an overshoot of tension 1.5.
				ivFS.animate().x(initialX - ivWidth / 2).y(initialY - ivHeight / 2)
				.scaleX(initialWidth / (ivWidth)).scaleY(ivHeightFS / (ivHeight))
				.alpha(0)
				.setDuration(GFData.GFExpandCollapseDuration).setInterpolator(new OvershootInterpolator(1.5f)).setListener(new AnimatorListener(){

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {

						// Swaps the transform for real geometry: alpha 1, at the origin, full
						// width, band height and scale 1, so later layouts show the same result.
						ivFS.setAlpha(1f);
						ivFS.setX(0);
						ivFS.setY(0);

						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)ivFS.getLayoutParams();
						params.width = LayoutParams.MATCH_PARENT;
						params.height = (int)getResources().getDimension(R.dimen.content_iv_height_with_padding);
						ivFS.setLayoutParams(params);

						ivFS.setScaleX(1);
						ivFS.setScaleY(1);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationStart(Animator animation) {

					}



				}).start();

			}

		});

		wvFS.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				wvFS.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// The web view copy gets the same start-over-the-original treatment as the image
				// copy above.
				wvFS.setX(wv.getX());
				wvFS.setY(wv.getY());

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)wvFS.getLayoutParams();
				params.width = wvWidth;
				params.height = wvHeight;
				wvFS.setLayoutParams(params);

				// Scaled to screen width by wvHeightFS and centred on initialYBottom, the area
				// below the image band.
				wvFS.animate().scaleX(initialWidth / (wvWidth)).scaleY((wvHeightFS) / (wvHeight))
				.x(initialX - wvWidth / 2).y(initialYBottom - wvHeight / 2)
				.setDuration(GFData.GFExpandCollapseDuration).setInterpolator(new OvershootInterpolator(1.5f)).setListener(new AnimatorListener(){

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {

						// Placed directly under the image band, at y = ivHeightFS, with its
						// computed height.
						wvFS.setX(0);
						wvFS.setY(ivHeightFS);

						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)wvFS.getLayoutParams();
						params.width = LayoutParams.MATCH_PARENT;
						params.height = (int)wvHeightFS;
						wvFS.setLayoutParams(params);


						wvFS.setScaleX(1);
						wvFS.setScaleY(1);

						
						// Only the full-screen view gets the description, and it is loaded after
						// resizing so it lays out at its final width.
						String content = GFData.htmlOffers
								.replace("@name", GF.offer.name.toUpperCase()).replace("@content", GF.offer.description);
						wvFS.loadDataWithBaseURL(null, content, "text/HTML; charset=UTF-8", "UTF-8", null);


						//show the bottom
						final View bottom = getView().findViewById(R.id.rl_special_offer_bottom_fs);
						// The bottom bar fades in after the web view settles; it is made visible
						// at fade start so it does not appear at full opacity first.
						AlphaAnimation aa = new AlphaAnimation(0, 1);
						aa.setDuration(GFData.GFExpandCollapseDuration);
						aa.setAnimationListener(new AnimationListener(){

							@Override
							public void onAnimationStart(Animation animation) {
								bottom.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationEnd(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

						});

						bottom.startAnimation(aa);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationStart(Animator animation) {

					}



				}).start();



			}

		});


		// The switch to the full-screen child is tied to the image result. Both onLoaded and
		// onError switch, so a failed image still reaches full screen, with the placeholder shown.
		ivFS.setImageUrl("http://www.events-center.example" + GF.offer.image, GFData.GFPlaceholder, new LoadingAndCachingCallback(){

			@Override
			public void onCachedInMemory() {
			}

			@Override
			public void onCachedOnDisk() {
			}

			@Override
			public void onLoaded() {

				// A second status can expand again before this one has switched: switch once
				if (vs.getDisplayedChild() != STATE_FS)
					vs.showNext();
				currentState = STATE_FS;
				
				

			}

			@Override
			public void onError() {

				if (vs.getDisplayedChild() != STATE_FS)
					vs.showNext();
				currentState = STATE_FS;

			}

		});


	}


	/**
	 * Reverses expand. ivFS shrinks and moves toward the card image while it fades. wvFS shrinks
	 * toward the card's web view and blanks its page at start. At the end both get their
	 * full-screen layout back, with the web view height at 0, and the switcher returns to the card
	 * with currentState set to STATE_OFFER.
	 */
	@SuppressLint("NewApi")
	private void collapse(){

		if (getView() == null)
			return;

		float initialHeight = KDDimensionsHelper.getScreenHeight(getActivity());
		float initialWidth = KDDimensionsHelper.getScreenWidth(getActivity());

		//The web view
		final View wv = getView().findViewById(R.id.wv_special_offer);
		final int wvHeight = wv.getHeight();
		final int wvWidth = wv.getWidth();

		//The imageview
		final View iv = getView().findViewById(R.id.iv_special_offer);
		final int ivHeight = iv.getHeight();
		final int ivWidth = iv.getWidth();


		//The expanded imageview
		final KDImageView ivFS = getView().findViewById(R.id.iv_special_offer_fs);

		//The expanded webview
		final WebView wvFS = getView().findViewById(R.id.wv_special_offer_fs);

		Log.d("ivFS","scaleX : " + ivWidth + " " + ivFS.getWidth() +
				" scaleY : " + ivHeight + " " + ivFS.getHeight());

		// The x and y targets mirror expand's centring: each is a centre minus half the view size,
		// because scaling pivots on the view centre.
		ivFS.animate().scaleX(ivWidth / ivFS.getWidth()).scaleY(ivHeight / ivFS.getHeight()).x(ivWidth / 2 - initialWidth / 2).y(iv.getY() + ivHeight / 2 - ivFS.getHeight() / 2)
		.alpha(0)
		.setDuration(GFData.GFExpandCollapseDuration).setInterpolator(new OvershootInterpolator(1.5f)).setListener(new AnimatorListener(){

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {

				ivFS.setX(0);
				ivFS.setY(0);

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)ivFS.getLayoutParams();
				params.width = LayoutParams.MATCH_PARENT;
				params.height = (int)getResources().getDimension(R.dimen.content_iv_height_with_padding);
				ivFS.setLayoutParams(params);

				ivFS.setScaleX(1);
				ivFS.setScaleY(1);
				
				
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationStart(Animator animation) {

			}



		}).start();

		// Subtracted from the screen width when centring the shrinking web view horizontally.
		float sideItemWidth = (int)getResources().getDimension(R.dimen.side_item_width);
		
		// The centre of the card web view, which sits directly under the card image.
		float bottomFinalY = iv.getY() + ivHeight + wv.getHeight() / 2;
		wvFS.animate().scaleX(wvWidth / wvFS.getWidth()).scaleY(wvHeight / wvFS.getHeight())
		.x(wvWidth / 2 - (initialWidth - sideItemWidth) / 2)
		.y(bottomFinalY - wvFS.getHeight() / 2)
		.setDuration(GFData.GFExpandCollapseDuration).setInterpolator(new OvershootInterpolator(1.5f)).setListener(new AnimatorListener(){

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				
				wvFS.setX(0);
				wvFS.setY(getResources().getDimension(R.dimen.content_iv_height_with_padding));

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)wvFS.getLayoutParams();
				params.width = LayoutParams.MATCH_PARENT;
				params.height = 0;
				
				wvFS.setLayoutParams(params);

				wvFS.setScaleX(1);
				wvFS.setScaleY(1);
				// Alpha is restored only after the switch back, because the image copy has faded
				// to 0 during the shrink and must be opaque for the next expand.
				vs.showPrevious();
				ivFS.setAlpha(1f);

				currentState = STATE_OFFER;
				
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {

				// The description is cleared as the shrink begins; expand loads it again.
				wvFS.loadUrl("about:blank");

			}



		}).start();
	}



	/**
	 * Uses the same GF.offer test as onCreateView, so it animates the views that were prepared
	 * there.
	 */
	private void animateIn(final View view) {

		if (GF.offer != null){
			
			animateInOffer(view);
			
		}else{
			
			animateInEmpty(view);
			
		}


	}
	
	/**
	 * Three steps. The top bar slides down from its own height above, and the content slides in
	 * from its own width to the right. When the content slide ends, the connect label scales up
	 * from its centre. When that ends, Facebook login starts by itself if the device is allowed.
	 * Each slide waits for a global layout so getHeight and getWidth are not zero.
	 */
	private void animateInOffer(final View view){

		final View vContent = view.findViewById(R.id.ll_special_offer_content);
		final View vConnect = view.findViewById(R.id.tv_special_offer);
		final View vTop = view.findViewById(R.id.ll_top);

		vTop.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				vTop.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				// Starting at -height keeps the bar fully above its place when the slide begins.
				TranslateAnimation ta = new TranslateAnimation(0, 0, -vTop.getHeight(), 0);
				ta.setDuration(300);
				ta.setAnimationListener(new AnimationListener(){

					@Override
					public void onAnimationStart(Animation animation) {
						// Made visible only as the slide starts, so the bar is never seen resting
						// in its final place first.
						vTop.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

				});
				vTop.startAnimation(ta);

			}

		});


		vContent.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				vContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				TranslateAnimation ta = new TranslateAnimation(vContent.getWidth(), 0, 0, 0);
				ta.setDuration(300);
				ta.setAnimationListener(new AnimationListener(){

					@Override
					public void onAnimationStart(Animation animation) {
						vContent.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						
						ScaleAnimation sa = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						sa.setDuration(150);
						sa.setAnimationListener(new AnimationListener(){

							@Override
							public void onAnimationStart(Animation animation) {
								vConnect.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationEnd(Animation animation) {

								// Login starts without a tap only when the device is allowed;
								// otherwise the user can use the Facebook button.
								if (GF.data.deviceAllowed)
									((MainActivity)getActivity()).loginFacebook();

							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

						});

						vConnect.startAnimation(sa);
						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

				});

				vContent.startAnimation(ta);

			}

		});
	}
	
	/**
	 * Same top bar slide as animateInOffer, but the empty panel slides in from the screen width,
	 * and there is no login step.
	 */
	private void animateInEmpty(final View view){

		final View vContent = view.findViewById(R.id.ll_special_offer_empty);
		final View vTop = view.findViewById(R.id.ll_top);

		vTop.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				vTop.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				TranslateAnimation ta = new TranslateAnimation(0, 0, -vTop.getHeight(), 0);
				ta.setDuration(300);
				ta.setAnimationListener(new AnimationListener(){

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
				vTop.startAnimation(ta);

			}

		});


		vContent.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				vContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				TranslateAnimation ta = new TranslateAnimation(KDDimensionsHelper.getScreenWidth(getActivity()), 0, 0, 0);
				ta.setDuration(300);
				ta.setAnimationListener(new AnimationListener(){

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

				vContent.startAnimation(ta);

			}

		});
	}


	/**
	 * Uses the same GF.offer test as onCreateView to choose which layout to slide out.
	 */
	public void animateOut(){

		if (GF.offer != null)
			animateOutOffer();
		else
			animateOutEmpty();
	}

	/**
	 * Slides the top bar up and the content out to the right, both over 300 ms. The activity shows
	 * its menu over the same 300 ms as the slide starts. When the content slide ends, the activity
	 * hides the fragment.
	 */
	public void animateOutOffer(){

		if (getView() == null)
			return;

		final View vContent = getView().findViewById(R.id.ll_special_offer_content);
		final View vTop = getView().findViewById(R.id.ll_top);

		TranslateAnimation ta2 = new TranslateAnimation(0, 0, 0, -vTop.getHeight());
		ta2.setDuration(300);
		ta2.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {

				vTop.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// View animations do not move the view itself, so without this the bar would jump
				// back into sight when the slide ends.
				vTop.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

		});

		vTop.startAnimation(ta2);

		TranslateAnimation ta = new TranslateAnimation(0, vContent.getWidth(), 0, 0);
		ta.setDuration(300);
		ta.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {

				((MainActivity)getActivity()).showMenu(300);

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Hidden for the same reason as the top bar, before the activity hides the
				// fragment.
				vContent.setVisibility(View.INVISIBLE);

				((MainActivity)getActivity()).hideFragment();

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

		});

		vContent.startAnimation(ta);

	}
	
	/**
	 * Same exit as animateOutOffer, applied to the empty panel.
	 */
	private void animateOutEmpty(){
		
		if (getView() == null)
			return;

		final View vContent = getView().findViewById(R.id.ll_special_offer_empty);
		final View vTop = getView().findViewById(R.id.ll_top);

		TranslateAnimation ta2 = new TranslateAnimation(0, 0, 0, -vTop.getHeight());
		ta2.setDuration(300);
		ta2.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {

				vTop.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				vTop.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

		});

		vTop.startAnimation(ta2);

		TranslateAnimation ta = new TranslateAnimation(0, vContent.getWidth(), 0, 0);
		ta.setDuration(300);
		ta.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {

				((MainActivity)getActivity()).showMenu(300);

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

		vContent.startAnimation(ta);

	
	}
}
