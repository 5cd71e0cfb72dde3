/*
 * Runs home and About on a landscape screen of 1024 by 600 dp at mdpi, where dp equal pixels, so
 * 600 is the pixel height that assertOnScreen checks. view reads a control from whichever page the
 * fragment manager shows now, so each lookup follows the latest page switch.
 */
package com.cyveria.speedplay.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.cyveria.speedplay.fragment.AboutFragment;
import com.cyveria.speedplay.fragment.MainFragment;
import com.quatetec.speedplay.AppHost;
import com.quatetec.speedplay.R;
import com.quatetec.speedplay.ui.MainActivity;

import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The pages on a head unit's 1024x600 landscape screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class HeadUnitScreenTest {

    /**
     * A hidden page keeps its views, so looking up through the current fragment avoids matching
     * the same id on a page that is not shown.
     */
    private static View view(MainActivity activity, int id) {
        return activity.getSpeedPlayFragmentManager().getCurrentFragment().getView().findViewById(id);
    }

    private static void assertOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        assertTrue(view + " has a height", view.getHeight() > 0);
        // A view passes when its top is at least 0 and its bottom at most 600; a height of 80 at y
        // 540 ends at 620 and fails.
        assertTrue(view + " at " + at[1] + " is on screen", at[1] >= 0 && at[1] + view.getHeight() <= 600);
    }

    @Test
    public void homeFitsTheScreenAndAboutShowsADeviceIdThatCameLater() {
        MainActivity activity = AppHost.start(null).get();
        assertOnScreen(view(activity, R.id.tv_connect));
        assertOnScreen(view(activity, R.id.ll_setting));

        view(activity, R.id.ll_about).performClick();
        ShadowLooper.idleMainLooper();
        // Before any id is set, About must not already end with the id set below, or the later
        // check would prove nothing.
        assertFalse(((TextView) view(activity, R.id.tv_deviceId)).getText().toString().endsWith("0123456789ABCDEF"));

        // then the CarPlay stack reports the chip's device id
        SpeedPlayManager.getInstance().setMfiUuid("0123456789ABCDEF");
        // Going home and opening About again makes the page show the id set after it was first
        // built, as DevID: followed by the id.
        activity.getSpeedPlayFragmentManager().showFragment(MainFragment.getInstance());
        ShadowLooper.idleMainLooper();
        view(activity, R.id.ll_about).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(AboutFragment.getInstance(), activity.getSpeedPlayFragmentManager().getCurrentFragment());
        assertEquals("DevID:0123456789ABCDEF", ((TextView) view(activity, R.id.tv_deviceId)).getText().toString());
    }
}
