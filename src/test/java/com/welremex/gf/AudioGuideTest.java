/*
 * Drives the audio guide through MainActivity under Robolectric: each test calls open with a store
 * object, which prepares Host, hooks every new MediaPlayer and launches the activity before
 * tapping the guide icon. The track list is checked against the CSV asset, and playback by
 * comparing the last player's data source with the asset the guide should play, through a shared
 * descriptor-to-string transform. Purchase tests set a plain PlayStore against PaidStore and read
 * the outcome from the switcher's shown child and from the flag StorageHelper writes. tearDown
 * resets the transform after each test.
 */
package com.welremex.gf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.PlayStore;
import com.welremex.gf.beans.GF;
import com.welremex.gf.beans.PisteAudio;
import com.welremex.gf.helpers.StorageHelper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The audio guide, opened from the launched app's audio guide icon. */
@RunWith(RobolectricTestRunner.class)
public class AudioGuideTest {

    /**
     * Set by open; every helper below reads views from this activity.
     */
    private MainActivity a;
    /**
     * The most recently created MediaPlayer, replaced by the create listener each time the guide
     * builds one.
     */
    private MediaPlayer player;

    /** A visitor who has paid: the purchase is owned and gets consumed. */
    static class PaidStore extends PlayStore {
        /**
         * The token last passed to consumePurchase, null until the guide consumes one.
         */
        String consumed;

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            // The bundle holds only response code 7 and no buy intent; the paid test then expects
            // the guide to consume the purchase listed by getPurchases.
            bundle.putInt("RESPONSE_CODE", 7);
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
            // Keeps what the base store returns and appends one purchase of the audio guide
            // product, whose token consumePurchase later records.
            Bundle bundle = super.getPurchases(apiVersion, packageName, type, continuationToken);
            bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add("{\"productId\":\"welremex.gf.audioguide.1\",\"purchaseToken\":\"token-1\"}");
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            consumed = purchaseToken;
            return RESULT_OK;
        }
    }

    /**
     * The store and both Robolectric hooks are installed before launch so the first player created
     * is caught, and the guide is opened only after launch.
     */
    private void open(PlayStore store) {
        Host.prepare(store);
        // Players refuse calls in the wrong state, as a device's do
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            player = mp;
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        // Players' sources are told apart by their offset in the package (each asset has its own)
        DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
        a = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(R.id.iv_audioguide);
        // The guide's views exist only after the icon tap is handled, so the null check must come
        // before isShown.
        Host.idleUntil(() -> a.findViewById(R.id.vs_audioguide) != null && a.findViewById(R.id.vs_audioguide).isShown());
    }

    @After
    public void tearDown() {
        // The transform is static Robolectric state; resetting it keeps it from reaching other
        // tests.
        DataSource.reset();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * 0 is the screen with the buy button and 1 the track screen, as the purchase tests show.
     */
    private int shownChild() {
        return ((ViewSwitcher) a.findViewById(R.id.vs_audioguide)).getDisplayedChild();
    }

    /**
     * Reads the same preferences file and key that StorageHelper.storeBuying writes, defaulting to
     * false.
     */
    private boolean bought() {
        return a.getSharedPreferences(StorageHelper.STORAGE_SHARED_PREF, 0).getBoolean(StorageHelper.STORAGE_BUYING, false);
    }

    /**
     * Opens the AudioGuideSearchDialog through the keyboard icon, types the code and presses OK,
     * which hands the code to the guide's listener.
     */
    private void search(String code) {
        click(R.id.iv_audioguide_keyboard);
        Host.idleFor(300);
        // The latest alert dialog is the search dialog, whose view is the bare EditText it builds,
        // so the cast below holds.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleFor(300);
    }

    private void assertPlays(String asset) throws Exception {
        // The last player made is the one the guide plays with
        AssetFileDescriptor afd = a.getAssets().openFd(asset);
        // Both sides are "apk@" plus the asset's offset, as set up in open, so equal strings mean
        // the player was given this asset's descriptor.
        assertEquals(asset, DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
                shadowOf(player).getDataSource());
        // The player must also be started, not just given the right file.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    @Test
    public void listsTracksSearchesAndPlaysInBothLanguages() throws Exception {
        open(new PlayStore());
        // Each CSV line is id;fr;en and must equal the loaded tracks in the same order, so parsing
        // may neither reorder, alter nor drop lines.
        List<String> lines = Files.readAllLines(Paths.get("src/main/assets/audioguide/base.csv"));
        List<String> tracks = new ArrayList<>();
        for (PisteAudio piste : GF.pistesAudios) {
            tracks.add(piste.id + ";" + piste.fr + ";" + piste.en);
        }
        assertEquals(lines, tracks);
        // Columns: 0 is the code, 1 the French text, 2 the English text.
        String[] first = lines.get(0).split(";"), second = lines.get(1).split(";"), third = lines.get(2).split(";");
        // The guide starts in English, the third column.
        assertEquals(first[2], text(R.id.tv_audioguide_descr));

        // Try: the tracks, numbered in the bottom strip between two spacers
        click(R.id.tv_audioguide_try);
        ViewGroup strip = a.findViewById(R.id.ll_audioguide_bottom);
        // Two spacer views frame the numbered items, e.g. 3 tracks give 5 children.
        Host.idleUntil(() -> strip.getChildCount() == lines.size() + 2);
        assertEquals(1, shownChild());
        for (int i = 0; i < lines.size(); ++i) {
            // Child i+1 holds track i, labelled from 1.
            assertEquals(String.valueOf(i + 1), ((TextView) strip.getChildAt(i + 1).findViewById(R.id.tv_audioguide_bottom)).getText().toString());
        }
        // Swiping the pager moves the strip to the pager's track
        ViewPager pager = a.findViewById(R.id.vp_audioguide_middle);
        // false jumps without a smooth scroll, so a short idle is enough for the strip to follow.
        pager.setCurrentItem(1, false);
        Host.idleFor(300);
        assertEquals("2", centredLabel());

        // Search by code: a known code selects its track (no bonus here), an unknown one shows the toast
        search(second[0]);
        assertEquals(second[2], text(R.id.tv_audioguide_descr));
        // Searching the second code moved the pager to index 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_audioguide_bonus).getVisibility());
        search("99");
        assertEquals(a.getString(R.string.audio_guide_incorrect_code), ShadowToast.getTextOfLatestToast());
        // An unknown code leaves the selected track unchanged.
        assertEquals(second[2], text(R.id.tv_audioguide_descr));

        // Play in English, then switch to French while playing and play again
        click(R.id.iv_audioguide_play_pause);
        assertPlays("audioguide/files/EN-T02.ogg");
        // Pause, then play again: the same player carries on
        MediaPlayer playing = player;
        click(R.id.iv_audioguide_play_pause);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        click(R.id.iv_audioguide_play_pause);
        assertEquals(playing, player);
        assertPlays("audioguide/files/EN-T02.ogg");
        click(R.id.ll_audioguide_lang);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the French item, as a tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.audioguide_lang_fr));
        assertEquals(a.getString(R.string.audio_guide_fr), text(R.id.tv_audioguide_lang));
        // Switching language replaces the description with the French column at once.
        assertEquals(second[1], text(R.id.tv_audioguide_descr));
        click(R.id.iv_audioguide_play_pause);
        assertPlays("audioguide/files/FR-T02.ogg");

        // The first track has a bonus: its button plays the bonus in the current language
        search(first[0]);
        assertEquals(first[1], text(R.id.tv_audioguide_descr));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_audioguide_bonus).getVisibility());
        click(R.id.iv_audioguide_bonus);
        assertPlays("audioguide/files/FR-T01_b.ogg");

        // After walks from the first track to the last (the third) and stays there; before goes back one
        for (int i = 0; i < lines.size(); ++i) {
            click(R.id.iv_audioguide_after);
            Host.idleFor(100);
        }
        // The longer idle lets the pager's scrolls finish before its index is read.
        Host.idleFor(2000);
        assertEquals(lines.size() - 1, pager.getCurrentItem());
        assertEquals(third[1], text(R.id.tv_audioguide_descr));
        click(R.id.iv_audioguide_play_pause);
        assertPlays("audioguide/files/FR-T03.ogg");
        click(R.id.iv_audioguide_before);
        Host.idleFor(2000);
        assertEquals(second[1], text(R.id.tv_audioguide_descr));
        assertEquals(1, pager.getCurrentItem());
        // Back on the last track before closing, which the reopened guide must restore.
        click(R.id.iv_audioguide_after);
        Host.idleFor(2000);

        // Reopened, the guide keeps its track and language: the button names French, the strip centres the track
        click(R.id.iv_audioguide_back);
        // Closing removes the guide's views, so the switcher lookup returns null until the guide
        // is reopened.
        Host.idleUntil(() -> a.findViewById(R.id.vs_audioguide) == null && a.findViewById(R.id.iv_audioguide).isShown());
        click(R.id.iv_audioguide);
        Host.idleUntil(() -> a.findViewById(R.id.vs_audioguide) != null && a.findViewById(R.id.vs_audioguide).isShown());
        click(R.id.tv_audioguide_try);
        ViewGroup reopened = a.findViewById(R.id.ll_audioguide_bottom);
        // Reopening builds a new strip, so the earlier strip reference is not reused.
        Host.idleUntil(() -> reopened.getChildCount() == lines.size() + 2);
        Host.idleFor(1000);
        assertEquals(a.getString(R.string.audio_guide_fr), text(R.id.tv_audioguide_lang));
        assertEquals(third[1], text(R.id.tv_audioguide_descr));
        ViewPager shown = a.findViewById(R.id.vp_audioguide_middle);
        // Index 2 is the third track, selected before closing.
        assertEquals(2, shown.getCurrentItem());
        assertEquals("3", centredLabel());
        // Swiping the pager back one still moves the strip to the pager's track
        shown.setCurrentItem(1, false);
        Host.idleFor(300);
        assertEquals("2", centredLabel());
    }

    /** The label of the strip item under the strip's centre. */
    private String centredLabel() {
        View strip = a.findViewById(R.id.kdhsv_audioguide_bottom);
        ViewGroup items = a.findViewById(R.id.ll_audioguide_bottom);
        // The strip's centre in content coordinates, e.g. scrollX 200 and width 480 give 440.
        int centre = strip.getScrollX() + strip.getWidth() / 2;
        // Runs from 1 to one before the last child to skip the two spacers; returns null when the
        // centre lies on a spacer or between items.
        for (int i = 1; i < items.getChildCount() - 1; ++i) {
            View item = items.getChildAt(i);
            if (item.getLeft() <= centre && centre < item.getRight()) {
                return ((TextView) item.findViewById(R.id.tv_audioguide_bottom)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void matchesTrackFilesAndImagesById() throws Exception {
        open(new PlayStore());
        for (PisteAudio piste : GF.pistesAudios) {
            // One-digit ids match zero-padded file names, images match by their id prefix
            String n = String.format("%02d", Integer.parseInt(piste.id));
            assertEquals("audioguide/files/EN-T" + n + ".ogg", piste.filePathEN);
            assertEquals("audioguide/files/FR-T" + n + ".ogg", piste.filePathFR);
            // The image path is the failure message, so a mismatch names the file.
            assertTrue(piste.imgPath, piste.imgPath.startsWith("audioguide/images/" + piste.id + "_"));
            // Opening throws if the asset is missing, which fails the test.
            a.getAssets().open(piste.imgPath).close();
        }
        // A bonus file is the bonus path only, not the main one; a track without bonus files has none
        PisteAudio withBonus = GF.pistesAudios.get(0), without = GF.pistesAudios.get(1);
        assertEquals("audioguide/files/EN-T01_b.ogg", withBonus.bonusPathEN);
        assertEquals("audioguide/files/FR-T01_b.ogg", withBonus.bonusPathFR);
        assertNull(without.bonusPathEN);
        assertNull(without.bonusPathFR);
    }

    @Test
    public void buyWithUnpaidStoreShowsError() {
        open(new PlayStore());
        click(R.id.tv_audioguide_buy);
        Host.idleFor(300);
        // The buy error is an AppCompat dialog, not the platform AlertDialog used by search, so it
        // is fetched through ShadowDialog.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.store_buy_dialog_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The guide stays on the buy screen and no purchase is stored.
        assertEquals(0, shownChild());
        assertFalse(bought());
    }

    @Test
    public void buyWithPaidStoreStoresPurchaseAndShowsTracks() {
        PaidStore store = new PaidStore();
        open(store);
        click(R.id.tv_audioguide_buy);
        // Waits for the track screen, then checks that the listed purchase was consumed by its
        // token and the purchase flag was written.
        Host.idleUntil(() -> shownChild() == 1);
        assertEquals("token-1", store.consumed);
        assertTrue(bought());
    }
}
