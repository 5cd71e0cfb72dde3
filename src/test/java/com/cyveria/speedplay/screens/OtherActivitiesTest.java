/*
 * Covers two activities outside the main page flow: the chooser, which must be a launcher entry of
 * the app's package and must ask to install the companion when its button is pressed, and the
 * factory activation screen given a licence extra. Services are started first through AppHost, and
 * each activity is built and brought to resumed with Robolectric's setup.
 */
package com.cyveria.speedplay.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.quatetec.speedplay.AppHost;
import com.quatetec.speedplay.R;
import com.quatetec.speedplay.ui.AllInOneActivity;
import com.quatetec.speedplay.ui.BulkActivatedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The chooser between this app and the companion, and the factory activation screen. */
@RunWith(RobolectricTestRunner.class)
public class OtherActivitiesTest {

    @Test
    public void chooserOffersToInstallTheMissingCompanionAndAForgedCertificateIsRejected() {
        AppHost.startServices();
        // the chooser is an entry that the launcher offers
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        boolean offered = false;
        // Every launcher activity of the package is checked, and offered ends true if any one of
        // them is the chooser class.
        for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0)) {
            offered |= AllInOneActivity.class.getName().equals(entry.activityInfo.name);
        }
        assertTrue(offered);
        AllInOneActivity chooser = Robolectric.buildActivity(AllInOneActivity.class, launch).setup().get();
        // The companion's button must raise a warning dialog whose text is the install prompt
        // string.
        chooser.findViewById(R.id.easyconnect_activity).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(chooser.getString(R.string.text_install_fennora),
                ((TextView) dialog.findViewById(R.id.tv_warnContent)).getText().toString());

        // The bulk launch mode and a licence extra go in the intent. The licence is expected to
        // fail, so the status view must hold exactly the message string asserted below.
        Intent factory = new Intent(RuntimeEnvironment.getApplication(), BulkActivatedActivity.class)
                .putExtra("launchMode", "bulk").putExtra("license", "bm90IGEgbGljZW5jZQ==");
        BulkActivatedActivity bulk = Robolectric.buildActivity(BulkActivatedActivity.class, factory).setup().get();
        // the maker's key is not here, so no certificate decrypts: the screen says its content is wrong
        assertEquals("证书文件内容异常", ((TextView) bulk.findViewById(R.id.tv_licenseStatus)).getText().toString());
    }
}
