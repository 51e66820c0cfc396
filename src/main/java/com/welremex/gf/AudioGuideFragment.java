/*
 * Runs an audio guide screen: a cover-flow pager of track images, a strip of numbered thumbnails
 * below it, language and search controls, and one MediaPlayer with a progress bar. Pager page
 * changes call setCurrentPiste, which updates the description and bonus icon and resets the player
 * through restoreMP; play then opens the current language's asset through playTrack. The
 * shouldScroll flag links the strip and the pager, so a move started from one side is not
 * overridden by the other. The fragment is itself the Runnable of a polling thread that moves the
 * progress bar, and restoreMP replaces both the player and that thread together.
 */
package com.welremex.gf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.legacy.widget.Space;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welremex.gf.beans.GF;
import com.welremex.gf.beans.PisteAudio;
import com.welremex.gf.helpers.GFHelper;
import com.welremex.gf.uiElements.GFViewPager;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.ChangeImageTransform;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import java.io.IOException;
import java.io.InputStream;

import kd.kdApp.kdlib.KDDimensionsHelper;
import kd.kdApp.kdlib.uiElements.KDHorizontalScrollView;

import me.crosswall.lib.coverflow.CoverFlow;

public class AudioGuideFragment extends Fragment implements View.OnClickListener, Runnable {

    /**
     * Chooses which text field (en or fr) and which asset paths of a PisteAudio are used for the
     * description and playback.
     */
    public enum Lang {
        EN,
        FR
    }

