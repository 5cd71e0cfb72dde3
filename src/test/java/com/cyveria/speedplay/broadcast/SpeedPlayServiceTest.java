package com.cyveria.speedplay.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quatetec.speedplay.AppHost;
import com.quatetec.speedplay.ui.NotificationService;

import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The app's service tells the vehicle the SDK's events; a call in the background is notified. */
@RunWith(RobolectricTestRunner.class)
public class SpeedPlayServiceTest {

    @Test
    public void connectedEventIsSentToTheVehicleAndACallIsNotified() {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.startServices();
        int from = shadowOf(app).getBroadcastIntents().size();
        SpeedPlayManager.getInstance().setPhoneMode(SpeedPlayManager.PHONE_MODE_CARPLAY_WIRED);
        SpeedPlayManager.getInstance().setConnectState(1002);
        ShadowLooper.idleMainLooper();
        Intent connected = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents().subList(from, shadowOf(app).getBroadcastIntents().size())) {
            if ("CONNECTED".equals(sent.getStringExtra("status"))) {
                connected = sent;
            }
        }
        assertNotNull(connected);
        assertEquals(SpeedPlayManager.PHONE_MODE_CARPLAY_WIRED, connected.getStringExtra("phoneMode"));

        // a call starts while the app is in the background: the host runs the started service
        shadowOf(app).clearStartedServices();
        BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(BroadcastSenderManager.TYPE_PHONE_CALL_ON);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started).create();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(BroadcastSenderManager.TYPE_PHONE_CALL_OFF);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(NotificationService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        assertTrue(shadowOf(service.get()).isForegroundStopped() || shadowOf(service.get()).getLastForegroundNotification() == null);
    }
}
