/*
 * Checks two routes through BroadcastSenderManager. Setting the wired phone mode and connect state
 * 1002 on SpeedPlayManager leads to a broadcast with status CONNECTED and the phone mode. A
 * call-on status starts NotificationService with a foreground "calling" notification, and call-off
 * stops it and leaves no notifications. The shadow application's list of sent broadcasts is read
 * only from the index taken before the change.
 */
package com.cyveria.speedplay.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quatetec.speedplay.AppHost;
import com.quatetec.speedplay.ui.NotificationService;

import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app's service tells the vehicle the SDK's events; a call in the background is notified. */
@RunWith(RobolectricTestRunner.class)
public class SpeedPlayServiceTest {

    @Test
    public void connectedEventIsSentToTheVehicleAndACallIsNotified() {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.startServices();
        // Takes the count first, so only broadcasts sent after the state change are scanned.
        int from = shadowOf(app).getBroadcastIntents().size();
        // The phone mode is set before the connect state, so the CONNECTED broadcast carries it.
        SpeedPlayManager.getInstance().setPhoneMode(SpeedPlayManager.PHONE_MODE_CARPLAY_WIRED);
        SpeedPlayManager.getInstance().setConnectState(1002);
        ShadowLooper.idleMainLooper();
        Intent connected = null;
        // If several broadcasts match, the last one is kept.
        for (Intent sent : shadowOf(app).getBroadcastIntents().subList(from, shadowOf(app).getBroadcastIntents().size())) {
            if ("CONNECTED".equals(sent.getStringExtra("status"))) {
                connected = sent;
            }
        }
        assertNotNull(connected);
        // The extra is read as a string and compared with PHONE_MODE_CARPLAY_WIRED.
        assertEquals(SpeedPlayManager.PHONE_MODE_CARPLAY_WIRED, connected.getStringExtra("phoneMode"));

        // a call starts while the app is in the background: its notification is up until it ends
        BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(BroadcastSenderManager.TYPE_PHONE_CALL_ON);
        // Started services are run here, after the send, before the running service is looked up.
        AppHost.runStartedServices();
        NotificationService service = AppHost.running(NotificationService.class);
        assertNotNull(service);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The notification title must match the app's calling string resource.
        assertEquals(app.getString(com.quatetec.speedplay.R.string.calling),
                shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

        BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(BroadcastSenderManager.TYPE_PHONE_CALL_OFF);
        AppHost.runStartedServices();
        // After call-off, no NotificationService is running and the notification manager holds
        // nothing.
        assertNull(AppHost.running(NotificationService.class));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
