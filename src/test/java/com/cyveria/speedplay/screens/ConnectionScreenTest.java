package com.cyveria.speedplay.screens;

import static org.junit.Assert.assertSame;

import com.cyveria.speedplay.fragment.MainFragment;
import com.cyveria.speedplay.fragment.TouchFragment;
import com.quatetec.speedplay.AppHost;
import com.quatetec.speedplay.ui.MainActivity;

import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The screen follows the phone's connection: the touch page while connected, home after. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionScreenTest {

    @Test
    public void connectedShowsTheTouchPageAndDisconnectedHome() {
        MainActivity activity = AppHost.start(null).get();
        SpeedPlayManager.getInstance().setPhoneMode(SpeedPlayManager.PHONE_MODE_CARPLAY_WIRED);
        SpeedPlayManager.getInstance().setConnectState(1002);
        ShadowLooper.idleMainLooper();
        assertSame(TouchFragment.getInstance(), activity.getSpeedPlayFragmentManager().getCurrentFragment());

        SpeedPlayManager.getInstance().setConnectState(1000);
        ShadowLooper.idleMainLooper();
        assertSame(MainFragment.getInstance(), activity.getSpeedPlayFragmentManager().getCurrentFragment());
    }
}
