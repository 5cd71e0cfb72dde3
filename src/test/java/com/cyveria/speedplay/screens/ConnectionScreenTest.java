/*
 * Checks that MainActivity's current page follows the connection state reported through
 * SpeedPlayManager, the mirror tools and the hotspot broadcasts, and that failures raise the
 * warning dialog with the right text. Each test starts the services and a resumed activity through
 * AppHost. It changes a state, then idles the main looper so queued UI work runs before the
 * assertions. Dialogs are taken from ShadowDialog.getLatestDialog, and their message is read from
 * tv_warnContent.
 */
package com.cyveria.speedplay.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.cyveria.carplayjni.CarplayManager;
import com.cyveria.speedplay.fragment.MainFragment;
import com.cyveria.speedplay.fragment.TouchFragment;
import com.quatetec.speedplay.AppHost;
import com.quatetec.speedplay.R;
import com.quatetec.speedplay.ui.MainActivity;

import org.cyveria.mirror.headunit.ICoreMirrorTool;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.support.wifi.MirrorWifiManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The screen follows the phone's connection, from a launch for a phone to the touch page and back. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionScreenTest {

    @Test
    public void launchConnectDisconnectAndAFailedHotspotLink() {
        // The usb_carplay launch mode is passed as the launchMode extra, and home's loading bar
        // must be visible right after start.
        MainActivity activity = AppHost.start("usb_carplay").get();
        View loading = MainFragment.getInstance().getView().findViewById(R.id.loadingProgressBar);
        assertEquals("launched for a phone, home shows it connecting", View.VISIBLE, loading.getVisibility());

        // The phone mode is set before the state changes. The test then expects state 1002 to make
        // the touch page current and 1000 to bring home back.
        SpeedPlayManager.getInstance().setPhoneMode(SpeedPlayManager.PHONE_MODE_CARPLAY_WIRED);
        SpeedPlayManager.getInstance().setConnectState(1002);
        // Idling runs the work the state change queued on the main thread, so the page switch is
        // done before getCurrentFragment is read.
        ShadowLooper.idleMainLooper();
        assertSame(TouchFragment.getInstance(), activity.getSpeedPlayFragmentManager().getCurrentFragment());

        SpeedPlayManager.getInstance().setConnectState(1000);
        ShadowLooper.idleMainLooper();
        assertSame(MainFragment.getInstance(), activity.getSpeedPlayFragmentManager().getCurrentFragment());

        // a wireless link that failed on a hotspot without password asks the user to set one
        CarplayManager.getInstance().notifyNoPasswordConnectFailed();
        ShadowLooper.idleMainLooper();
        // getLatestDialog is null when no dialog was created, and the combined check turns that
        // into a plain assertion failure rather than a NullPointerException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(activity.getString(R.string.connect_failed_no_wifiap_password),
                ((TextView) dialog.findViewById(R.id.tv_warnContent)).getText().toString());
    }

    @Test
    public void disconnectReportedTwiceShowsHomeOnce() {
        MainActivity activity = AppHost.start(null).get();
        SpeedPlayManager.getInstance().setConnectState(1002);
        ShadowLooper.idleMainLooper();
        assertSame(TouchFragment.getInstance(), activity.getSpeedPlayFragmentManager().getCurrentFragment());

        // the phone mirror's link reports its end once from the I/O error and once as its reader ends
        for (int i = 0; i < 2; i++) {
            for (ICoreMirrorTool tool : SpeedPlayManager.getInstance().getCoreMirrorToolList()) {
                tool.onMirrorConnectStatusChange(1000);
            }
        }
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isDestroyed());
        assertSame(MainFragment.getInstance(), activity.getSpeedPlayFragmentManager().getCurrentFragment());
        assertTrue(MainFragment.getInstance().isVisible());
        // Counting MainFragment instances among the activity's fragments catches a second copy
        // added by the repeated report.
        assertEquals(1, activity.getFragmentManager().getFragments().stream().filter(f -> f instanceof MainFragment).count());
    }

    @Test
    public void threeFailedHotspotStartsAskForTheManualHotspot() {
        MainActivity activity = AppHost.start(null).get();
        for (int i = 0; i < 3; i++) {
            // Each round first requests the hotspot through MirrorWifiManager, so every failure
            // broadcast answers a start the app itself asked for.
            MirrorWifiManager.getInstance().setWifiApEnabled(activity, true);
            activity.sendBroadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_WIFI_AP_STATE, WifiManager.WIFI_AP_STATE_FAILED));
            ShadowLooper.idleMainLooper();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(activity.getString(R.string.text_manual_open_wifiap),
                ((TextView) dialog.findViewById(R.id.tv_warnContent)).getText().toString());

        activity.sendBroadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_AP_STATE, WifiManager.WIFI_AP_STATE_ENABLED));
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
