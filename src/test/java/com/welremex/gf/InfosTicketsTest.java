/*
 * Tests the info screen opened from the sixth menu entry and the tickets icon. The call button
 * asks for confirmation, then requests the CALL_PHONE permission before placing any call. Once the
 * permission result arrives as granted, an ACTION_CALL intent follows. The mail button starts an
 * ACTION_SENDTO intent to a fixed address. The tickets icon opens a fragment that loads
 * GFData.urlTickets, and its back arrow detaches it.
 */
package com.welremex.gf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.android.vending.billing.PlayStore;
import com.welremex.gf.helpers.GFData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InfosTicketsTest {

    private MainActivity a;

    @Before
    public void setUp() {
        Host.prepare(new PlayStore());
        a = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @Test
    public void infosCallAsksPermissionThenDialsAndMailSendsToVenue() {
        ((ViewGroup) a.findViewById(R.id.ll_main_menu)).getChildAt(5).performClick();
        // Runs one second of looper time so the info fragment is added and has a view.
        Host.idleFor(1000);
        View infos = a.getSupportFragmentManager().findFragmentByTag("FragInfo").getView();
        ShadowActivity shadow = shadowOf(a);

        infos.findViewById(R.id.iv_tel).performClick();
        assertEquals("Call the " + GFData.GFTel, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleFor(200);
        // The shadow records the permission request made after OK is pressed on the dialog.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(FragInfos.FRAG_INFOS_PERMISSIONS_CALL, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        // Robolectric starts an activity with this action for a permission request. No second
        // started activity shows that no call was placed before the grant.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());

        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Delivers the result directly, as the system would after the user allows. The call intent
        // must follow from this callback alone.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:" + GFData.GFTel, dial.getDataString());

        infos.findViewById(R.id.iv_mail).performClick();
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The screen mails the address written in FragInfos, not GFData.GFEmail (events@venue-app.example)
        assertEquals("mailto:events@venue.example", mail.getDataString());
    }

    @Test
    public void ticketsIconOpensTicketSiteAndBackRemovesIt() {
        a.findViewById(R.id.iv_tickets).performClick();
        Host.idleFor(500);
        Fragment tickets = a.getSupportFragmentManager().findFragmentByTag("FragTickets");
        assertTrue(tickets.isVisible());
        WebView wv = tickets.getView().findViewById(R.id.wv_tickets);
        // getLastLoadedUrl records loadUrl calls, which is how the tickets page is opened.
        assertEquals(GFData.urlTickets, shadowOf(wv).getLastLoadedUrl());

        tickets.getView().findViewById(R.id.iv_back).performClick();
        Host.idleUntil(tickets::isDetached);
        // A detached fragment has no view left.
        assertNull(tickets.getView());
    }
}
