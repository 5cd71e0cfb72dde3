package com.cyveria.phonelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quatetec.speedplay.AppHost;

import org.cyveria.mirror.aidl.IMirrorAdapterBluetoothServer;
import org.cyveria.mirror.aidl.IMirrorMainAidlInterface;
import org.cyveria.mirror.core.MirrorService;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The Bluetooth that another app owns reports to the core: the head unit's address goes to the
 * stack as an AT command, and a paired iPhone's UUID turns the core to wireless CarPlay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingStacks.Carplay.class, instrumentedPackages = "com.cyveria.carplayjni")
public class AdapterBluetoothTest {

    @Test
    public void adapterReportsBecomeAtCommandsAndSelectWirelessCarplay() throws Exception {
        AppHost.startServices();
        MirrorService service = Robolectric.buildService(MirrorService.class).create().get();
        IMirrorMainAidlInterface main = IMirrorMainAidlInterface.Stub.asInterface(service.onBind(new Intent()));
        IMirrorAdapterBluetoothServer bt = IMirrorAdapterBluetoothServer.Stub.asInterface(main.getBinder("bluetooth"));

        bt.reportLocalBluetoothMacAddress(new byte[]{0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F});
        assertTrue(RecordingStacks.CALLS.toString(), RecordingStacks.awaitCall("at DB0A1B2C3D4E5F\r\n"));

        bt.reportPairedBluetoothUuids(Arrays.asList("00000000-deca-fade-deca-deafdecacafe"));
        assertEquals(SpeedPlayManager.PHONE_MODE_CARPLAY_WIRELESS, SpeedPlayManager.getInstance().getPhoneMode());
    }
}
