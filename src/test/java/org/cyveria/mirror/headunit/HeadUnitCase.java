package org.cyveria.mirror.headunit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cyveria.android.auto.AndroidAutoManager;
import com.quatetec.speedplay.AppHost;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The head-unit core as the started app runs it; Android Auto's device stack records requests.
 * Each case has a class of its own: the core is a set of singletons, so each starts in a new JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingAutoJni.class, instrumentedPackages = "com.cyveria.android.auto")
public abstract class HeadUnitCase {

    protected Context app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RecordingAutoJni.CALLS.clear();
        AppHost.startServices();
        for (int i = 0; i < 100 && !SpeedPlayManager.getInstance().isSpeedPlayInitCompleted(); i++) {
            Thread.sleep(50);
        }
        assertTrue(SpeedPlayManager.getInstance().isSpeedPlayInitCompleted());
    }

    protected static void idle(Looper looper) {
        shadowOf(looper).idle();
        ShadowLooper.idleMainLooper();
    }

    protected static void connectAndroidAuto() {
        SpeedPlayManager.getInstance().setPhoneMode(SpeedPlayManager.PHONE_MODE_AUTO_WIRED);
        AndroidAutoManager.getInstance().setAndroidAutoConnected(true);
        SpeedPlayManager.getInstance().setConnectState(1002);
    }

    protected static void awaitCalls(int count) throws InterruptedException {
        for (int i = 0; i < 40 && RecordingAutoJni.CALLS.size() < count; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
