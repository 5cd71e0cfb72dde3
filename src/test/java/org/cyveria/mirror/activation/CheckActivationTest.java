/*
 * Starts the full app and follows the licence check that the start triggers for an unlicensed
 * device. The test waits until the "Net" log shows a Volley error response. It then checks that a
 * device id is known, that the activation warning dialog is showing with the expected text, and
 * that the product is not activated.
 */
package org.cyveria.mirror.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.quatetec.speedplay.AppHost;
import com.quatetec.speedplay.R;
import com.quatetec.speedplay.ui.MainActivity;

import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** From the start, the CarPlay stack reports the device id of an unlicensed head unit: the check runs and fails. */
@RunWith(RobolectricTestRunner.class)
public class CheckActivationTest {

    @Test
    public void unlicensedDeviceIsCheckedAndTheActivationDialogShown() throws Exception {
        ActivityController<MainActivity> controller = AppHost.start(null);

        // the check went to the licence server, which can't be reached: its failure path answered
        boolean refused = false;
        // Each of up to 100 rounds idles the main looper, scans every "Net" log entry for an
        // onErrorResponse line, and sleeps 20 ms. This gives the request about two seconds to fail
        // on its own threads.
        for (int i = 0; i < 100 && !refused; i++) {
            ShadowLooper.idleMainLooper();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Net")) {
                refused |= item.msg.startsWith("onErrorResponse");
            }
            Thread.sleep(20);
        }
        assertTrue(refused);
        assertFalse(SpeedPlayManager.getInstance().getMfiUuid().isEmpty());
        // ShadowDialog keeps the most recent dialog created. The null check covers a start that
        // created none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(controller.get().getString(R.string.text_warn_activate_fennora),
                ((TextView) dialog.findViewById(R.id.tv_warnContent)).getText().toString());

        assertFalse(MirrorSDKManager.getInstance().isProductActivated());
    }
}
