package com.cyveria.speedplay.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.cyveria.speedplay.fragment.AboutFragment;
import com.cyveria.speedplay.fragment.HelpAppleFragment;
import com.cyveria.speedplay.fragment.MainFragment;
import com.cyveria.speedplay.fragment.OpenDevelopHelpFragment;
import com.cyveria.speedplay.fragment.PurchaseFragment;
import com.cyveria.speedplay.message.QuatetecMsgHandlerCenter;
import com.quatetec.speedplay.AppHost;
import com.quatetec.speedplay.R;
import com.quatetec.speedplay.ui.MainActivity;

import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.network.VolleyRequestQueue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Home, About, Purchase and the help pages, each opened as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** A view of the page on screen (hidden pages keep theirs). */
    private static <T extends android.view.View> T view(MainActivity activity, int id) {
        return activity.getSpeedPlayFragmentManager().getCurrentFragment().getView().findViewById(id);
    }

    private static void click(MainActivity activity, int id) {
        view(activity, id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachScreenOpensFromItsButtonAndAnEmptyCodeIsRefused() {
        MainActivity activity = AppHost.start(null).get();
        assertSame(MainFragment.getInstance(), activity.getSpeedPlayFragmentManager().getCurrentFragment());
        // the CarPlay stack reports the MFi chip's device id; the home screen then tells it is not activated
        SpeedPlayManager.getInstance().setMfiUuid("0123456789ABCDEF");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_err_no_activated),
                ((TextView) view(activity, R.id.tv_errInfo)).getText().toString().trim());

        click(activity, R.id.ll_about);
        assertSame(AboutFragment.getInstance(), activity.getSpeedPlayFragmentManager().getCurrentFragment());
        assertEquals("APK version:sd_2.0.33", ((TextView) view(activity, R.id.tv_apkVersionName)).getText().toString());

        // without the companion app's licence, Activate goes back home instead of to Purchase
        click(activity, R.id.btn_active);
        assertSame(MainFragment.getInstance(), activity.getSpeedPlayFragmentManager().getCurrentFragment());

        // Purchase, as the activation dialog opens it once the companion's licence is there
        activity.getSpeedPlayFragmentManager().showFragment(PurchaseFragment.getInstance());
        ShadowLooper.idleMainLooper();
        ((EditText) view(activity, R.id.et_activeCode)).setText("");
        click(activity, R.id.btn_active);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_activate_code_err), ShadowToast.getTextOfLatestToast());
        final List<Request<?>> pending = new ArrayList<>();
        VolleyRequestQueue.getInstance().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                pending.add(request);
                return false;
            }
        });
        assertTrue("no request for an empty code", pending.isEmpty());

        // back leads home again, through the page Purchase came from
        for (int i = 0; i < 3 && activity.getSpeedPlayFragmentManager().getCurrentFragment() != MainFragment.getInstance(); i++) {
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        click(activity, R.id.ll_help);
        assertSame(HelpAppleFragment.getInstance(), activity.getSpeedPlayFragmentManager().getCurrentFragment());
        click(activity, R.id.cl_back);
        assertSame(MainFragment.getInstance(), activity.getSpeedPlayFragmentManager().getCurrentFragment());

        // the request for the video resolution help opens its page
        QuatetecMsgHandlerCenter.dispatchMessage(106, 24);
        ShadowLooper.idleMainLooper();
        assertSame(OpenDevelopHelpFragment.getInstance(), activity.getSpeedPlayFragmentManager().getCurrentFragment());
    }
}
