/*
 * Starts the whole app on its normal path and checks the first results a user would see. An
 * observer set on the SDK singleton before the start records the core's connect callback. After
 * the start, the test checks that the SDK connected, that the current fragment is the home
 * fragment singleton, and that the version label carries the expected build string.
 */
package com.quatetec.speedplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cyveria.speedplay.fragment.MainFragment;
import com.quatetec.speedplay.ui.MainActivity;

import org.cyveria.mirror.sdk.MirrorObserver;
import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsHomeAndTheSdkCoreConnects() {
        // A one-element array lets the anonymous observer set a flag that the test method reads
        // after the start returns.
        final boolean[] connected = {false};
        MirrorSDKManager.getInstance().setMirrorTool(new MirrorObserver() {
            @Override
            public void onMirrorSDKCoreConnected() {
                connected[0] = true;
            }
        });
        MainActivity activity = AppHost.start(null).get();

        assertTrue("the SDK core reports connected", connected[0]);
        assertSame(MainFragment.getInstance(), activity.getSpeedPlayFragmentManager().getCurrentFragment());
        TextView version = activity.findViewById(R.id.tv_versionName);
        assertTrue(version.getText().toString().contains("sd_2.0.33"));
    }
}
