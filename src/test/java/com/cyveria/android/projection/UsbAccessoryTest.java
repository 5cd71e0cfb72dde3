/*
 * Checks that attaching a USB device leads the app to ask MirrorLinkJni for an accessory-mode
 * switch with that device's vendor and product IDs. Under Robolectric, RecordingSwitch replaces
 * switchMirrorLinkAoa and records each request in the shared SWITCHES list. The test starts the
 * services and initializes MirrorLinkManager before it broadcasts the attach intent. It then polls
 * that list.
 */
package com.cyveria.android.projection;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.cyveria.android.mirrorlink.MirrorLinkJni;
import com.cyveria.android.mirrorlink.MirrorLinkManager;
import com.quatetec.speedplay.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An Android phone plugged in over USB is asked to switch to accessory mode. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbAccessoryTest.RecordingSwitch.class, instrumentedPackages = "com.cyveria.android.mirrorlink")
public class UsbAccessoryTest {

    /**
     * Static, because the shadow holds no reference to the test instance. A concurrent list lets
     * the polling loop read entries while a record may be added elsewhere. Nothing here clears it.
     */
    static final List<String> SWITCHES = new CopyOnWriteArrayList<>();

    /** Stands where the accessory-switch stack is and writes down its requests. */
    @Implements(value = MirrorLinkJni.class, isInAndroidSdk = false)
    public static class RecordingSwitch {
        @Implementation
        protected int switchMirrorLinkAoa(int vid, int pid) {
            // Integer.toHexString gives lowercase hex without padding, so vid 0x18D1 and pid
            // 0x4EE7 become "18d1:4ee7", the exact form the assertion looks for.
            SWITCHES.add(Integer.toHexString(vid) + ":" + Integer.toHexString(pid));
            // Returns 0 as the switch result. No native code runs.
            return 0;
        }
    }

    @Test
    public void phoneNotInAccessoryModeIsSwitched() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppHost.startServices();
        MirrorLinkManager.getInstance().initialize(app);
        UsbDevice phone = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x18D1, 0x4EE7, 0, 0, 0,
                "Google", "Pixel", "1.0", new UsbConfiguration[0], "serial", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "serial";
                    }
                });
        // The true flag grants permission for the device along with registering it, so code that
        // lists devices or checks permission sees the phone.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(phone, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, phone));
        // Tries at most 50 times, about two seconds, and idles the main looper each round so
        // posted work runs. It stops as soon as any switch is recorded.
        for (int i = 0; i < 50 && SWITCHES.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(40);
        }
        // The list is the failure message, so a mismatch shows what was actually requested.
        assertTrue(SWITCHES.toString(), SWITCHES.contains("18d1:4ee7"));
    }
}
