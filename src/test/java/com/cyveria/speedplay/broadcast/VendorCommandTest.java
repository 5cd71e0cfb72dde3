/*
 * Plays the vehicle's side of the broadcast link: command sends a broadcast with a command extra,
 * and awaitSent polls the shadow application's list of sent broadcasts for the app's answer. The
 * services are started through AppHost before the first command. The protocol action prefix is
 * read from the mirror SDK at that point.
 */
package com.cyveria.speedplay.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quatetec.speedplay.AppHost;

import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Commands from the vehicle and the app's answers. */
@RunWith(RobolectricTestRunner.class)
public class VendorCommandTest {

    private Application app;

    /**
     * Polls up to 100 rounds, each running the main looper's pending work and then sleeping 20 ms,
     * so it waits about two seconds before returning null. Only broadcasts at index from or later
     * are checked, and the first whose extra equals value is returned.
     */
    private Intent awaitSent(String extra, String value, int from) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (int n = from; n < sent.size(); n++) {
                if (value.equals(sent.get(n).getStringExtra(extra))) {
                    return sent.get(n);
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Returns the number of broadcasts sent before this one, which is the from index for
     * awaitSent. The request itself lands at that index, so an answer matcher must not also match
     * the request's own extras; REQ_APK_INFO never equals RES_APK_INFO.
     */
    private int command(String action, String command) {
        int from = shadowOf(app).getBroadcastIntents().size();
        app.sendBroadcast(new Intent(action).putExtra("command", command));
        return from;
    }

    @Test
    public void apkInfoDriverSideAndExitCommands() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.startServices();
        String prefix = MirrorSDKManager.getInstance().getProtocolActionPrefixName();

        int from = command(prefix, "REQ_APK_INFO");
        Intent answer = awaitSent("command", "RES_APK_INFO", from);
        assertNotNull(answer);
        assertEquals("sd_2.0.33", answer.getStringExtra("apkver"));

        command("com.quatetec.speedplay.receive", "SET_DRIVER_POS_RIGHT");
        // The driver side changes after the broadcast is handled, so this waits up to 100 rounds
        // of 20 ms for the setting to read 1 before asserting.
        for (int i = 0; i < 100 && SpeedPlayManager.getInstance().getSettings().getDriverPosition() != 1; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(MirrorSDKManager.DriverPosition.POSITION_RIGHT.getMode(),
                SpeedPlayManager.getInstance().getSettings().getDriverPosition());

        // The exit answer is matched on its status extra, not on command.
        from = command(prefix, "ACTION_EXIT");
        assertNotNull(awaitSent("status", "EXIT", from));
    }
}
