/*
 * Checks that an iPhone attached over USB is marked attached yet starts no CarPlay session while
 * wired CarPlay is not activated, and that a mass-storage stick attached and detached afterwards
 * leaves the phone attached. Each step idles the main looper, and also the SpeedPlay work looper,
 * so queued handling finishes before the checks.
 */
package org.cyveria.mirror.headunit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.cyveria.carplayjni.CarplayManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class UsbAttachTest extends HeadUnitCase {

    @Test
    public void iphoneAttachedWithoutActivationStartsNoSession() throws Exception {
        // Builds an Apple vendor device with no configurations; the serial reader returns the same
        // serial for any package.
        UsbDevice iphone = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x05AC, 0x12A8, 0, 0, 0,
                "Apple Inc.", "iPhone", "1.0", new UsbConfiguration[0], "serial", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "serial";
                    }
                });
        // Lists the device in the shadow UsbManager with permission granted, so lookups made by
        // the core find it.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(iphone, true);
        // the app's first second: the core asks the CarPlay stack for the device id on its work thread
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, iphone));
        ShadowLooper.idleMainLooper();
        // Attach handling finishes off the test thread, so poll up to 100 times, 50 ms apart,
        // before asserting.
        for (int i = 0; i < 100 && !UsbMuxdConnect.getInstance().isUsbAttach(); i++) {
            Thread.sleep(50);
        }
        assertTrue(UsbMuxdConnect.getInstance().isUsbAttach());
        // Runs whatever attach queued on the work thread, then on the main looper, before checking
        // the session state.
        idle(SpeedPlayManager.getInstance().getWorkHandler().getLooper());

        assertFalse(ProductManager.getInstance().isWiredCarplayActivated());
        assertFalse(CarplayManager.getInstance().isCarplayConnected());
        // State is 1000 here, not the 1002 that connectAndroidAuto sets.
        assertEquals(1000, SpeedPlayManager.getInstance().getConnectState());
        assertFalse(SpeedPlayManager.PHONE_MODE_CARPLAY_WIRED.equals(SpeedPlayManager.getInstance().getPhoneMode()));

        // a memory stick plugged in and pulled out again leaves the phone attached
        UsbConfiguration storage = new UsbConfiguration(1, "storage", 0, 0);
        // Interface class 0x08, subclass 0x06, protocol 0x50 is the USB mass-storage, SCSI,
        // bulk-only combination.
        storage.setInterfaces(new UsbInterface[]{new UsbInterface(0, 0, "storage", 0x08, 0x06, 0x50)});
        UsbDevice stick = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x0781, 0x5567, 0, 0, 0,
                "Vendor", "Memory stick", "1.0", new UsbConfiguration[]{storage}, "stick", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "stick";
                    }
                });
        // Attach and detach are both queued before one idle, so their receivers run back to back
        // in that order.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, stick));
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, stick));
        ShadowLooper.idleMainLooper();
        idle(SpeedPlayManager.getInstance().getWorkHandler().getLooper());
        // Detaching a different device must not clear the phone's attached flag.
        assertTrue(UsbMuxdConnect.getInstance().isUsbAttach());
    }
}
