/*
 * Checks that server mode in WifiP2pMobileDeviceManager opens a socket on SERVER_PORT and that a
 * joined phone ends up counted by CarShadowLauncher as connected. Wi-Fi Direct support is reported
 * in two ways, through the P2pCapableWifiManager shadow and the package manager feature flag.
 * CarShadowLauncher gets its context and init params first. The manager is then initialized and
 * created in MODE_SERVER, and the test polls the loopback port and the launcher.
 */
package com.cyveria.android.projection;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

import com.cyveria.android.projection.sdk.CarShadowLauncher;
import com.cyveria.android.projection.sdk.ShadowInitParams;
import com.cyveria.android.projection.wifip2p.WifiP2pMobileDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/** On a head unit with Wi-Fi Direct, server mode makes a group whose server takes a phone in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiDirectTest.P2pCapableWifiManager.class)
public class WifiDirectTest {

    /** The head unit's Wi-Fi hardware supports Wi-Fi Direct. */
    @Implements(WifiManager.class)
    public static class P2pCapableWifiManager extends ShadowWifiManager {
        /**
         * Extends ShadowWifiManager so every other WifiManager call keeps Robolectric's default
         * behaviour.
         */
        @Implementation
        protected boolean isP2pSupported() {
            return true;
        }
    }

    @Test
    public void serverModeListensOnTheGroupOwnersPort() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI_DIRECT, true);
        ShadowInitParams car = new ShadowInitParams();
        // The params with type 0 go to the launcher before the Wi-Fi Direct manager is
        // initialized.
        car.setType(0);
        CarShadowLauncher.getInstance().setContext(app, car);
        WifiP2pMobileDeviceManager.getInstance().initialize(app);
        WifiP2pMobileDeviceManager.getInstance().onCreate(WifiP2pMobileDeviceManager.MODE_SERVER);
        // Runs work that onCreate posted to the main looper before the first connect attempt.
        ShadowLooper.idleMainLooper();

        boolean listening = false;
        // Up to 50 attempts, each with a one-second connect timeout. try-with-resources closes the
        // probe socket as soon as it connects.
        for (int i = 0; i < 50 && !listening; i++) {
            try (Socket client = new Socket()) {
                client.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), WifiP2pMobileDeviceManager.SERVER_PORT), 1000);
                listening = true;
            } catch (IOException notYet) {
                // A refused or timed-out connect waits 40 ms and runs pending main-looper work
                // before the next attempt.
                Thread.sleep(40);
                ShadowLooper.idleMainLooper();
            }
        }
        assertTrue(listening);
        // the phone that joined is taken on by the projection
        for (int i = 0; i < 50 && !CarShadowLauncher.getInstance().isConnected(); i++) {
            // This wait only sleeps and does not idle the main looper, unlike the port probe
            // above.
            Thread.sleep(40);
        }
        assertTrue(CarShadowLauncher.getInstance().isConnected());
    }
}
