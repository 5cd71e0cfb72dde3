package org.cyveria.mirror.headunit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyveria.android.auto.AndroidAutoManager;

import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.junit.Test;

/** A wired Android Auto session, started as the licence check would let it, links its stack. */
public class AutoSessionTest extends HeadUnitCase {

    @Test
    public void wiredSessionStartLinksTheStack() throws Exception {
        MirrorSDKManager.getInstance().setWiredAutoConnect(true);
        AndroidAutoManager.getInstance().startupAndroidAutoSession();
        awaitCalls(1);
        assertTrue(RecordingAutoJni.CALLS.toString(), RecordingAutoJni.CALLS.contains("link 0"));
        assertEquals(SpeedPlayManager.PHONE_MODE_AUTO_WIRED, SpeedPlayManager.getInstance().getPhoneMode());
        assertEquals(1001, SpeedPlayManager.getInstance().getConnectState());
    }
}
