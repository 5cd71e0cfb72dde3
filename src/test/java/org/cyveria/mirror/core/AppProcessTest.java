/*
 * Exercises the ways the app's code runs apart from a normal activity launch: the application's
 * onCreate in a daemon process, the EasyMirror entry point called by an outside app, a boot
 * broadcast, and an uncaught exception on a worker thread. Each test builds the process or thread
 * state it needs with Robolectric shadows. It then checks one side effect: the global context, the
 * SDK's stored init params, the solution-action flag, or a crash file together with the exception
 * passed on.
 */
package org.cyveria.mirror.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.cyveria.speedplay.ui.BaseApplication;
import com.quatetec.mirror.sdk.EasyInitParams;
import com.quatetec.mirror.sdk.EasyMirrorManager;
import com.quatetec.speedplay.AppHost;

import org.cyveria.mirror.crash.CrashHandler;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.sdk.MirrorInitParams;
import org.cyveria.mirror.sdk.MirrorSDKInitializer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The other ways in: the daemon process, another app's SDK call, boot, and a crash. */
@RunWith(RobolectricTestRunner.class)
public class AppProcessTest {

    @Test
    public void daemonProcessOnlySetsUpTheGlobalTool() {
        Application app = RuntimeEnvironment.getApplication();
        // Replaces the running-process list so the current pid maps to the package name plus
        // ":daemon". onCreate runs again below against that list.
        ActivityManager.RunningAppProcessInfo daemon = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":daemon", android.os.Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(daemon));
        // Robolectric already ran the application's onCreate once before the test, so the bound
        // connections are counted first and compared after the second run.
        int bound = shadowOf(app).getBoundServiceConnections().size();

        BaseApplication daemonApp = (BaseApplication) app;
        daemonApp.onCreate();

        assertSame(app.getApplicationContext(), GlobalTool.getInstance().getContext());
        // no SDK start and no service bind in the daemon process
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void easyMirrorInitializeHandsItsParamsToTheSdkAndTheCallerCheckRefusesAnUnknownCaller() {
        EasyInitParams params = new EasyInitParams();
        params.setCarbitDeviceId("device-42");
        params.setSdkOfflineLicensePath("/data/license");
        // initialize must throw IllegalArgumentException for this app, which lacks the provider's
        // authorisation. The params are read after the throw, so they reach the SDK initializer
        // before the caller check rejects the call.
        try {
            EasyMirrorManager.getInstance().initialize(RuntimeEnvironment.getApplication(), params);
            fail("an app without the provider's authorisation is not a legal SDK caller");
        } catch (IllegalArgumentException expected) {
            // the caller check stays in force
        }
        MirrorInitParams got = MirrorSDKInitializer.getInstance().getMirrorInitParams();
        assertEquals("device-42", got.getCarbitDeviceId());
        assertEquals("/data/license", got.getSdkOfflineLicensePath());
        // Going through EasyMirrorManager also sets the integrated flag on the stored params.
        assertTrue(got.isIntegratedByCarbit());
    }

    @Test
    public void bootCompletedEntersTheSolutionAction() throws Exception {
        AppHost.startServices();
        // the app's first second: the core asks the CarPlay stack for the device id on its work thread
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The flag is cleared first, so the assertion can pass only if the boot broadcast sets it
        // again.
        SpeedPlayManager.getInstance().setSolutionActionEnter(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // The flag may be set on another thread, so the test polls up to 100 times, 50 ms apart,
        // for about five seconds.
        for (int i = 0; i < 100 && !SpeedPlayManager.getInstance().isSolutionActionEnter(); i++) {
            Thread.sleep(50);
        }
        assertTrue(SpeedPlayManager.getInstance().isSolutionActionEnter());
    }

    @Test
    public void uncaughtExceptionIsWrittenDownAndHandedOn() throws Exception {
        final Throwable[] handedOn = {null};
        // Installed before CrashHandler.init, so init finds it as the existing default handler,
        // and the assertions see whatever is passed on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        Context context = RuntimeEnvironment.getApplication();
        CrashHandler.getInstance().init(context);
        // listFiles returns null when the crash folder was never created, hence the null check
        // before the length check.
        File dir = new File(context.getFilesDir(), "crash");

        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        // Waits at most five seconds for the thread to end and for its uncaught exception to go
        // through the handlers.
        thread.join(TimeUnit.SECONDS.toMillis(5));

        assertNotNull(handedOn[0]);
        assertEquals("boom", handedOn[0].getMessage());
        File[] files = dir.listFiles();
        assertNotNull(files);
        assertFalse(files.length == 0);
    }
}
