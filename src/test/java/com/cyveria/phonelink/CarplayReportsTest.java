/*
 * Starts the app through the "Carplay_Siri" launch. It checks the home icon label and file
 * CarplayManager exposes. It then plays native callbacks on CarplayJni by reflection: Bluetooth
 * state, phone name, the wireless connect request and a modes change. The observer registered with
 * MirrorSDKManager collects what reaches the SDK. Log lines under the SpeedPlayManager tag show
 * how the link was classified. Finally the activity must finish once the modes change arrives.
 */
package com.cyveria.phonelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyveria.carplayjni.CarplayJni;
import com.cyveria.carplayjni.CarplayManager;
import com.quatetec.speedplay.AppHost;
import com.quatetec.speedplay.ui.MainActivity;

import org.cyveria.mirror.sdk.MirrorObserver;
import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The CarPlay stack's home icon, and its Bluetooth and speech reports played as its native library calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingStacks.Carplay.class, instrumentedPackages = "com.cyveria.carplayjni")
public class CarplayReportsTest {

    @Test
    public void phoneBluetoothReachesTheSdkAndItsLinkChoosesCarplayAndSpeechEndClosesASiriLaunch() throws Exception {
        // Holds both Integer states and String names, so contains(1) matches the autoboxed state
        // and contains with the name matches the string.
        final List<Object> seen = new ArrayList<>();
        MirrorSDKManager.getInstance().setMirrorTool(new MirrorObserver() {
            @Override
            public void onBluetoothConnectStatus(int state) {
                seen.add(state);
            }

            @Override
            public void onCarPlayPhoneBluetoothName(String name) {
                seen.add(name);
            }
        });
        // The SCREEN_WIDTH setting reaching the stack marks the start as far enough along for the
        // icon and callbacks.
        MainActivity activity = AppHost.start("Carplay_Siri").get();
        assertTrue(RecordingStacks.awaitCall("set SCREEN_WIDTH"));
        // the home icon that the stack shows the phone: its label and picture from the app's resources
        assertEquals("Car", CarplayManager.getInstance().getIconLabel());
        // A missing file also gives length 0, so this covers both a missing and an empty icon.
        assertTrue(new File(CarplayManager.getInstance().getIconPath()).length() > 0);

        call("on_bluetooth_connect_state", new Class<?>[]{int.class}, 1);
        call("on_phone_bluetooth_name", new Class<?>[]{String.class}, "Kim's iPhone");
        // The wireless connect callback gets a six-byte address, an empty string and a zero byte.
        call("connect_carplay_wl", new Class<?>[]{byte[].class, String.class, byte.class},
                new byte[]{0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F}, "", (byte) 0);
        // Runs up to 100 ms of main-looper work so observer callbacks posted by the manager are
        // delivered.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(seen.toString(), seen.contains(1) && seen.contains("Kim's iPhone"));
        // the link goes to the session choice as CarPlay's, not as an Android Auto hint
        assertTrue(logged("CarplayManager MSG_ACTION_BT_MAC_CHANGE,condition,bt connected: true"));
        assertFalse(logged("the mode is auto: carplay_wireless"));

        // Checked first so the later assertion shows that the modes change caused the finish.
        assertFalse(activity.isFinishing());
        // These six values are what the test expects to signal the end of speech, as the assertion
        // that follows states.
        call("carplayModesChangeCB", new Class<?>[]{int.class, int.class, int.class, int.class, int.class, int.class}, 1, 0, 0, 0, -1, 0);
        ShadowLooper.idleMainLooper();
        assertTrue("speech ended: the Siri launch closes", activity.isFinishing());
    }

    /**
     * getDeclaredMethod matches parameter types exactly, so callers pass int.class and byte.class,
     * not wrapper classes. setAccessible lets private native callbacks be invoked. The CarplayJni
     * instance is read again on each call.
     */
    private static void call(String name, Class<?>[] types, Object... args) throws Exception {
        Field field = CarplayManager.class.getDeclaredField("mCarplayJni");
        field.setAccessible(true);
        Method method = CarplayJni.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(field.get(CarplayManager.getInstance()), args);
    }

    /**
     * Substring match over every line logged with the SpeedPlayManager tag, so extra text around
     * the message does not matter.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeedPlayManager")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
