package com.quatetec.speedplay;

import android.util.Log;

import com.quatetec.speedplay.ui.MainActivity;

import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * The program's start in its host: the application (main process), the services it binds, then
 * MainActivity, with the launch mode of -DlaunchMode if given; runs ten seconds of the app's time
 * and stops. Run it with the README's start command; the app's log goes to the terminal.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        MainActivity activity = AppHost.start(System.getProperty("launchMode")).get();
        for (int second = 0; second < 10; second++) {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
            AppHost.runStartedServices();
        }
        Log.i("Start", "screen: " + activity.getSpeedPlayFragmentManager().getCurrentFragment()
                + ", connect state: " + MirrorSDKManager.getInstance().getConnectState()
                + ", activated: " + MirrorSDKManager.getInstance().isProductActivated());
    }
}
