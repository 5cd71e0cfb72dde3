/*
 * Starts the services and checks traffic both ways between the core and the SDK. Connect states
 * set in SpeedPlayManager reach the observers registered with MirrorSDKManager and
 * EasyMirrorManager. A report sent through the service's "bluetooth" binder lands in
 * BTProxyManager. The test also checks that the application broadcast a service-ready status.
 */
package org.cyveria.mirror.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quatetec.mirror.sdk.EasyMirrorManager;
import com.quatetec.mirror.sdk.EasyMirrorTool;
import com.quatetec.speedplay.AppHost;

import org.cyveria.mirror.aidl.IMirrorAdapterBluetoothServer;
import org.cyveria.mirror.aidl.IMirrorMainAidlInterface;
import org.cyveria.mirror.carplay.BTProxyManager;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.sdk.MirrorObserver;
import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The core service and the SDK around it, started as the app starts. */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    @Test
    public void coreAndSdkTalkBothWays() throws Exception {
        final List<Integer> states = new ArrayList<>();
        MirrorSDKManager.getInstance().setMirrorTool(new MirrorObserver() {
            @Override
            public void onMirrorConnectStatusChange(int state) {
                states.add(state);
            }
        });
        final List<Object> easyEvents = new ArrayList<>();
        // EasyMirrorTool is built as a dynamic proxy, so only onMirrorConnectStatusChange needs
        // handling. equals and hashCode answer by identity so that lookups such as
        // removeMirrorTool match this same proxy. Other methods return false if they return
        // boolean, otherwise null.
        EasyMirrorTool easyTool = (EasyMirrorTool) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{EasyMirrorTool.class}, (proxy, method, args) -> {
                    if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    }
                    if (method.getName().equals("hashCode")) {
                        return System.identityHashCode(proxy);
                    }
                    if (method.getName().equals("onMirrorConnectStatusChange")) {
                        easyEvents.add(args[0]);
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        EasyMirrorManager.getInstance().setMirrorTool(easyTool);
        AppHost.startServices();

        // the application heard the core connect and told the vehicle the service is ready
        boolean ready = false;
        // Scans every broadcast the application sent for a status extra equal to SERVICE_READY.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            ready |= "SERVICE_READY".equals(sent.getStringExtra("status"));
        }
        assertTrue(ready);

        // core -> SDK: a connect state raised in the core reaches the SDK's observers
        SpeedPlayManager.getInstance().setConnectState(1001);
        // Both observers have heard the change with no looper idling between the set and the
        // checks.
        assertEquals(List.of(1001), states);
        assertEquals(List.of(1001), easyEvents);
        EasyMirrorManager.getInstance().removeMirrorTool(easyTool);
        // After removal, the easy tool hears nothing more, so its list still holds only 1001.
        SpeedPlayManager.getInstance().setConnectState(1000);
        assertEquals(List.of(1001), easyEvents);

        // SDK -> core: the adapter app's report over the "bluetooth" binder reaches the core
        MirrorService service = Robolectric.buildService(MirrorService.class).create().get();
        IMirrorMainAidlInterface main = IMirrorMainAidlInterface.Stub.asInterface(service.onBind(new Intent()));
        IMirrorAdapterBluetoothServer bt = IMirrorAdapterBluetoothServer.Stub.asInterface(main.getBinder("bluetooth"));
        byte[] mac = {1, 2, 3, 4, 5, 6};
        bt.reportPhoneBluetoothMacAddress(mac, 1);
        // Idles the main looper so a report posted there finishes before BTProxyManager is read.
        ShadowLooper.idleMainLooper();
        assertArrayEquals(mac, BTProxyManager.getInstance().getBtMacAddress());
        assertEquals(1, BTProxyManager.getInstance().getBt_iap());
        // The same binder reads the connect state back, and it must match the core's current
        // state.
        assertEquals(SpeedPlayManager.getInstance().getConnectState(), bt.getSpeedPlayConnectState());
    }
}
