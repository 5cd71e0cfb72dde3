/*
 * Starts a wired Android Auto session and checks that the native stack was told to link, with
 * phone mode and connect state set to match. On the reverse product, a GPS fix is then fed in and
 * must reach the stack as scaled integers. Calls to the stack are read from RecordingAutoJni.
 */
package org.cyveria.mirror.headunit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.cyveria.android.auto.AndroidAutoManager;

import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

/** A wired Android Auto session, started as the licence check would let it, links its stack. */
public class AutoSessionTest extends HeadUnitCase {

    @Test
    public void wiredSessionStartLinksTheStack() throws Exception {
        // The wired flag is set before the session starts, and the assertions below expect wired
        // mode and a "link 0" call.
        MirrorSDKManager.getInstance().setWiredAutoConnect(true);
        AndroidAutoManager.getInstance().startupAndroidAutoSession();
        awaitCalls(1);
        assertTrue(RecordingAutoJni.CALLS.toString(), RecordingAutoJni.CALLS.contains("link 0"));
        assertEquals(SpeedPlayManager.PHONE_MODE_AUTO_WIRED, SpeedPlayManager.getInstance().getPhoneMode());
        assertEquals(1001, SpeedPlayManager.getInstance().getConnectState());

        // once connected, a GPS fix on the reverse product goes to the phone in degrees times 10^7
        ShadowSystemProperties.override("sys.quatetec.reverse.custom", "sd_msm808");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SpeedPlayManager.getInstance().initLocationManager();
        connectAndroidAuto();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // Worked numbers: 31.25 × 10^7 = 312500000 and 121.5 × 10^7 = 1215000000, with latitude
        // first.
        assertTrue(RecordingAutoJni.CALLS.toString(), RecordingAutoJni.CALLS.contains("location 312500000 1215000000"));
    }
}
