package com.jalberia.gpstether;

import static com.jalberia.gpstether.WifiReceivingTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.provider.Settings;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MockLocationDialogTest {
    private static Activity ask(Activity a) {
        mock(false);
        a.findViewById(R.id.imgApReceiver).performClick();
        assertEquals(a.getString(R.string.mockLocationInitialDialogTitle), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        flag("BtClientEnabled", true);
        ReceiverFragment.setBtIconState(true);
        idle();
        shadowOf(a).clearStartedServices();
        return a;
    }

    private static String grant() throws Exception {
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() instanceof ProgressDialog; i++) {
            Thread.sleep(100);
            idle();
        }
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private static void assertOff() {
        assertFalse(flag("ApClientEnabled") || flag("BtClientEnabled"));
        assertEquals("00", "" + ReceiverFragment.apImageView.getTag() + ReceiverFragment.btImageView.getTag());
    }

    // The developer-settings button opens developer settings and closes the app.
    @Test
    public void developerSettings() {
        Activity a = ask(open());
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(a.isFinishing());
    }

    // With no working root shell the grant fails after its polls: both flags and icons go off and the failure shows.
    @Test
    public void grantFails() throws Exception {
        Activity a = ask(open());
        assertEquals(a.getString(R.string.mockLocationChangeFailed), grant());
        assertOff();
    }

    // Cancelling clears both flags and icons; where the permission is allowed, the grant starts the client service.
    @Test
    public void cancelAndGrantAllowed() throws Exception {
        Activity a = ask(open());
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertOff();
        ask(a);
        mock(true);
        assertEquals(a.getString(R.string.mockLocationChangeSucceeded), grant());
        started(a);
    }

    // The receiving widget's refresh, and the start it asks for, leave the choice on while the dialog is up; the grant starts receiving.
    @Test
    public void widgetRefreshKeepsChoice() throws Exception {
        Activity a = open();
        mock(false);
        a.findViewById(R.id.imgApReceiver).performClick();
        idle();
        for (Intent i; (i = shadowOf(a).getNextStartedService()) != null; )
            Robolectric.buildService(GPSTetherClientService.class, i).create().startCommand(0, 1);
        mock(true);
        assertEquals(a.getString(R.string.mockLocationChangeSucceeded), grant());
        assertTrue(flag("ApClientEnabled"));
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        wifi(0x0101A8C0);
        Robolectric.buildService(GPSTetherClientService.class, started(a)).create().startCommand(0, 1);
        assertEquals(1, tasks.size());
    }
}
