package com.cyveria.phonelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quatetec.speedplay.AppHost;

import org.cyveria.mirror.aidl.IMirrorAdapterBluetoothServer;
import org.cyveria.mirror.aidl.IMirrorMainAidlInterface;
import org.cyveria.mirror.core.MirrorService;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.sdk.MirrorObserver;
import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The Bluetooth that another app owns reports to the core: the head unit's address goes to the
 * stack as an AT command, a paired iPhone's UUID turns the core to wireless CarPlay, and the
 * phone's link reaches the SDK and the session choice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingStacks.Carplay.class, instrumentedPackages = "com.cyveria.carplayjni")
public class AdapterBluetoothTest {

    @Test
    public void adapterReportsBecomeAtCommandsAndSelectWirelessCarplay() throws Exception {
        final List<Integer> states = new ArrayList<>();
        MirrorSDKManager.getInstance().setMirrorTool(new MirrorObserver() {
            @Override
            public void onBluetoothConnectStatus(int state) {
                states.add(state);
            }
        });
        AppHost.startServices();
        MirrorService service = Robolectric.buildService(MirrorService.class).create().get();
        IMirrorMainAidlInterface main = IMirrorMainAidlInterface.Stub.asInterface(service.onBind(new Intent()));
        IMirrorAdapterBluetoothServer bt = IMirrorAdapterBluetoothServer.Stub.asInterface(main.getBinder("bluetooth"));

        bt.reportLocalBluetoothMacAddress(new byte[]{0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F});
        assertTrue(RecordingStacks.CALLS.toString(), RecordingStacks.awaitCall("at DB0A1B2C3D4E5F\r\n"));

        bt.reportPairedBluetoothUuids(Arrays.asList("00000000-deca-fade-deca-deafdecacafe"));
        assertEquals(SpeedPlayManager.PHONE_MODE_CARPLAY_WIRELESS, SpeedPlayManager.getInstance().getPhoneMode());

        // the phone links: its state reaches the SDK, and its rfcomm link goes to the session choice as CarPlay's
        bt.reportBluetoothConnectState(1);
        bt.reportPhoneBluetoothMacAddress(new byte[]{0x10, 0x20, 0x30, 0x40, 0x50, 0x60}, 0);
        bt.reportRfcommConnectState(1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(1), states);
        boolean chosen = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeedPlayManager")) {
            chosen |= item.msg.equals("CarplayManager MSG_ACTION_BT_MAC_CHANGE,condition,bt connected: true");
        }
        assertTrue(chosen);
    }
}
