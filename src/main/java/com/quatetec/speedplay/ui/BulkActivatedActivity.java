/*
 * Shows the bulk-activation screen. It takes an RSA-encrypted license from a launching intent
 * whose launch mode is "bulk" and decrypts it to validate it and parse a BulkCertificate. It then
 * asks the mirror SDK to activate the product with the license still in its encrypted form.
 * checkErrorInfo draws the vendor, channel, product, MFi UUID, SDK service and activation lines in
 * green or red; it runs in onCreate, on resume, after a successful activation, and on a timer
 * while the device UUID is not yet available. Each activation outcome is also written to a system
 * property as "1" or "0".
 */
package com.quatetec.speedplay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.quatetec.speedplay.R;
import com.cyveria.speedplay.view.LoadingDialog;

import org.cyveria.mirror.sdk.ActivateResultListener;
import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.util.NetworkUtils;
import org.cyveria.mirror.util.RsaUtils;

public class BulkActivatedActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "BulkActivatedActivity";

    /**
     * Only intents whose launchMode extra equals this value are handled; any other launch closes
     * the screen in onCreate.
     */
    private static final String LAUNCH_MODE_BULK = "bulk";

    private TextView tv_title;

    private ConstraintLayout cl_back;

    private TextView tv_customer;
    private TextView tv_channel;
    private TextView tv_product;
    private TextView tv_sdCarplayStatus;
    private TextView tv_uuidStatus;
    private TextView tv_activatedStatus;
    private TextView tv_licenseStatus;
    private Gson mGson;
    /**
     * Holds the license exactly as received, still encrypted; this is what is sent to the SDK,
     * while bulkCertificate holds the decrypted, parsed form used for display.
     */
    private String mCertificate;
    private BulkCertificate bulkCertificate;
    /**
     * Non-null only while the activation progress dialog is showing; showLoading and hideLoading
     * use it as the flag that prevents a second dialog.
     */
    private LoadingDialog loadingDialog;
    private Resources mResources;
    /**
     * Created when the activity is instantiated on the main thread, so the status polling it
     * schedules runs on the UI thread and may touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * Reposted by checkErrorInfo while the product is not activated and the SDK has no MFi UUID
     * yet.
     */
    private Runnable checkErrorRunnable = new Runnable() {
        @Override
        public void run() {
            checkErrorInfo();
        }
    };

    /**
     * Records the last activation outcome: "1" after success, "0" after either failure callback.
     */
    public static final String KEY_QUATETEC_FACTORY_TEST_ACTIVATE = "persist.quatetec.factorytest.activate";

    /**
     * Gson is built here, before onCreate, because onCreate needs it to parse the decrypted
     * license.
     */
    public BulkActivatedActivity() {
        mGson = new Gson();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_bulk_activated);
        mResources = getResources();
        tv_title = findViewById(R.id.tv_title);
        cl_back = findViewById(R.id.cl_back);
        tv_licenseStatus = findViewById(R.id.tv_licenseStatus);
        tv_customer = findViewById(R.id.tv_customer);
        tv_channel = findViewById(R.id.tv_channel);
        tv_product = findViewById(R.id.tv_product);
        tv_sdCarplayStatus = findViewById(R.id.tv_sdCarplayStatus);
        tv_uuidStatus = findViewById(R.id.tv_uuidStatus);
        tv_activatedStatus = findViewById(R.id.tv_activatedStatus);
        findViewById(R.id.btn_refreshActivate).setOnClickListener(this);
        tv_title.setText("批量激活");
        cl_back.setOnClickListener(this);
        if (getIntent() != null) {
            String launchMode = getIntent().getStringExtra("launchMode");
            // The equals test alone already rejects null and empty values, so any launch without
            // launchMode "bulk" finishes at once.
            if (!TextUtils.isEmpty(launchMode) && LAUNCH_MODE_BULK.equals(launchMode)) {
                String license = getIntent().getStringExtra("license");
                String channel = getIntent().getStringExtra("channel");
                if (!TextUtils.isEmpty(license)) {
                    Log.d(TAG, "license received");
                    try {
                        // Decryption throws on a malformed license, which lands in the catch and
                        // shows red error text; because setCertificate comes after it, such a
                        // license is never stored and the refresh button only toasts.
                        String decrypt = RsaUtils.decrypt(license);
                        Log.d(TAG, "license decrypted");
                        setCertificate(license);
                        // If the decrypted JSON cannot be parsed, the catch runs after the raw
                        // license was already stored, so activation can still be retried from the
                        // refresh button.
                        setBulkCertificate(mGson.fromJson(decrypt, BulkCertificate.class));
                        tv_licenseStatus.setTextColor(Color.GREEN);
                        tv_licenseStatus.setText("证书文件合法");
                        // Status is drawn before activation starts; bulkActivated may return with
                        // only a toast if the UUID is not ready, leaving the refresh button as the
                        // way to retry.
                        checkErrorInfo();
                        bulkActivated();
                    } catch (Exception e) {
                        e.printStackTrace();
                        tv_licenseStatus.setTextColor(Color.RED);
                        tv_licenseStatus.setText("证书文件内容异常");
                    }
                } else {
                    tv_licenseStatus.setTextColor(Color.RED);
                    tv_licenseStatus.setText("未获取到证书文件");
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Refreshes every status line from the current SDK state and manifest; it changes nothing
     * outside the views and the poll timer, so repeated calls are harmless.
     */
    private void checkErrorInfo() {
        if (bulkCertificate != null) {
            String vendorName = MirrorSDKManager.getInstance().getVendorName(getVendorChannelId());
            // The vendor counts as invalid when the SDK returns empty or the literal "unknown
            // vendor" for this channel; the channel ID is still shown so the wrong value is
            // visible.
            if (TextUtils.isEmpty(vendorName) || "unknown vendor".equals(vendorName)) {
                tv_customer.setTextColor(Color.RED);
                tv_customer.setText("非法客户ID");
                tv_channel.setTextColor(Color.RED);
                tv_channel.setText(getVendorChannelId());
            } else {
                tv_customer.setTextColor(Color.GREEN);
                tv_customer.setText(vendorName);
                tv_channel.setTextColor(Color.GREEN);
                tv_channel.setText(getVendorChannelId());

            }
            String productName = MirrorSDKManager.getInstance().getProductName(bulkCertificate.getProductCode());
            // An unrecognised product code is shown raw in red instead of a name.
            if (TextUtils.isEmpty(productName)) {
                tv_product.setTextColor(Color.RED);
                tv_product.setText(bulkCertificate.getProductCode());
            } else {
                tv_product.setTextColor(Color.GREEN);
                tv_product.setText(productName);
            }
        } else {
            tv_product.setText("未知");
            tv_channel.setTextColor(Color.RED);
            tv_channel.setText(getVendorChannelId());
        }
        int errCode = MirrorSDKManager.getInstance().getErrorCode();
        StringBuilder errorDesc = new StringBuilder();
        Log.d("auth", "the error code: " + errCode);
        if (errCode == 1) {
            tv_uuidStatus.setTextColor(Color.RED);
            String string = mResources.getString(R.string.text_err_no_mfi_chip);
            tv_uuidStatus.setText(string);
        } else {
            tv_uuidStatus.setTextColor(Color.GREEN);
            tv_uuidStatus.setText(MirrorSDKManager.getInstance().getMfiUuid());
        }
        // Only code 2 marks the service line red; any other value, including 0, shows it as
        // normal.
        if (errCode == 2) {
            tv_sdCarplayStatus.setTextColor(Color.RED);
            String string = mResources.getString(R.string.text_err_sdcarplay_no_run);
            tv_sdCarplayStatus.setText(string);
        } else {
            tv_sdCarplayStatus.setTextColor(Color.GREEN);
            tv_sdCarplayStatus.setText("正常");
        }
        // This check runs after the errCode == 1 branch and writes the same view, so its outcome
        // is what stays in tv_uuidStatus.
        if (errCode == 3) {
            tv_uuidStatus.setTextColor(Color.RED);
            String string = mResources.getString(R.string.text_err_no_mfi_uuid);
            tv_uuidStatus.setText(string);
        } else {
            tv_uuidStatus.setTextColor(Color.GREEN);
            tv_uuidStatus.setText(MirrorSDKManager.getInstance().getMfiUuid());
        }
        if (!MirrorSDKManager.getInstance().isProductActivated()) {
            if (TextUtils.isEmpty(MirrorSDKManager.getInstance().getMfiUuid())) {
                // device code not available yet, poll again shortly
                mHandler.removeCallbacks(checkErrorRunnable);
                // Removing first keeps at most one poll pending although onResume, the success
                // callback and the poll itself all call this method; a call at t=0 and another at
                // t=100 leave a single run at t=320.
                mHandler.postDelayed(checkErrorRunnable, 220);
            } else {
                // Once a UUID exists polling stops, and the not-activated text stays until a later
                // call such as onResume or a successful activation.
                tv_activatedStatus.setTextColor(Color.RED);
                Log.d("auth", "the error code: " + "product not auth");
                String string = mResources.getString(R.string.text_err_no_activated);
                tv_activatedStatus.setText(string);
            }
        } else {
            tv_activatedStatus.setTextColor(Color.GREEN);
            tv_activatedStatus.setText("已激活");
        }
    }


    /**
     * Creates and shows a dialog only when none is showing, so repeated refresh taps do not stack
     * dialogs.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "正在激活设备...");
            loadingDialog.show();
        }
    }

    /**
     * Clearing the field lets the next showLoading build a fresh dialog.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    /**
     * Reads the channel from the app's manifest meta-data and drops one leading "W", so "W1024"
     * yields "1024" and "1024" is unchanged. An absent key gives null; a missing meta-data bundle
     * or failed lookup is logged and leaves the empty string.
     */
    private String getVendorChannelId() {
        Context context = getApplicationContext();
        String channelId = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channelId = appInfo.metaData.getString("com.cyveria.platform.channel");
            if (!TextUtils.isEmpty(channelId) && channelId.startsWith("W")) {
                channelId = channelId.substring(1);
            }
            Log.d(TAG, "get ChannelId: " + channelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelId;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-renders status whenever the screen returns to the foreground, which also restarts
        // polling if the UUID is still missing.
        checkErrorInfo();
    }




    /**
     * Sends the stored encrypted license to the SDK. With no stored license, an empty MFi UUID or
     * no network it only toasts; otherwise it shows the progress dialog, which each callback below
     * dismisses.
     */
    private void bulkActivated() {
        if (getCertificate() == null) {
            Toast.makeText(this, "没有合法的证书", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(MirrorSDKManager.getInstance().getMfiUuid())) {
            Toast.makeText(this, "未获取到设备码，请检查硬件及运行环境", Toast.LENGTH_LONG).show();
            return;
        }
        if (NetworkUtils.isNetworkAvailable()) {
            showLoading();
            MirrorSDKManager.getInstance().requestActivateProductByCertificate(getCertificate(), new ActivateResultListener() {
                @Override
                public void onReallySuccess(int state) {
                    Log.d(TAG, "onReallySuccess: " + state);
                    // Records success first, then redraws status from the SDK so the activated
                    // line reflects the new state.
                    MirrorSystemProperties.setSystemProperty(KEY_QUATETEC_FACTORY_TEST_ACTIVATE, "1");
                    hideLoading();
                    checkErrorInfo();
                    // Posted through runOnUiThread so the toast appears on the main thread
                    // whichever thread the SDK calls back on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BulkActivatedActivity.this, R.string.text_activate_code_success, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onFailure(String msg) {
                    hideLoading();
                    // Failure changes only the dialog and the property; the status lines keep
                    // their previous values.
                    MirrorSystemProperties.setSystemProperty(KEY_QUATETEC_FACTORY_TEST_ACTIVATE, "0");

                }

                @Override
                public void onCodeError(int code, String msg) {
                    hideLoading();
                    MirrorSystemProperties.setSystemProperty(KEY_QUATETEC_FACTORY_TEST_ACTIVATE, "0");
                    Log.d(TAG, "onCodeError: " + code + " msg: " + msg);
                }
            });
        } else {
            Toast.makeText(this, R.string.text_network_unavailable, Toast.LENGTH_LONG).show();

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refreshActivate:
                bulkActivated();
                break;
            case R.id.cl_back:
                // Back opens MainActivity explicitly instead of relying on the back stack, then
                // closes this screen.
                Intent intent = new Intent(BulkActivatedActivity.this, MainActivity.class);
                intent.setPackage(BulkActivatedActivity.this.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Returns the encrypted license, or null when onCreate did not accept one.
     */
    private String getCertificate() {
        return mCertificate;
    }

    private void setCertificate(String certificate) {
        mCertificate = certificate;
    }

    /**
     * Null when the license was missing or could not be decrypted or parsed; checkErrorInfo then
     * shows the product as unknown and the channel in red.
     */
    public BulkCertificate getBulkCertificate() {
        return bulkCertificate;
    }

    public void setBulkCertificate(BulkCertificate bulkCertificate) {
        this.bulkCertificate = bulkCertificate;
    }
}
