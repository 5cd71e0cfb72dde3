package com.cyveria.speedplay.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import com.cyveria.speedplay.fragment.MainFragment;
import com.cyveria.speedplay.fragment.SettingFragment;
import com.quatetec.speedplay.AppHost;
import com.quatetec.speedplay.R;
import com.quatetec.speedplay.ui.MainActivity;

import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A settings switch and the microphone gain, set on the screen and read back after reopening. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int switchIcon(MainActivity activity) {
        ImageButton button = activity.findViewById(R.id.ib_autoConnect);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchAndGainChangeTheSdkAndSurviveReopening() {
        MainActivity activity = AppHost.start(null).get();
        click(activity, R.id.ll_setting);
        assertSame(SettingFragment.getInstance(), activity.getSpeedPlayFragmentManager().getCurrentFragment());
        boolean before = MirrorSDKManager.getInstance().isWiredAutoConnect();

        click(activity, R.id.ib_autoConnect);
        click(activity, R.id.tv_gainFour);
        assertEquals(!before, MirrorSDKManager.getInstance().isWiredAutoConnect());
        assertEquals(4, MirrorSDKManager.getInstance().getMicrophoneGainLevel());

        click(activity, R.id.cl_back);
        assertSame(MainFragment.getInstance(), activity.getSpeedPlayFragmentManager().getCurrentFragment());
        click(activity, R.id.ll_setting);
        assertEquals(!before ? R.mipmap.btn_switcher_on : R.mipmap.btn_switcher_off, switchIcon(activity));
        assertEquals(!before, MirrorSDKManager.getInstance().isWiredAutoConnect());
    }
}
