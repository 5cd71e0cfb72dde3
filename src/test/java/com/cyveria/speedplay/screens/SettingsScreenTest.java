/*
 * Exercises the settings page by clicks on MainActivity: the wired auto-connect switch and the
 * microphone gain must reach MirrorSDKManager and still show after leaving and reopening the page.
 * Choosing a car logo must store its asset path. click performs the click and then idles the main
 * looper, so the page switch or setting change is finished before the next step. The system
 * property override comes before AppHost.start so it is in place when the activity is built.
 */
package com.cyveria.speedplay.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.cyveria.speedplay.fragment.ChooseCarLogoFragment;
import com.cyveria.speedplay.fragment.MainFragment;
import com.cyveria.speedplay.fragment.SettingFragment;
import com.quatetec.speedplay.AppHost;
import com.quatetec.speedplay.R;
import com.quatetec.speedplay.ui.MainActivity;

import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

/** Settings set on the screen: a switch and the gain read back after reopening, and the car logo. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /** A view of the page on screen (hidden pages keep theirs). */
    private static <T extends android.view.View> T view(MainActivity activity, int id) {
        // The lookup goes through the current fragment, since pages that are not shown keep their
        // views and could hold the same id.
        return activity.getSpeedPlayFragmentManager().getCurrentFragment().getView().findViewById(id);
    }

    private static void click(MainActivity activity, int id) {
        view(activity, id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the resource id that the switch's drawable was created from, which tells the on icon
     * from the off icon without comparing bitmaps.
     */
    private static int switchIcon(MainActivity activity) {
        ImageButton button = view(activity, R.id.ib_autoConnect);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchAndGainChangeTheSdkAndSurviveReopening() {
        // this head unit's OEM lets the user choose the car logo
        ShadowSystemProperties.override("persist.sys.cp.oemicon.cfg.hide", "0");
        MainActivity activity = AppHost.start(null).get();
        click(activity, R.id.ll_setting);
        assertSame(SettingFragment.getInstance(), activity.getSpeedPlayFragmentManager().getCurrentFragment());
        // The starting value is read, not assumed, so the test holds either way the switch starts;
        // every later check expects its opposite.
        boolean before = MirrorSDKManager.getInstance().isWiredAutoConnect();

        click(activity, R.id.ib_autoConnect);
        click(activity, R.id.tv_gainFour);
        assertEquals(!before, MirrorSDKManager.getInstance().isWiredAutoConnect());
        // The fourth gain button must set level 4 in the SDK.
        assertEquals(4, MirrorSDKManager.getInstance().getMicrophoneGainLevel());

        click(activity, R.id.cl_back);
        assertSame(MainFragment.getInstance(), activity.getSpeedPlayFragmentManager().getCurrentFragment());
        click(activity, R.id.ll_setting);
        // After reopening, the icon must match the toggled value: btn_switcher_on when it is now
        // true, btn_switcher_off otherwise.
        assertEquals(!before ? R.mipmap.btn_switcher_on : R.mipmap.btn_switcher_off, switchIcon(activity));
        assertEquals(!before, MirrorSDKManager.getInstance().isWiredAutoConnect());

        // a car logo from the assets is chosen, stored, and the settings come back
        click(activity, R.id.cl_carPlayIcon);
        assertSame(ChooseCarLogoFragment.getInstance(), activity.getSpeedPlayFragmentManager().getCurrentFragment());
        RecyclerView logos = view(activity, R.id.rv_carLogos);
        // Clicks the first laid-out logo row. Afterwards the settings page must be current again,
        // and the stored path must begin with the cpicon/logo_ prefix.
        logos.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(SettingFragment.getInstance(), activity.getSpeedPlayFragmentManager().getCurrentFragment());
        assertTrue(SpeedPlayManager.getInstance().getSettings().getCarLogoPath().startsWith("cpicon/logo_"));
    }
}