    /**
     * Starts as English on every new instance; the language menu is the only place that changes
     * it.
     */
    private Lang currentLang = Lang.EN;
    /**
     * Replaced rather than reused by restoreMP, so code must read the field each time and not keep
     * its own reference to an older player.
     */
    private MediaPlayer mp = new MediaPlayer();
    private LinearLayout llBottom;
    private KDHorizontalScrollView svBottom;
    private ViewSwitcher vs;
    private SeekBar sbVolume;
    private PisteAudio currentPiste;
    private SeekBar sbProgress;
    private TextView tvLang, tvDescr, tvProgress, tvDuration;
    /**
     * Polls playback through run(); a Java Thread can be started only once, so restoreMP creates a
     * fresh one each time it resets the player.
     */
    private Thread progress;
    private ImageView ivPlayPause;
    private GFViewPager vpMiddle;
    /**
     * Width of one strip item in whole pixels; scroll targets are computed as a track index times
     * this value.
     */
    private float bottomWidth;
    /**
     * False while a pager move started from the strip or the buttons is in progress, so the
     * pager's scroll callbacks leave the strip's own scroll alone.
     */
    private boolean shouldScroll = true;
    private ImageView ivBonus;
    private View maskFullScreen, vCloseFullScreen;
    private ImageView ivFullScreen;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_audio_guide, container, false);

        // The switcher's next child slides in from the right while the current one fades out.
        vs = rootView.findViewById(R.id.vs_audioguide);
        vs.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_in));
        vs.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
        ivBonus = rootView.findViewById(R.id.iv_audioguide_bonus);
        // Must exist before setCurrentPiste(0) below, because restoreMP interrupts and replaces
        // it.
        progress = new Thread(this);
        sbProgress = rootView.findViewById(R.id.sb_audioguide);
        sbProgress.setEnabled(false);
        sbVolume = rootView.findViewById(R.id.sb_audioguide_volume);
        // The volume bar mirrors the music stream: it starts at the current volume and its range
        // is the stream's maximum.
        final AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        sbVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        sbVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Attached after the initial progress and max are set, so filling the bar does not write
        // the volume back; after that every change, dragged or not, sets the music stream with
        // flags 0, which asks for no system volume UI.
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ivPlayPause = rootView.findViewById(R.id.iv_audioguide_play_pause);
        sbVolume = rootView.findViewById(R.id.sb_audioguide_volume);

        vpMiddle = rootView.findViewById(R.id.vp_audioguide_middle);
        vpMiddle.setScrollDurationFactor(5);
        // A new view has no strip-started pager scroll to wait for, so the strip follows the pager.
        shouldScroll = true;
        vpMiddle.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (shouldScroll) {
                    // Keeps the bottom strip in step with the pager by whole item widths, as
                    // scrollBottomToPos places a track. For example, position 2 with offset 0.5
                    // and bottomWidth 72 scrolls to 2.5*72 = 180.
                    // It is skipped while shouldScroll is false, so a scroll started from the
                    // strip is not overridden.
                    svBottom.scrollTo(Math.round((position + positionOffset) * bottomWidth), 0);
                }

            }

            @Override
            public void onPageSelected(int position) {
                // Called for swipes and for setCurrentItem alike, so every track change passes
                // through setCurrentPiste.
                setCurrentPiste(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The flag is restored only when the pager settles, so the strip goes back to
                // following the pager once a programmatic move has finished.
                if (!shouldScroll && state == ViewPager.SCROLL_STATE_IDLE) {
                    shouldScroll = true;
                }
            }
        });
        MiddlePistesAdapter adapter = new MiddlePistesAdapter();
        vpMiddle.setAdapter(adapter);
        // With the limit equal to the track count, every page stays instantiated and each image is
        // loaded only once per adapter.
        vpMiddle.setOffscreenPageLimit(adapter.getCount());
        vpMiddle.setClipChildren(false);
        new CoverFlow.Builder()
                .with(vpMiddle)
                .scale(0.3f)
                .pagerMargin(0)
                .spaceSize(5)
                .build();


        llBottom = rootView.findViewById(R.id.ll_audioguide_bottom);
        tvLang = rootView.findViewById(R.id.tv_audioguide_lang);
        tvLang.setText(currentLang == Lang.EN ? R.string.audio_guide_en : R.string.audio_guide_fr);
        tvDescr = rootView.findViewById(R.id.tv_audioguide_descr);
        tvProgress = rootView.findViewById(R.id.tv_audioguide_progress);
        tvDuration = rootView.findViewById(R.id.tv_audioguide_duration);
        svBottom = rootView.findViewById(R.id.kdhsv_audioguide_bottom);


        rootView.findViewById(R.id.iv_audioguide_back).setOnClickListener(this);
        rootView.findViewById(R.id.tv_audioguide_try).setOnClickListener(this);
        rootView.findViewById(R.id.tv_audioguide_buy).setOnClickListener(this);
        rootView.findViewById(R.id.ll_audioguide_lang).setOnClickListener(this);
        rootView.findViewById(R.id.iv_audioguide_keyboard).setOnClickListener(this);
        rootView.findViewById(R.id.iv_audioguide_before).setOnClickListener(this);
        rootView.findViewById(R.id.iv_audioguide_after).setOnClickListener(this);
        ivPlayPause.setOnClickListener(this);

        // The dimension is truncated to whole pixels first; for example 72.6 becomes 72, and that
        // value is used for all strip offsets.
        bottomWidth = (int) getResources().getDimension(R.dimen.audioguide_img_bottom);

        // Selects the first track before anything plays; GF.pistesAudios must be non-empty, as
        // get(0) throws otherwise. Every view used by setCurrentPiste and restoreMP is found above
        // this call.
        setCurrentPiste(0);

        maskFullScreen = rootView.findViewById(R.id.v_mask_audioguide_fullscreen);
        vCloseFullScreen = rootView.findViewById(R.id.iv_audioguide_fullscreen_close);
        ivFullScreen = rootView.findViewById(R.id.iv_audioguide_fullscreen);

        return rootView;
    }

    /**
     * Enlarges a pager image: a copy is placed over the tapped image at its screen position and
     * size, the mask and close button fade in, and the copy grows to fill its parent while moving
     * to the origin.
     */
    private void showFullscreen(final ImageView iv) {

        int[] location = new int[2];
        iv.getLocationOnScreen(location);
        ivFullScreen.setX(location[0]);
        ivFullScreen.setY(location[1]);
        // Gives the copy the tapped image's size before the transition, so the growth starts from
        // the original bounds.
        ivFullScreen.setLayoutParams(new FrameLayout.LayoutParams(iv.getWidth(), iv.getHeight()));
        ivFullScreen.setImageDrawable(iv.getDrawable());
        ivFullScreen.setVisibility(View.VISIBLE);

        // Both fades run for 300 ms, the same length as the bounds transition below, so everything
        // arrives together.
        maskFullScreen.animate().alpha(1f).withStartAction(new Runnable() {
            @Override
            public void run() {
                maskFullScreen.setVisibility(View.VISIBLE);
            }
        }).setDuration(300).start();
        vCloseFullScreen.animate().alpha(1f).withStartAction(new Runnable() {
            @Override
            public void run() {
                vCloseFullScreen.setVisibility(View.VISIBLE);
            }
        }).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The close listener is attached only after the button has faded in, so a tap
                // during the fade does not start the reverse animation.
                vCloseFullScreen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideFullScreen(iv);
                    }
                });
            }
        }).setDuration(300).start();

        TransitionSet set = new TransitionSet()
                .addTransition(new ChangeBounds())
                .addTransition(new ChangeImageTransform());
        set.setDuration(300);

        set.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                ivFullScreen.animate().x(0).y(0).setDuration(transition.getDuration()).start();
            }

            @Override
            public void onTransitionEnd(Transition transition) {

            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
        // The transition records the current bounds here, and the layout change on the next line
        // is what ChangeBounds and ChangeImageTransform animate.
        TransitionManager.beginDelayedTransition((ViewGroup) ivFullScreen.getParent(), set);
        ivFullScreen.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Reverses showFullscreen: the copy shrinks back to the tapped image's current size and screen
     * position and is hidden once its move ends.
     */
    private void hideFullScreen(final ImageView iv) {

        final int[] location = new int[2];
        iv.getLocationOnScreen(location);

        maskFullScreen.animate().alpha(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                maskFullScreen.setVisibility(View.GONE);
            }
        }).setDuration(300).start();
        // The click listener is removed as the fade starts, so repeated taps cannot start a second
        // hide while the first is running.
        vCloseFullScreen.animate().alpha(0).withStartAction(new Runnable() {
            @Override
            public void run() {
                vCloseFullScreen.setOnClickListener(null);
            }
        }).withEndAction(new Runnable() {
            @Override
            public void run() {
                vCloseFullScreen.setVisibility(View.GONE);
            }
        }).setDuration(300).start();

        TransitionSet set = new TransitionSet()
                .addTransition(new ChangeBounds())
                .addTransition(new ChangeImageTransform());
        set.setDuration(300);

        set.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                // Moves the copy back to the position captured at the start of the hide, over the
                // transition's duration, and hides it when that move ends.
                ivFullScreen.animate().x(location[0]).y(location[1]).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        ivFullScreen.setVisibility(View.GONE);
                    }
                }).setDuration(transition.getDuration()).start();
            }

            @Override
            public void onTransitionEnd(Transition transition) {

            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
        TransitionManager.beginDelayedTransition((ViewGroup) ivFullScreen.getParent(), set);
        // Shrinking the layout params to the original image's size is the change the transition
        // animates.
        ivFullScreen.setLayoutParams(new FrameLayout.LayoutParams(iv.getWidth(), iv.getHeight()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        animateIn(view);
    }

    /**
     * Makes the track at a pager position current; the player is reset only when the track
     * changes, so selecting the same page again leaves playback running.
     */
    private void setCurrentPiste(int position) {
        PisteAudio piste = GF.pistesAudios.get(position);
        // Both branches do the same update: when nothing is current yet, or when the new track
        // differs. An equal track falls through with no change.
        if (currentPiste == null || currentPiste.equals(piste)) {
            if (currentPiste == null) {
                tvDescr.setText(currentLang == Lang.EN ? piste.en : piste.fr);
                currentPiste = piste;
                restoreMP();
            }
        } else {
            tvDescr.setText(currentLang == Lang.EN ? piste.en : piste.fr);
            currentPiste = piste;
            restoreMP();
        }
        // Refreshes the bonus icon for the selected track; tracks without a bonus hide it and drop
        // its listener, so an old track's bonus cannot be played.
        if (currentPiste.equals(piste)) {
            if (currentPiste.bonus()) {
                ivBonus.setVisibility(View.VISIBLE);
                // Any failure from playing the bonus file is printed and dropped, so a tap never
                // crashes the screen.
                ivBonus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            playTrack(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                ivBonus.setVisibility(View.INVISIBLE);
                ivBonus.setOnClickListener(null);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Each case matches one of the views registered with this listener in onCreateView.
        switch (v.getId()) {
            case R.id.iv_audioguide_back:
                animateOut();
                break;
            case R.id.tv_audioguide_try:
                showPistes();
                break;
            case R.id.tv_audioguide_buy:
                buy();
                break;
            case R.id.ll_audioguide_lang:
                // The language menu updates the label, the language and the description right
                // away.
                PopupMenu menu = new PopupMenu(getActivity(), v);
                menu.inflate(R.menu.menu_audioguide_lang);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.audioguide_lang_en:
                                tvLang.setText(R.string.audio_guide_en);
                                currentLang = Lang.EN;
                                tvDescr.setText(currentPiste.en);
                                // A playing track is reset so that the next play opens the file in
                                // the new language. A paused track is not reset, so play resumes
                                // it in the language it was opened with.
                                if (mp.isPlaying()) {
                                    restoreMP();
                                }
                                break;
                            case R.id.audioguide_lang_fr:
                                tvLang.setText(R.string.audio_guide_fr);
                                currentLang = Lang.FR;
                                tvDescr.setText(currentPiste.fr);
                                if (mp.isPlaying()) {
                                    restoreMP();
                                }
                                break;
                        }
                        return false;
                    }
                });
                menu.show();
                break;
            case R.id.iv_audioguide_keyboard:
                AudioGuideSearchDialog dialog = new AudioGuideSearchDialog();
                dialog.setListener(new AudioGuideSearchDialog.AudioGuideSearchListener() {
                    @Override
                    public void onSearch(String query) {
                        searchTrack(query);
                    }
                });
                dialog.show(getActivity().getSupportFragmentManager(), "");
                break;
            case R.id.iv_audioguide_before:
                // The neighbour is found with indexOf, which depends on PisteAudio.equals; on the
                // first track this gives -1 and the tap does nothing.
                int before = GF.pistesAudios.indexOf(currentPiste) - 1;
                if (before >= 0) {
                    scrollBottomToPos(before);
                }

                break;
            case R.id.iv_audioguide_after:
                // On the last track the index equals the list size, so the tap is ignored.
                int after = GF.pistesAudios.indexOf(currentPiste) + 1;
                if (after < GF.pistesAudios.size()) {
                    scrollBottomToPos(after);
                }
                break;
            case R.id.iv_audioguide_play_pause:
                // Three states: playing pauses; an enabled progress bar means a track is already
                // loaded; otherwise the current track is opened from the start.
                if (mp.isPlaying()) {
                    handlePause();
                } else if (sbProgress.isEnabled()) {
                    // The player already holds the prepared track (paused or finished), so it
                    // carries on from where it is
                    mp.start();
                    ivPlayPause.setImageResource(R.drawable.ic_pause);
                } else {
                    try {
                        playTrack(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses when the fragment leaves the foreground, and play resumes it.
        if (mp.isPlaying())
            handlePause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player and its progress thread are reset with the view they drive, so a new view
        // starts with a fresh player and the old thread stops polling
        restoreMP();
    }

    private void handlePause() {
        mp.pause();
        ivPlayPause.setImageResource(R.drawable.ic_play);
    }

    /**
     * Sets the player back to having no track: a new player and a new, unstarted polling thread,
     * with the progress UI hidden and play shown.
     */
    private void restoreMP() {

        // A new MediaPlayer is created instead of reusing this one, because setDataSource is
        // accepted only by a player in its idle state.
        mp.stop();

        mp = new MediaPlayer();
        // Interrupting breaks the polling thread's sleep, so its run loop returns; a thread that
        // was never started is unaffected.
        progress.interrupt();
        progress = new Thread(this);

        tvProgress.setVisibility(View.INVISIBLE);
        tvDuration.setVisibility(View.INVISIBLE);
        // The old seek listener is still attached for this reset to 0, so it rewrites the progress
        // text while that text is already hidden.
        sbProgress.setProgress(0);
        sbProgress.setOnSeekBarChangeListener(null);
        // A disabled bar is how the play button knows that no track is loaded.
        sbProgress.setEnabled(false);
        ivPlayPause.setImageResource(R.drawable.ic_play);
    }

    /**
     * Opens the current language's main or bonus file from the assets, plays it, starts polling
     * and enables seeking.
     */
    private void playTrack(boolean bonus) throws Exception {
        try {
            AssetFileDescriptor afd;
            // openFd throws an IOException for a missing or compressed asset; the catch below
            // prints it, leaving the player unloaded and the bar disabled.
            if (bonus)
                afd = getActivity().getAssets().openFd(currentLang == Lang.EN ? currentPiste.bonusPathEN : currentPiste.bonusPathFR);
            else
                afd = getActivity().getAssets().openFd(currentLang == Lang.EN ? currentPiste.filePathEN : currentPiste.filePathFR);
            if (afd != null) {
                // The descriptor's offset and length select the asset's bytes within the app
                // package, and it is closed once setDataSource has returned.
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                // prepare is synchronous, so the calling thread waits until the file is ready.
                mp.prepare();
                mp.start();
                // The pause icon shows only once the track plays
                ivPlayPause.setImageResource(R.drawable.ic_pause);
                // Started once for each player; restoreMP supplies a new thread before the next
                // start.
                progress.start();
                sbProgress.setMax(mp.getDuration());
                sbProgress.setEnabled(true);
                // The bar's range and position are both in milliseconds, taken from getDuration
                // and getCurrentPosition.
                sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        tvProgress.setText(GFHelper.millisToTimeStamp(seekBar.getProgress()));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Seeking happens only when the drag ends; while dragging, only the
                        // position text changes.
                        mp.seekTo(seekBar.getProgress());
                    }
                });
                tvProgress.setVisibility(View.VISIBLE);
                tvDuration.setVisibility(View.VISIBLE);
                tvDuration.setText(GFHelper.millisToTimeStamp(mp.getDuration()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Updates the progress bar with the playback position once per second.
    @Override
    public void run() {
        // Runs on its own thread and ends only through the return statements, which happen when it
        // is interrupted or when mp is null.
        while (true) {
            if (mp == null) {
                return;
            }
            try {
                // For example, 65000 ms into a track sets the bar to 65000, which triggers the
                // seek listener and updates the text.
                sbProgress.setProgress(mp.getCurrentPosition());
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Scrolls the strip to a track's offset and moves the pager there.
     */
    private void scrollBottomToPos(int position) {
        // For example, position 3 with bottomWidth 72 scrolls to 216 pixels.
        svBottom.smoothScrollTo(Math.round(position * bottomWidth), 0);
        // Then selects the track through the pager, as a tap on a strip item does
        shouldScroll = false;
        vpMiddle.setCurrentItem(position, true);
    }

    /**
     * Searches for a track whose id equals the typed code exactly and selects it, or shows an
     * error toast when none matches.
     */
    private void searchTrack(String trackId) {
        int index = -1;
        for (int i = 0; i < GF.pistesAudios.size(); i++) {
            // The first match wins, so a duplicated id always selects the earlier track.
            if (GF.pistesAudios.get(i).id.equals(trackId)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            scrollBottomToPos(index);
        } else
            Toast.makeText(getActivity(), R.string.audio_guide_incorrect_code, Toast.LENGTH_LONG).show();
    }

    private void buy() {
        ((MainActivity) getActivity()).buyItem();
    }

    /**
     * Called by the try button: hides the activity's tickets icon, builds the strip and switches
     * to the track view.
     */
    public void showPistes() {
        ((MainActivity) getActivity()).showHideTicketsIcon(false);
        // populatePistes clears the strip first, so calling this again rebuilds it rather than
        // adding duplicates.
        populatePistes();
        // showNext moves the switcher to its other child; the in and out animations are those set
        // in onCreateView.
        vs.showNext();
    }

    /**
     * Supplies one image page per track; tapping a page opens it full screen.
     */
    private class MiddlePistesAdapter extends PagerAdapter implements View.OnClickListener {

        LayoutInflater inflater;

        MiddlePistesAdapter() {
            inflater = LayoutInflater.from(getContext());
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The image is read from the assets on the main thread each time a page is created.
            ImageView iv = (ImageView) inflater.inflate(R.layout.item_audioguide_middle, container, false);

            try {
                InputStream image = getActivity().getAssets().open(GF.pistesAudios.get(position).imgPath);
                iv.setImageDrawable(Drawable.createFromStream(image, null));
                image.close();
                // The click listener is set only when the image loaded, so a page whose image
                // failed cannot open full screen.
                iv.setOnClickListener(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The page object is the view itself, which is what isViewFromObject and destroyItem
            // rely on.
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Reads the shared list each time, so the count follows GF.pistesAudios.
            return GF.pistesAudios.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void onClick(View v) {
            showFullscreen((ImageView) v);
        }
    }

    /**
     * Rebuilds the thumbnail strip: one spacer, then one item per track, added asynchronously.
     */
    private void populatePistes() {

        llBottom.removeAllViews();
        Space start = new Space(getContext());
        start.setLayoutParams(new LinearLayout.LayoutParams((int) (KDDimensionsHelper.getScreenWidth(getActivity()) / 2 - getResources().getDimension(R.dimen.audioguide_img_middle) / 2), LinearLayout.LayoutParams.MATCH_PARENT));
        Space end = new Space(getContext());
        // Half the screen minus half an item, so an item can sit in the centre; for example a 1080
        // px screen with a 144 px item gives 540 - 72 = 468 px.
        end.setLayoutParams(new LinearLayout.LayoutParams((int) (KDDimensionsHelper.getScreenWidth(getActivity()) / 2 - getResources().getDimension(R.dimen.audioguide_img_bottom) / 2), LinearLayout.LayoutParams.MATCH_PARENT));
        // This spacer is the first child, ahead of every track item, so strip offset i *
        // bottomWidth centres item i when each item is bottomWidth wide.
        llBottom.addView(end);
        // Labels are 1-based: the first track gets index 1.
        for (int i = 0; i < GF.pistesAudios.size(); i++) {
            addPiste(GF.pistesAudios.get(i), i + 1);
        }
    }

    /**
     * Loads one thumbnail in the background and appends its strip item on the main thread.
     */
    private class AddPisteTask extends AsyncTask<Object, Void, Drawable> {
        /**
         * Set in doInBackground and read later on the main thread in onPostExecute and its
         * listeners.
         */
        private int index;

        @Override
        protected Drawable doInBackground(Object... params) {
            PisteAudio piste = (PisteAudio) params[0];
            // The int was autoboxed to an Integer by the varargs call and is unboxed by this cast.
            index = (int) params[1];
            Drawable result = null;
            try {
                InputStream image = getActivity().getAssets().open(piste.imgPath);
                result = Drawable.createFromStream(image, null);
                image.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            super.onPostExecute(drawable);

            // The item is inflated against llBottom for its layout params but added separately
            // below.
            final View vBottom = LayoutInflater.from(getContext()).inflate(R.layout.item_audioguide_bottom, llBottom, false);
            // On a failed load the item keeps its layout's default image, while its number is
            // still shown.
            if (drawable != null)
                ((ImageView) vBottom.findViewById(R.id.iv_audioguide_bottom)).setImageDrawable(drawable);
            ((TextView) vBottom.findViewById(R.id.tv_audioguide_bottom)).setText(String.valueOf(index));
            llBottom.addView(vBottom);
            vBottom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so this runs only once, after the item's first layout.
                    vBottom.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Once the last item is laid out, the strip centres the pager's track, which a
                    // reopened guide keeps.
                    if (index == GF.pistesAudios.size())
                        svBottom.scrollTo(Math.round(vpMiddle.getCurrentItem() * bottomWidth), 0);
                    // The tap listener is attached after layout, when the item's position and
                    // width are known.
                    vBottom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Scrolls so the tapped item's centre meets the strip's centre: for an
                            // item at x 500, 144 wide, in a 1080-wide strip, the target is 500 -
                            // (540 - 72) = 32.
                            svBottom.smoothScrollTo((int) (v.getX() - (svBottom.getWidth() / 2 - v.getWidth() / 2)), (int) v.getY());
                            shouldScroll = false;
                            // Index is 1-based, so the pager page is index - 1.
                            vpMiddle.setCurrentItem(index - 1, true);
                        }
                    });
                }
            });
            // Only the task for the last track has an index equal to the list size, so the
            // trailing spacer is added once, after every item.
            if (index == GF.pistesAudios.size()) {
                Space end = new Space(getContext());
                end.setLayoutParams(new LinearLayout.LayoutParams((int) (KDDimensionsHelper.getScreenWidth(getActivity()) / 2 - getResources().getDimension(R.dimen.audioguide_img_bottom) / 2), LinearLayout.LayoutParams.MATCH_PARENT));
                llBottom.addView(end);
            }
        }
    }


    private void addPiste(PisteAudio piste, int index) {
        // The serial executor runs the tasks one at a time in submission order, so thumbnails are
        // appended in list order.
        new AddPisteTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, piste, index);
    }

    public void bottomScrollChanged(KDHorizontalScrollView scrollView, int l, int t, int oldl, int oldt) {
    }

    public void bottomScrollStopped() {
    }

    /**
     * Plays the entry animations once each view has its first layout, since they need its width or
     * height; each view is made visible only when its animation starts.
     */
    private void animateIn(View rootView) {
        final View vTop = rootView.findViewById(R.id.ll_audioguide_top);
        final View vContent = rootView.findViewById(R.id.vs_audioguide);
        final View vBG = rootView.findViewById(R.id.iv_audioguide_bg);

        vTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vTop.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The top bar slides down from one full height above its place, for example from
                // -120 to 0 for a 120-pixel bar, over 300 ms with an overshoot tension of 1.5.
                TranslateAnimation animation = new TranslateAnimation(0, 0, -vTop.getHeight(), 0);
                animation.setDuration(300);
                animation.setInterpolator(new OvershootInterpolator(1.5f));
                animation.setAnimationListener(new Animation.AnimationListener() {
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
                vTop.startAnimation(animation);
            }
        });

        vContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The content slides in from one full width to the right over 500 ms with the same
                // overshoot.
                TranslateAnimation animation = new TranslateAnimation(vContent.getWidth(), 0, 0, 0);
                animation.setDuration(500);
                animation.setInterpolator(new OvershootInterpolator(1.5f));
                animation.setAnimationListener(new Animation.AnimationListener() {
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
                vContent.startAnimation(animation);
            }
        });

        vBG.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vBG.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The background fades in from transparent to opaque over 500 ms.
                AlphaAnimation animation = new AlphaAnimation(0, 1);
                animation.setDuration(500);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        vBG.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                vBG.startAnimation(animation);
            }
        });
    }

    /**
     * Plays the exit animations and then hands control back to the activity.
     */
    public void animateOut() {
        // With no view, there is nothing to animate, so the call does nothing.
        if (getView() == null) {
            return;
        }
        final View vTop = getView().findViewById(R.id.ll_audioguide_top);
        final View vContent = getView().findViewById(R.id.vs_audioguide);
        final View vBG = getView().findViewById(R.id.iv_audioguide_bg);

        // The top bar slides up by its own height over 300 ms and is hidden when it ends.
        TranslateAnimation animationTop = new TranslateAnimation(0, 0, 0, -vTop.getHeight());
        animationTop.setDuration(300);
        animationTop.setInterpolator(new OvershootInterpolator(1.5f));
        animationTop.setAnimationListener(new Animation.AnimationListener() {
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

        // The content slides right by its width over 500 ms, the longest of the three, so its end
        // runs after the other two have finished; it asks the activity for its menu as it starts
        // and hides the fragment as it ends.
        TranslateAnimation animationContent = new TranslateAnimation(0, vContent.getWidth(), 0, 0);
        animationContent.setDuration(500);
        animationContent.setInterpolator(new OvershootInterpolator(1.5f));
        animationContent.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ((MainActivity) getActivity()).showMenu(500);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vContent.setVisibility(View.INVISIBLE);
                ((MainActivity) getActivity()).showHideTicketsIcon(true);
                ((MainActivity) getActivity()).hideFragment();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        // The background fades out over 300 ms and is hidden at the end.
        AlphaAnimation animationBg = new AlphaAnimation(1, 0);
        animationBg.setDuration(300);
        animationBg.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vBG.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // All three start together, so the longer content slide decides when hideFragment is
        // called.
        vTop.startAnimation(animationTop);
        vContent.startAnimation(animationContent);
        vBG.startAnimation(animationBg);
    }
}
