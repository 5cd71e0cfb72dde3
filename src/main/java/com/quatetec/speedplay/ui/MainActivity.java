/*
 * Hosts the phone-mirroring screen. It scales display density and sets full-screen mode, hands the
 * video SurfaceView to MirrorSDKManager, and switches between MainFragment (idle or loading),
 * TouchFragment (connected) and PurchaseFragment through SpeedPlayFragmentManager.
 * UIMirrorObserver receives SDK callbacks and mostly turns them into integer codes sent through
 * QuatetecMsgHandlerCenter. MsgMainActivityHandler receives the codes it subscribes to and changes
 * fragments, dialogs and window flags. Each lifecycle step is passed on to MirrorSDKManager and
 * recorded in LauncherRecorder. The executeOnResumeLogic flag links onWindowFocusChanged to
 * onStop, so the heavier resume work runs again after every stop.
 */
package com.quatetec.speedplay.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.quatetec.speedplay.R;
import com.cyveria.android.auto.AndroidAutoManager;
import com.cyveria.speedplay.broadcast.BroadcastSenderManager;
import com.cyveria.speedplay.fragment.BaseFragment;
import com.cyveria.speedplay.fragment.MainFragment;
import com.cyveria.speedplay.fragment.OpenDevelopHelpFragment;
import com.cyveria.speedplay.fragment.PurchaseFragment;
import com.cyveria.speedplay.fragment.SpeedPlayFragmentManager;
import com.cyveria.speedplay.fragment.TouchFragment;
import com.cyveria.speedplay.message.QuatetecMsgBaseHandler;
import com.cyveria.speedplay.message.QuatetecMsgHandlerCenter;
import com.cyveria.speedplay.ui.BaseActivity;
import com.cyveria.speedplay.ui.HomeWatcherReceiver;
import com.cyveria.speedplay.util.IToast;
import com.cyveria.speedplay.util.LauncherRecorder;
import com.cyveria.speedplay.view.CustomDialog;

import org.cyveria.mirror.headunit.SolutionManager;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.permission.MirrorPermissionManager;
import org.cyveria.mirror.sdk.ActivateResultListener;
import org.cyveria.mirror.sdk.CoreSettings;
import org.cyveria.mirror.sdk.MirrorObserver;
import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.support.wifi.MirrorWifiManager;
import org.cyveria.mirror.util.FileUtil;
import org.cyveria.mirror.util.NetworkUtils;
import org.cyveria.mirror.util.PhoneUtil;
import org.cyveria.mirror.util.ScreenUtil;

/**
 * Implements SurfaceHolder.Callback only to pass the video surface's lifecycle to the SDK. The
 * onClick required by View.OnClickListener is empty.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

    private final static String TAG = "MainActivity";

    private ViewGroup mRootView = null;

    private SurfaceView mSurfaceView;

    /**
     * Uptime stamps of the last two back presses, oldest first, read by interceptDoubleClick. Both
     * start at zero.
     */
    private long[] mHits = new long[2];

    private boolean mIsIgnoreKeyUp;

    private long mLastDispatchKeyEventTime;

    private MsgMainActivityHandler mMainActivityHandler;

    /**
     * Created together with the activity, so the same instance passed to setMirrorTool in onCreate
     * can be removed in onDestroy.
     */
    private UIMirrorObserver mUIMirrorObserver = new UIMirrorObserver();

    /**
     * Created in onCreate. Every fragment switch in this class goes through this manager, and
     * getSpeedPlayFragmentManager exposes it to other classes.
     */
    private SpeedPlayFragmentManager mSpeedPlayFragmentManager;

    /**
     * Each dialog field is null when no dialog of that kind exists. The matching hide method
     * dismisses the dialog and sets the field back to null, so the show method can build a new one
     * later.
     */
    private CustomDialog mSkipWifiApActivityDialog;

    private CustomDialog mWifiApNoPasswordActivityDialog;

    private CustomDialog activateTipsDialog;

    /**
     *
     * 厂商
     */
    private String mCustomer, mSubCustomer;

    /**
     * Holds the last "launchMode" extra read in onCreate or onNewIntent; onStop resets it to an
     * empty string. Observer callbacks compare it with fixed strings to decide whether to finish
     * the activity.
     */
    private String launchMode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        // The customer and sub-customer ids are read first because they decide whether
        // autoSuitScreen runs, and later they decide the fragment and window handling.
        mCustomer = SolutionManager.getInstance().getCustomerId();
        mSubCustomer = SolutionManager.getInstance().getSubCustomer(this);
        Log.d("activityLife", "onCreate mCustomer=" + mCustomer + "  mSubCustomer=" + mSubCustomer);
        // The density override, window flags and theme are all applied before setContentView, so
        // the inflated layout uses the scaled DisplayMetrics and the full-screen theme. The
        // not-full-screen sub-customer and customer skip autoSuitScreen and keep a normal window.
        setCustomDensity(this, getApplication());
        if (!TextUtils.isEmpty(mSubCustomer) && mSubCustomer.equals("zhonghong")) {
            Log.d(TAG, "onCreate not full:ZHONG_HONG");
        } else if (!TextUtils.isEmpty(mCustomer) && mCustomer.equals("xinchi")) {
            Log.d(TAG, "onCreate not full:XIN_CHI");
        } else {
            autoSuitScreen();
        }
        setContentView(R.layout.activity_main);

        LauncherRecorder.getInstance().setActivityPeriod("onCreate");
        ScreenUtil.getInstance().init(this);

        // The SDK's onCreate runs before it receives the SurfaceView, so the SDK is set up before
        // any surface is handed over.
        MirrorSDKManager.getInstance().onCreate();

        mRootView = findViewById(R.id.main_root_view);
        mSurfaceView = findViewById(R.id.main_video_surface_view);
        MirrorSDKManager.getInstance().setSurfaceView(mSurfaceView);

        mSpeedPlayFragmentManager = new SpeedPlayFragmentManager(this);
        // BaseFragment.initBeforeAll runs before the first showFragment call. The activity always
        // starts on MainFragment, even when a session is already connected; the check further down
        // then switches it.
        BaseFragment.initBeforeAll(this);
        mSpeedPlayFragmentManager.showFragment(MainFragment.getInstance());

        // The callback is added after setSurfaceView, so surfaceCreated can pass the same view
        // back to the SDK once the surface exists.
        mSurfaceView.getHolder().addCallback(this);
        Log.d("surfaceLife", "MainActivity create ,then add surface callback");

        mMainActivityHandler = new MsgMainActivityHandler();
        // The handler is registered before setMirrorTool. Codes dispatched by observer callbacks
        // therefore already have this handler as a receiver.
        QuatetecMsgHandlerCenter.registerMessageHandler(mMainActivityHandler);

        MirrorSDKManager.getInstance().setMirrorTool(mUIMirrorObserver);

        // Any of the five link launch modes dispatches 1001 (connecting), and the handler answers
        // it by showing MainFragment with its loading view. Any other value, including null, is
        // only stored.
        Intent intent = getIntent();
        String launcherMode = intent.getStringExtra("launchMode");
        Log.d("activityLife", "launchMode: " + launcherMode);
        setLaunchMode(launcherMode);
        // launched for a link mode: show the connecting state (1001)
        if ("usb_android_auto".equals(launcherMode)) {
            QuatetecMsgHandlerCenter.dispatchMessage(1001);

        } else if ("wireless_android_auto".equals(launcherMode)) {
            QuatetecMsgHandlerCenter.dispatchMessage(1001);

        } else if ("usb_carplay".equals(launcherMode)) {
            QuatetecMsgHandlerCenter.dispatchMessage(1001);

        } else if ("wl_carplay".equals(launcherMode)) {
            QuatetecMsgHandlerCenter.dispatchMessage(1001);

        } else if ("mirrorlink".equals(launcherMode)) {
            QuatetecMsgHandlerCenter.dispatchMessage(1001);

        }

        // If the SDK is already connected when the activity is created, it goes straight to
        // TouchFragment and hides MainFragment's loading view. The not-full-screen sub-customer is
        // left out here; onResume handles that case.
        boolean isConnected = MirrorSDKManager.getInstance().isConnected();
        Log.d(TAG, "onCreate ,subCustomer=" + mSubCustomer + "  isConnected=" + isConnected);
        if (!mSubCustomer.equals("zhonghong")) {//not fullScreen
            if (isConnected) {
                if (mSpeedPlayFragmentManager != null) {
                    if (mSpeedPlayFragmentManager.getCurrentFragment() != TouchFragment.getInstance()) {
                        mSpeedPlayFragmentManager.showFragment(TouchFragment.getInstance());
                    }
                    MainFragment.getInstance().hideLoading();
                }
            }
        }

        // The solution-enter flag is set to true here, and executeOnResumeLogic sets it to true
        // again on later returns to the foreground.
        MirrorSDKManager.getInstance().setSolutionActionEnter(true);
        // The home-key receiver is registered on every onCreate and unregistered in onDestroy.
        registerHomeKeyReceiver(this);

        Log.d("activityLife", "onCreate end");
    }

    /**
     * Opens the system screen where the user can grant this package permission to change system
     * settings, using request code 2. Any exception is only logged; this includes a failed cast of
     * mContext to Activity or no activity handling the intent. The method returns true in every
     * case.
     */
    public boolean applyWriteSettingsPermission() {
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + mContext.getPackageName()));
            ((Activity) mContext).startActivityForResult(intent, 2);
        } catch (Exception e) {
            Log.d("activityLife", "applyWriteSettingsPermission exception: " + e.getMessage());
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Returns early if either array is null. Otherwise it only logs whether the first result
        // was granted, and takes no other action. onResume checks all required permissions again
        // the next time it runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions == null || grantResults == null) {
            return;
        }
        Log.d("grant", "permissions: " + permissions.length);
        Log.d("grant", "grantResults: " + grantResults.length);
        if (grantResults.length > 0) {
            //grantResults数组与权限列表对应，这里只看第一个结果
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("grant", "grantResults: 获取权限成功");
            } else {
                Log.d("grant", "grantResults: 授权拒绝");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Called when the activity already exists and a new launch intent arrives. It repeats
        // onCreate's launch-mode handling, so relaunching in one of the five link modes shows
        // MainFragment's loading view again.
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        Log.d("activityLife", "onNewIntent");
        String launcherMode = intent.getStringExtra("launchMode");
        Log.d("activityLife", "onNewIntent launcherMode: " + launcherMode);
        setLaunchMode(launcherMode);
        Log.d(TAG, "onNewIntent launcherMode: " + launcherMode);
        if ("usb_android_auto".equals(launcherMode)) {
            QuatetecMsgHandlerCenter.dispatchMessage(1001);

        } else if ("wireless_android_auto".equals(launcherMode)) {
            QuatetecMsgHandlerCenter.dispatchMessage(1001);

        } else if ("usb_carplay".equals(launcherMode)) {
            QuatetecMsgHandlerCenter.dispatchMessage(1001);

        } else if ("wl_carplay".equals(launcherMode)) {
            QuatetecMsgHandlerCenter.dispatchMessage(1001);

        } else if ("mirrorlink".equals(launcherMode)) {
            QuatetecMsgHandlerCenter.dispatchMessage(1001);

        }
    }

    //---------------------------屏幕适配-------------------------------------start

    private static float sNoncompatDensity;

    /**
     * System density and scaledDensity, captured from the application's DisplayMetrics on the
     * first setCustomDensity call; a density of 0 means nothing has been captured yet. The fields
     * are static, so later activity instances in the same process scale from the original system
     * values and not from values this method already overwrote.
     */
    private static float sNoncompatScaledDensity;

    /**
     * Overwrites density, scaledDensity and densityDpi in both the application's and the
     * activity's DisplayMetrics, so that dp units map to a fixed design size. In portrait the
     * design is 400 x 683 dp; in landscape the screen height counts as 400 dp.
     */
    private void setCustomDensity(@NonNull Activity activity, @NonNull final Application application) {
        int widthPixel = PhoneUtil.getInstance().getScreenWidth();
        int heightPixel = PhoneUtil.getInstance().getScreenHeight();
        Log.d("autoSize", "screen width pixel: " + widthPixel);
        Log.d("autoSize", "screen height pixel: " + heightPixel);
        //需要那个页面就传那个Context下的DisplayMetrics才会生效
        final DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();
        // This block runs only once per process. It stores the untouched system values and
        // registers the font-scale listener a single time.
        if (sNoncompatDensity == 0) {
            sNoncompatDensity = appDisplayMetrics.density;
            sNoncompatScaledDensity = appDisplayMetrics.scaledDensity;
            // 监听到系统切换字体大小的时候，在这里更新
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (newConfig != null && newConfig.fontScale > 0) {
                        //如果是切换到新的字体大小！=默认字体大小，那么则返回的sNoncompatScaledDensity 不会是1
                        sNoncompatScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }
                @Override
                public void onLowMemory() {
                }
            });
        }
        float targetDensity;
        // In portrait, the smaller of the two ratios is used so the whole 400 x 683 dp design
        // fits. Example: a 1080 x 1920 screen gives 1080/400 = 2.7 and 1920/683 ≈ 2.81, so the
        // density is 2.7.
        if (PhoneUtil.getInstance().isScreenOrientationPortrait(this)) {//竖屏
            float widthDensity = appDisplayMetrics.widthPixels / 400f;
            float heightDensity = appDisplayMetrics.heightPixels / 683f;
            Log.d("autoSize", "widthDensity: " + widthDensity);
            Log.d("autoSize", "heightDensity: " + heightDensity);
            targetDensity = Math.min(widthDensity, heightDensity);
        } else {//横屏
            // In landscape, the screen height counts as 400 dp. A 720 px high screen gives 1.8, an
            // 800 px high screen gives 2.0.
            targetDensity = appDisplayMetrics.heightPixels / 400f;
        }
        // Keeps the user's font-scale ratio. Example: system density 2.0 with scaledDensity 2.2 is
        // a ratio of 1.1, so a target density of 1.8 gives text scaled at 1.98.
        float targetScaledDensity = sNoncompatScaledDensity / sNoncompatDensity * targetDensity;
        // Uses Android's 160-dpi baseline, and the int cast drops any fraction. A target density
        // of 2.0 gives 320, and 2.7 gives about 432.
        int targetDensityDpi = (int) (160 * targetDensity);
        Log.d("autoSize", "targetDensity: " + targetDensity);
        Log.d("autoSize", "targetScaledDensity: " + targetScaledDensity);
        Log.d("autoSize", "targetDensityDpi: " + targetDensityDpi);
        // Both DisplayMetrics objects are changed in place. Resources loaded through the
        // application context and through the activity each read their own object.
        appDisplayMetrics.density = targetDensity;
        appDisplayMetrics.scaledDensity = targetScaledDensity;
        appDisplayMetrics.densityDpi = targetDensityDpi;
        final DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetScaledDensity;
        activityDisplayMetrics.densityDpi = targetDensityDpi;
    }

    /**
     * Determine whether to set this activity content to full screen.
     */
    private void autoSuitScreen() {
        // If CoreSettings asks for full-screen display, this adds keep-screen-on and full-screen
        // flags and the full-screen theme. A null CoreSettings leaves the window unchanged, while
        // any exception falls back to full screen.
        try {
            CoreSettings coreSettings = MirrorSDKManager.getInstance().getCoreSettings();
            if (coreSettings != null) {
                if (coreSettings.isFullScreenDisplay()) {//全屏显示
                    Log.d(TAG, "fullScreen是全屏哦");
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setTheme(R.style.AppThemeFullScreen);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "to default fullScreen是全屏哦");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setTheme(R.style.AppThemeFullScreen);

        }
    }

    //---------------------------屏幕适配---------------------------------------end

    /**
     * 显示系统UI
     * @param visible
     */
    private void showSystemUi(boolean visible) {
        // Only reverse products, or devices whose reverse-custom property or customer id equals
        // one of the listed values, touch the system UI; every other device returns without a
        // change. true clears FLAG_FULLSCREEN and keeps a stable layout that extends under the
        // bars. false adds FLAG_FULLSCREEN and sticky-immersive flags that hide the status and
        // navigation bars until the user swipes.
        String rplayCustomer = MirrorSystemProperties.getSystemProperty("sys.quatetec.reverse.custom", "");
        String customer = MirrorSDKManager.getInstance().getCustomerId();
        Log.d(TAG, "rplayCustomer: " + rplayCustomer + ", showSystemUi: " + visible);
        if (FileUtil.isReverseProduct() || "hct_reverse".equals(rplayCustomer) || "hengchangtong".equals(customer)) {
            View decorView = getWindow().getDecorView();
            if (visible) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("activityLife", "onAttachedToWindow ");

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("activityLife", "onDetachedFromWindow ");

    }

    /**
     * 当app有焦点或者失去焦点的时候执行
     *
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Decides whether a focus change counts as entering or leaving the foreground. It records
        // the result in LauncherRecorder, runs the resume logic on focus gain, and passes the
        // change on to the SDK.
        super.onWindowFocusChanged(hasFocus);
        // Losing focus in either mirror-link phone mode, or in the wireless mode listed third, is
        // ignored by returning before any state is recorded. The only exception is the third mode
        // while LauncherRecorder reports the onPause period; that case continues to the normal
        // handling.
        if (!hasFocus && ("mirrorlink_wired".equals(MirrorSDKManager.getInstance().getPhoneMode())
                || "mirrorlink_wireless".equals(MirrorSDKManager.getInstance().getPhoneMode())
                || "airplay_wireless".equals(MirrorSDKManager.getInstance().getPhoneMode()))) {
            if ("onPause".equals(LauncherRecorder.getInstance().getActivityPeriod())
                    && "airplay_wireless".equals(MirrorSDKManager.getInstance().getPhoneMode())) {
                Log.d("activityLife", "onWindowFocusChanged: " + hasFocus + " android projection handle");
            } else {
                Log.d("activityLife", "onWindowFocusChanged: " + hasFocus + " android projection ignore");
                return;
            }
        }

        // For the two listed customer ids, losing focus while already recorded as foreground and
        // connected is also ignored. LauncherRecorder therefore keeps reporting foreground.
        if (("bohuida".equals(MirrorSDKManager.getInstance().getCustomerId())
                || "hengchangtong".equals(MirrorSDKManager.getInstance().getCustomerId()) )&& LauncherRecorder.getInstance().isForeground()
                && MirrorSDKManager.getInstance().isConnected() && !hasFocus) {
            return;
        }
        LauncherRecorder.getInstance().setForeground(hasFocus);
        Log.d("activityLife", "onWindowFocusChanged: " + hasFocus);
        // On focus gain the resume logic runs if the SDK reports the app in background, or if it
        // has not run since onStop or onDestroy cleared the flag. Example: after a stop and
        // restart with the SDK in foreground, it runs once. A later focus regain without a stop
        // skips it.
        if (hasFocus) {
            Log.d("activityLife", "foreground: " + MirrorSDKManager.getInstance().isForeground());
            if (!MirrorSDKManager.getInstance().isForeground()) {
                Log.d("activityLife", "onWindowFocusChanged,found still in background ");
                executeOnResumeLogic();
            } else {
                Log.d("activityLife", "onWindowFocusChanged,executeOnResumeLogic=" + executeOnResumeLogic);
                if (!executeOnResumeLogic) {
                    executeOnResumeLogic();
                }
            }

            // The system bars are hidden again on every focus gain, because onPause showed them
            // through showSystemUi(true).
            showSystemUi(false);
        }

        // Passes the focus change to the SDK, except for the not-full-screen sub-customer and the
        // customer ids listed.
        if (!mSubCustomer.equals("zhonghong") && !mCustomer.equals("xinchi") && !mCustomer.equals("zhonghong")) {
            MirrorSDKManager.getInstance().onWindowFocusChanged(hasFocus);
        }
        Log.d("activityLife", "onWindowFocusChanged end: " + hasFocus);
    }


    /**
     * Read by observer callbacks to check which launch mode started the current activity session.
     */
    public String getLaunchMode() {
        return launchMode;
    }

    private void setLaunchMode(String launcherMode) {
        this.launchMode = launcherMode;

    }



    /**
     * 如果WifiAP打开，则关闭
     *
     */
    private void disableWifiAp() {
        // Runs only for the customer id checked here. If the Wi-Fi hotspot is on, it is turned off
        // using its current configuration. Message 1000 (disconnected) and message 1011 call this
        // method.
        if (mCustomer.equals("zhonghong")) {
            boolean apEnable = MirrorWifiManager.getInstance().isWifiApEnabled();
            Log.d("wifiap", "disableWifiAp apEnable:" + apEnable);
            if (apEnable) {
                WifiConfiguration wifiConfiguration = MirrorWifiManager.getInstance().getWifiApConfiguration();
                MirrorWifiManager.getInstance().setWifiApEnabled(wifiConfiguration, false);
                Log.d("wifiap", "disableWifiAp setWifiApEnabled=false");
            }
        }
    }


    /**
     * True once executeOnResumeLogic has run since the last onStop or onDestroy.
     * onWindowFocusChanged reads it so that work is not repeated on every focus regain.
     */
    private boolean executeOnResumeLogic;

    @Override
    protected void onResume() {
        super.onResume();

        boolean isConnected = MirrorSDKManager.getInstance().isConnected();
        Log.d("activityLife", "onResume: isConnected=" + isConnected);
        Log.d("activityLife", "onResume: isMirroring=" + MirrorSDKManager.getInstance().isMirroring());
        // The system bars are hidden as soon as the activity resumes, before the SDK and
        // permission work below.
        showSystemUi(false);

        // LauncherRecorder's period is set to onResume here; onPause, onStop and onDestroy each
        // set their own value.
        LauncherRecorder.getInstance().setActivityPeriod("onResume");

        MirrorSDKManager.getInstance().onResume();

        boolean hasWriteExternalStoragePermission = (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        boolean hasRecordAudioPermission = (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
        boolean hasAccessFineLocationPermission = (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        // SD-reverse products also need fine location. All other products need only storage and
        // audio.
        boolean sdReverseProduct = FileUtil.isSdReverseProduct();
        // 是否已有所需权限
        boolean hasAllPermission = sdReverseProduct ? ((hasWriteExternalStoragePermission) && (hasRecordAudioPermission) && (hasAccessFineLocationPermission)) : ((hasWriteExternalStoragePermission) && (hasRecordAudioPermission));
        Log.d("grant", "onResume " +
                "hasWriteExternalStoragePermission=" + hasWriteExternalStoragePermission +
                "  hasRecordAudioPermission=" + hasRecordAudioPermission +
                "  hasAccessFineLocationPermission=" + hasAccessFineLocationPermission);
        // If any required permission is missing, the whole set is requested again with code 999.
        // The location manager setup and the write-settings prompt wait until a later onResume
        // finds everything granted, for example after the permission dialog closes and the
        // activity resumes.
        if (!hasAllPermission) {
            String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
            if (sdReverseProduct) {
                permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION};

            }
            ActivityCompat.requestPermissions(this, permission, 999);

        } else {
            SpeedPlayManager.getInstance().initLocationManager();
            // 是否有修改系统设置的权限
            if (!MirrorPermissionManager.getInstance().hasWriteSettingsPermission()) {
                applyWriteSettingsPermission();

            }
        }


        // Only the not-full-screen sub-customer reaches this block, the case onCreate skipped.
        // When connected, it switches to immersive full screen and shows TouchFragment.
        if (mSubCustomer.equals("zhonghong")) {//not fullScreen
            if (isConnected) {
                Log.d("activityLife", "onResume show MainFragment");
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
                mSpeedPlayFragmentManager.showFragment(TouchFragment.getInstance());
            }
        }

        // Stops the phone notification that onStop starts while a call status is set.
        NotificationService.stopNotify(this);

    }


    /**
     * 处理执行onResume的逻辑
     */
    private void executeOnResumeLogic() {
        // The flag is set first, so focus events arriving while the activity stays started skip
        // this work until onStop clears the flag.
        executeOnResumeLogic = true;
        MirrorSDKManager.getInstance().setSolutionActionEnter(true);

        // Looks up the SurfaceView again and hands it to the SDK before calling the SDK's
        // onResume.
        mSurfaceView = findViewById(R.id.main_video_surface_view);
        MirrorSDKManager.getInstance().setSurfaceView(mSurfaceView);
        MirrorSDKManager.getInstance().onResume();
        // Forces the idle MainFragment only when the SDK is neither connected nor mirroring. An
        // active session keeps its current fragment.
        if (!MirrorSDKManager.getInstance().isConnected() && !MirrorSDKManager.getInstance().isMirroring()) {
            if (mSpeedPlayFragmentManager != null) {
                Log.d("activityLife", "showMainFragment");
                mSpeedPlayFragmentManager.showFragment(MainFragment.getInstance());
            }
        }

        // Broadcast code 7 is sent on every run. Code 12 is added below only while the SDK is
        // connecting (1001) or connected (1002).
        BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(7);

        int connectStatus = MirrorSDKManager.getInstance().getConnectState();
        Log.d(TAG, "是正在连接中onResume?: " + connectStatus);
        // 1001: connecting, 1002: connected
        if (connectStatus == 1001) {
            Log.d(TAG, "是正在连接中onResume");
            QuatetecMsgHandlerCenter.dispatchMessage(1001);
        }
        if (connectStatus == 1001 || connectStatus == 1002) {
            BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(12);
        }

        // With a device uuid but no activation, the server is asked again and the activation
        // dialog is shown. Without a uuid, nothing is shown.
        boolean productActivated = MirrorSDKManager.getInstance().isProductActivated();
        String deviceId = MirrorSDKManager.getInstance().getMfiUuid();
        if (!productActivated && !TextUtils.isEmpty(deviceId)) {
            retryCheckActivatedStatus();
            showActivateDialog();
        }
    }

    /**
     * Asks the SDK to check the device's activation state again. All three listener methods are
     * empty, so the result causes no direct change in this class.
     */
    private void retryCheckActivatedStatus() {
        MirrorSDKManager.getInstance().requestCheckDeviceActivatedState(new ActivateResultListener() {
            @Override
            public void onReallySuccess(int status) {

            }

            @Override
            public void onFailure(String error) {

            }

            @Override
            public void onCodeError(int code, String iAsyncTaskBean) {

            }
        });
    }

    public void showSkipWifiApActivityDialog() {
        // Message 100 shows this dialog after three or more failed hotspot openings. It returns
        // only while a dialog is actually showing, so a dismissed dialog that was never set to
        // null is replaced by a new one.
        if (mSkipWifiApActivityDialog != null && mSkipWifiApActivityDialog.isShowing()) {
            return;
        }
        Log.d(TAG, "showSkipWifiApActivityDialog");
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_manual_open_wifiap, null);

        ConstraintLayout cl_dialog = (ConstraintLayout) dialogView.findViewById(R.id.cl_dialog);
        Button btn_retry = (Button) dialogView.findViewById(R.id.btn_retry);
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open Settings ,try to open WifiAp
                try {
                    // Tries the tether-settings action first. If no activity handles it, it falls
                    // back to the explicit Settings TetherSettings component. Both failures are
                    // only logged.
                    Intent intent = new Intent("com.android.settings.WIFI_TETHER_SETTINGS");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                    MainActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException error) {
                    Log.e(TAG, "showSkipWifiApActivityDialog start WIFI_TETHER_SETTINGS error=" + error.toString());
                    try {
                        Intent intent = new Intent();
                        intent.setClassName("com.android.settings", "com.android.settings.TetherSettings");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                        MainActivity.this.startActivity(intent);
                    } catch (ActivityNotFoundException error2) {
                        Log.e(TAG, "showSkipWifiApActivityDialog start com.android.settings.TetherSettings error=" + error2.toString());
                    }
                }
                // The dialog is dismissed whether or not a settings screen was opened.
                hideSkipWifiApActivityDialog();
            }
        });

        // In landscape the dialog takes 65% x 60% of the screen: for example, 1280 x 720 gives 832
        // x 432 px. Portrait uses 56.6% x 23.3%.
        int imgWidth = (int) (ScreenUtil.getInstance().getWidthPixels() * 0.65);
        int imgHeight = (int) (ScreenUtil.getInstance().getHeightPixels() * 0.60);
        if (PhoneUtil.getInstance().isScreenOrientationPortrait(this)) {
            // 竖屏
            imgWidth = (int) (ScreenUtil.getInstance().getWidthPixels() * 0.566);
            imgHeight = (int) (ScreenUtil.getInstance().getHeightPixels() * 0.233);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                imgWidth, imgHeight);
        cl_dialog.setLayoutParams(lp);

        mSkipWifiApActivityDialog = new CustomDialog(this, dialogView, true, false);
        mSkipWifiApActivityDialog.show();

    }

    private void hideSkipWifiApActivityDialog() {
        if (mSkipWifiApActivityDialog != null) {
            Log.d(TAG, "hideSkipWifiApActivityDialog");
            mSkipWifiApActivityDialog.dismiss();
            mSkipWifiApActivityDialog = null;
        }
    }

    private void showWifiApNoPasswordActivityDialog() {
        // sd_status_notify(100) shows this dialog. Unlike the skip dialog, it returns whenever the
        // field is non-null, so it appears at most once until hideWifiApNoPasswordActivityDialog
        // sets the field to null. Its button closes the dialog and finishes the activity.
        if (mWifiApNoPasswordActivityDialog != null) {
            return;
        }
        Log.d(TAG, "showWifiApNoPasswordActivityDialog");
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_manual_open_wifiap, null);

        ConstraintLayout cl_dialog = (ConstraintLayout) dialogView.findViewById(R.id.cl_dialog);
        Button btn_retry = (Button) dialogView.findViewById(R.id.btn_retry);
        TextView tv_warnContent = (TextView) dialogView.findViewById(R.id.tv_warnContent);

        tv_warnContent.setText(R.string.connect_failed_no_wifiap_password);

        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWifiApNoPasswordActivityDialog();
                MainActivity.this.finish();
            }
        });

        // The width is 56.6% of the screen in both orientations. The height is 40% in landscape
        // and 23.3% in portrait.
        int imgWidth = (int) (ScreenUtil.getInstance().getWidthPixels() * 0.566);
        int imgHeight = (int) (ScreenUtil.getInstance().getHeightPixels() * 0.40);
        if (PhoneUtil.getInstance().isScreenOrientationPortrait(this)) {
            // 竖屏
            imgWidth = (int) (ScreenUtil.getInstance().getWidthPixels() * 0.566);
            imgHeight = (int) (ScreenUtil.getInstance().getHeightPixels() * 0.233);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                imgWidth, imgHeight);
        cl_dialog.setLayoutParams(lp);

        mWifiApNoPasswordActivityDialog = new CustomDialog(this, dialogView, true, true);
        mWifiApNoPasswordActivityDialog.show();

    }

    private void hideWifiApNoPasswordActivityDialog() {
        if (mWifiApNoPasswordActivityDialog != null) {
            Log.d(TAG, "hideWifiApNoPasswordActivityDialog");
            mWifiApNoPasswordActivityDialog.dismiss();
            mWifiApNoPasswordActivityDialog = null;
        }
    }

    private void showActivateDialog() {
        // Builds and shows the activation prompt. It does nothing if there is no device uuid or if
        // activateTipsDialog already exists.
        Log.d(TAG, "showActivateDialog,uuid: " + MirrorSDKManager.getInstance().getMfiUuid());
        if (TextUtils.isEmpty(MirrorSDKManager.getInstance().getMfiUuid())) {
            return;
        }
        Log.d(TAG, "showActivateDialog,activated: " + MirrorSDKManager.getInstance().isProductActivated());

        if (activateTipsDialog != null) {
            return;
        }

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_activate_tips, null);

        TextView tv_warnContent = (TextView) dialogView.findViewById(R.id.tv_warnContent);
        // The message asks for the Fennora APK activation first and falls back to the
        // device-activation text. It is chosen once, when the dialog is built.
        if (!MirrorSDKManager.getInstance().isFennoraApkActivated()) {
            tv_warnContent.setText(getResources().getString(R.string.text_warn_activate_fennora));
        } else {
            tv_warnContent.setText(getResources().getString(R.string.dialog_activate_2));
        }

        ConstraintLayout cl_dialog = (ConstraintLayout) dialogView.findViewById(R.id.cl_dialog);
        final Button btn_retry = (Button) dialogView.findViewById(R.id.btn_retry);

        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the Fennora APK is not activated, the button asks the SDK to check it
                // again and shows a toast right away. If that check later reports it activated,
                // performClick runs this handler again, which then takes the device-activation
                // branch.
                if (!MirrorSDKManager.getInstance().isFennoraApkActivated()) {
                    MirrorSDKManager.getInstance().requestCheckFennoraActivatedState(new ActivateResultListener() {
                        @Override
                        public void onReallySuccess(int status) {
                            boolean activated = MirrorSDKManager.getInstance().isFennoraApkActivated();
                            if (activated) {
                                btn_retry.performClick();
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                        }

                        @Override
                        public void onCodeError(int code, String iAsyncTaskBean) {

                        }
                    });

                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String content = getResources().getString(R.string.text_warn_activate_fennora);
                            // A duration of 0 is Toast.LENGTH_SHORT.
                            Toast.makeText(MainActivity.this, content, 0).show();
                        }
                    });

                } else {
                    // The device-activation check needs a network connection. Without one, a long
                    // toast appears and the button label stays the same.
                    if (NetworkUtils.isNetworkAvailable()) {
                        // The label shows loading until a callback changes it. On status 1 the
                        // dialog is dismissed without restoring the label.
                        btn_retry.setText(R.string.loading);
                        MirrorSDKManager.getInstance().requestCheckDeviceActivatedState(new ActivateResultListener() {
                            @Override
                            public void onReallySuccess(int status) {
                                // Status 1 closes the dialog. Any other status opens
                                // PurchaseFragment if a device uuid exists, and leaves the dialog
                                // on screen.
                                if (status == 1) {
                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideActivateDialog();
                                        }
                                    });

                                } else {
                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mSpeedPlayFragmentManager != null) {
                                                String deviceId = MirrorSDKManager.getInstance().getMfiUuid();
                                                if (!TextUtils.isEmpty(deviceId)) {
                                                    mSpeedPlayFragmentManager.showFragment(PurchaseFragment.getInstance());
                                                }
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                // On failure the button label is restored so the user can try
                                // again.
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        btn_retry.setText(R.string.text_retry);
                                    }
                                });
                            }

                            @Override
                            public void onCodeError(int code, String iAsyncTaskBean) {
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        btn_retry.setText(R.string.text_retry);
                                        // Code 10008 closes the dialog and opens PurchaseFragment,
                                        // the same screen a non-1 status leads to. Every other
                                        // error code only restores the label.
                                        if (code == 10008) {
                                            hideActivateDialog();
                                            if (mSpeedPlayFragmentManager != null) {
                                                String deviceId = MirrorSDKManager.getInstance().getMfiUuid();
                                                if (!TextUtils.isEmpty(deviceId)) {
                                                    mSpeedPlayFragmentManager.showFragment(PurchaseFragment.getInstance());
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        });

                    } else {
                        Toast.makeText(MainActivity.this, R.string.text_network_unavailable, Toast.LENGTH_LONG).show();
                    }
                }


            }
        });

        // The width is 56.6% of the screen in both orientations. The height is 43.3% in landscape
        // and 23.3% in portrait.
        int imgWidth = (int) (ScreenUtil.getInstance().getWidthPixels() * 0.566);
        int imgHeight = (int) (ScreenUtil.getInstance().getHeightPixels() * 0.433);
        if (PhoneUtil.getInstance().isScreenOrientationPortrait(this)) {
            // 竖屏
            imgWidth = (int) (ScreenUtil.getInstance().getWidthPixels() * 0.566);
            imgHeight = (int) (ScreenUtil.getInstance().getHeightPixels() * 0.233);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                imgWidth, imgHeight);
        cl_dialog.setLayoutParams(lp);

        activateTipsDialog = new CustomDialog(this, dialogView, true, true);
        activateTipsDialog.show();

    }

    private void hideActivateDialog() {
        // Sets the field to null after dismissing, so showActivateDialog can build a new dialog.
        // onStop also calls this method, so the dialog is dropped when the activity stops.
        if (activateTipsDialog != null) {
            activateTipsDialog.dismiss();
            activateTipsDialog = null;
        }
    }

    @Override
    protected void onPause() {
        // Records the onPause period that onWindowFocusChanged checks, tells the SDK, and sends
        // vehicle broadcast code 8. showSystemUi(true) then lets the system bars return while the
        // activity is paused.
        super.onPause();
        Log.d("activityLife", "onPause");
        LauncherRecorder.getInstance().setActivityPeriod("onPause");

        MirrorSDKManager.getInstance().onPause();

        BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(8);
        showSystemUi(true);
        if ("bohuida".equals(MirrorSDKManager.getInstance().getCustomerId()) && LauncherRecorder.getInstance().isForeground()) {
            LauncherRecorder.getInstance().setForeground(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clearing the flag makes the next focus gain run executeOnResumeLogic again.
        executeOnResumeLogic = false;
        LauncherRecorder.getInstance().setActivityPeriod("onStop");
        hideActivateDialog();
        // The launch mode is cleared, so a later hang-up or speech-state callback no longer
        // finishes the activity because of the old intent.
        setLaunchMode("");
        MirrorSDKManager.getInstance().onStop();

        // A phone-status property of "1" starts NotificationService, and onResume stops it again.
        // If the property is unset, the default "0" means no notification.
        String phoneStatus = MirrorSystemProperties.getSystemProperty("sys.quatetec.speedplay.phonestatus", "0");
        boolean isPhone = phoneStatus.equals("1");
        Log.d("activityLife", "onStop isPhone=" + isPhone);
        if (isPhone) {//hasPhoneNotification
            NotificationService.startNotify(this);
        }
        BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(9);
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate registered: the SDK observer, the message handler, the surface
        // callback and the home-key receiver. Exceptions from unregistering the receiver are
        // caught and ignored.
        super.onDestroy();
        executeOnResumeLogic = false;
        Log.d("activityLife", "onDestroy");
        LauncherRecorder.getInstance().setActivityPeriod("onDestroy");
        MirrorSDKManager.getInstance().onDestroy();
        MirrorSDKManager.getInstance().removeMirrorTool(mUIMirrorObserver);

        QuatetecMsgHandlerCenter.unRegisterMessageHandler(mMainActivityHandler);

        if (mSurfaceView != null && mSurfaceView.getHolder() != null) {
            mSurfaceView.getHolder().removeCallback(this);
            Log.d("surfaceLife", "MainActivity destroy,remove surface callback");
        }
        try {
            unregisterHomeKeyReceiver(this);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isForeground = MirrorSDKManager.getInstance().isForeground();
        boolean isConnected = MirrorSDKManager.getInstance().isConnected();
        String customerId = MirrorSDKManager.getInstance().getCustomerId();
        Log.d("key", "dispatchKeyEvent the key: " + event.getKeyCode() + " event: " + event.toString());
        Log.d("key", "dispatchKeyEvent isForeground=" + isForeground + "  isConnected=" + isConnected
                + "  customerId=" + customerId);

        if (isForeground && isConnected) {
            // For this customer, media, BACK, DPAD and ENTER events are forwarded on both key down
            // and key up. The custom codes 555, 666, 777 and 1500 act only on ACTION_UP, so each
            // press sends a single request.
            if ("hengchangtong".equals(customerId)) {
                int keyCode = event.getKeyCode();
                if (KeyEvent.KEYCODE_MEDIA_NEXT == keyCode || KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode
                        || KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode || KeyEvent.KEYCODE_MEDIA_PLAY == keyCode
                        || KeyEvent.KEYCODE_MEDIA_PAUSE == keyCode || KeyEvent.KEYCODE_BACK == keyCode
                        || KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_DPAD_DOWN == keyCode ||
                        KeyEvent.KEYCODE_DPAD_UP == keyCode || KeyEvent.KEYCODE_DPAD_LEFT == keyCode ||
                        KeyEvent.KEYCODE_DPAD_RIGHT == keyCode || KeyEvent.KEYCODE_ENTER == keyCode) {
                    MirrorSDKManager.getInstance().notifyKeyEventChange(event);
                } else if (555 == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
                    // 接听
                    MirrorSDKManager.getInstance().sendKeyEventRequest(KeyEvent.KEYCODE_CALL);
                } else if (666 == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
                    // 挂断
                    MirrorSDKManager.getInstance().sendKeyEventRequest(KeyEvent.KEYCODE_ENDCALL);
                } else if (777 == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
                    // Code 777 sends KEYCODE_CALL while the phone is in a call and KEYCODE_ENDCALL
                    // otherwise.
                    if (MirrorSDKManager.getInstance().isPhoneInCall()) {
                        MirrorSDKManager.getInstance().sendKeyEventRequest(KeyEvent.KEYCODE_CALL);
                    } else {
                        MirrorSDKManager.getInstance().sendKeyEventRequest(KeyEvent.KEYCODE_ENDCALL);
                    }
                } else if (1500 == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
                    // 语音
                    MirrorSDKManager.getInstance().sendKeyEventRequest(1500);
                }
            } else if ("xiaoqiang".equals(customerId) || "nwd".equals(customerId)
                    || "dingwei".equals(customerId)) {
                int keyCode = event.getKeyCode();
                if ("xiaoqiang".equals(customerId)) {
                    // For this customer, reverse products forward the full media and navigation
                    // set. Other products forward only DPAD, ENTER and BACK.
                    if (FileUtil.isReverseProduct()) {
                        if (KeyEvent.KEYCODE_MEDIA_NEXT == keyCode || KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode
                                || KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode || KeyEvent.KEYCODE_MEDIA_PLAY == keyCode
                                || KeyEvent.KEYCODE_MEDIA_PAUSE == keyCode || KeyEvent.KEYCODE_BACK == keyCode
                                || KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_DPAD_DOWN == keyCode ||
                                KeyEvent.KEYCODE_DPAD_UP == keyCode || KeyEvent.KEYCODE_DPAD_LEFT == keyCode ||
                                KeyEvent.KEYCODE_DPAD_RIGHT == keyCode || KeyEvent.KEYCODE_ENTER == keyCode) {
                            MirrorSDKManager.getInstance().notifyKeyEventChange(event);
                        }
                    } else {
                        if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode ||
                                KeyEvent.KEYCODE_DPAD_UP == keyCode || KeyEvent.KEYCODE_DPAD_LEFT == keyCode ||
                                KeyEvent.KEYCODE_DPAD_RIGHT == keyCode || KeyEvent.KEYCODE_ENTER == keyCode ||
                                KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_BACK == keyCode) {
                            MirrorSDKManager.getInstance().notifyKeyEventChange(event);
                        }
                    }
                } else if ("dingwei".equals(customerId)) {
                    // Media keys are forwarded only in the two phone modes checked below, and only
                    // while AndroidAutoManager reports no music playing. Every other key is left
                    // to normal handling.
                    boolean isAAPlaying = AndroidAutoManager.getInstance().isAndroidAutoMusicPlaying();
                    String phoneMode = SpeedPlayManager.getInstance().getPhoneMode();
                    Log.d(TAG, "keyCode=" + keyCode + "  " + isAAPlaying + "   phoneMode=" + phoneMode);
                    if (!TextUtils.isEmpty(phoneMode)
                            && (phoneMode.equals("auto_wired") || phoneMode.equals("auto_wireless"))) {
                        if ((KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode || KeyEvent.KEYCODE_MEDIA_NEXT == keyCode
                                || KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode || KeyEvent.KEYCODE_MEDIA_PLAY == keyCode
                                || KeyEvent.KEYCODE_MEDIA_PAUSE == keyCode) && !isAAPlaying) {
                            MirrorSDKManager.getInstance().notifyKeyEventChange(event);
                        }
                    }
                }
            } else {
                // The default set matches the first customer's set without DPAD left and right.
                int keyCode = event.getKeyCode();
                if (KeyEvent.KEYCODE_MEDIA_NEXT == keyCode || KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode
                        || KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode || KeyEvent.KEYCODE_MEDIA_PLAY == keyCode
                        || KeyEvent.KEYCODE_MEDIA_PAUSE == keyCode || KeyEvent.KEYCODE_BACK == keyCode
                        || KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_DPAD_CENTER == keyCode
                        || KeyEvent.KEYCODE_DPAD_DOWN == keyCode || KeyEvent.KEYCODE_DPAD_UP == keyCode) {
                    MirrorSDKManager.getInstance().notifyKeyEventChange(event);
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * This observer turns SDK callbacks into QuatetecMsgHandlerCenter messages. Any direct view work
     * is posted with runOnUiThread so it runs on the main thread whatever thread the callback
     * uses.
     */
    private final class UIMirrorObserver extends MirrorObserver {

        @Override
        public void onMirrorConnectStatusChange(int status) {
            Log.d(TAG, "onMirrorConnectStatusChange: " + status);
            QuatetecMsgHandlerCenter.dispatchMessage(status);
            Log.d(TAG, "onMirrorConnectStatusChange: " + status + "  dispatched");
        }

        @Override
        public void onCarplayRunningEnvironmentError(int code) {
            QuatetecMsgHandlerCenter.dispatchMessage(7000);
        }

        @Override
        public void onProductActivatedFailure(int code) {
            // Message 4522 is dispatched directly. The toast is posted to the UI thread because
            // this callback may arrive on another thread.
            QuatetecMsgHandlerCenter.dispatchMessage(4522);

            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, R.string.text_activate_code_failed, Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public void onProductActivatedSuccess() {
            // Message 4521 is sent first. Then, on the UI thread, the activation dialog closes,
            // MainFragment refreshes its activation icon, a success toast appears, and the APK
            // info broadcast is sent.
            QuatetecMsgHandlerCenter.dispatchMessage(4521);
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideActivateDialog();

                    if (MainFragment.getInstance() != null) {
                        MainFragment.getInstance().refreshActivateProductIcon();
                    }

                    Toast.makeText(MainActivity.this, R.string.text_activate_code_success, Toast.LENGTH_LONG).show();
                    BroadcastSenderManager.getInstance().sendCarplayApkInfo();
                }
            });

        }

        @Override
        public void onProductUndoActivatedAuth() {
            // Code 4523 reaches MsgMainActivityHandler, which checks activation again and shows
            // the dialog if it is still needed. The icon refresh and broadcast run on the UI
            // thread.
            QuatetecMsgHandlerCenter.dispatchMessage(4523);

            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    if (MainFragment.getInstance() != null) {
                        MainFragment.getInstance().refreshActivateProductIcon();
                    }

                    BroadcastSenderManager.getInstance().sendCarplayApkInfo();
                }
            });
        }

        @Override
        public void onWifiAPSwitchState(int state) {
            // The hotspot state travels in arg1 of message 100, which the handler's case 100
            // reads.
            QuatetecMsgHandlerCenter.dispatchMessage(100, state, 0, null);
        }

        @Override
        public void onLinkPhoneHangupTheCall() {
            Log.d("hang", "!isForegroundBeforePhone: " + !SpeedPlayManager.getInstance().isForegroundBeforePhone());
            // The activity finishes after a hang-up only if it was not in foreground before the
            // call and was started with the "phone_in_call" launch mode. Otherwise it stays open.
            if (!SpeedPlayManager.getInstance().isForegroundBeforePhone()) {
                Log.d("hang", "launcherMode: " + getLaunchMode());
                if ("phone_in_call".equals(getLaunchMode())) {
                    MainActivity.this.finish();

                }
            }

        }

        @Override
        public void onCarPlaySiriState(int ResultCode, int nSpeechMode) {
            // Only speech mode -1 has an effect: it finishes the activity if the launch mode is
            // the speech one checked here. Modes 0, 1 and 2 are only logged.
            switch (nSpeechMode) {
                case -1:
                    Log.d(TAG, "CarplaySpeechMode_None -1");
                    if ("Carplay_Siri".equals(getLaunchMode())) {
                        MainActivity.this.finish();
                    }
                    break;
                case 0:
                    Log.d(TAG, "CarplaySpeechMode_NotApplicable 0");
                    break;
                case 1:
                    Log.d(TAG, "CarplaySpeechMode_Speaking 1");
                    break;
                case 2:
                    Log.d(TAG, "CarplaySpeechMode_Recognizing 2");
                    break;
            }

        }

        @Override
        public void onIPhonePluginOtgInterface(boolean isAiPC) {
            // The OTG hint toast appears only when the flag is true. A duration of 0 is a short
            // toast.
            if (isAiPC) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, R.string.text_otg_tips, 0).show();
                    }
                });
            }
        }

        @Override
        public void onCarPlayPhoneBluetoothName(String name) {
            // Null or empty names are ignored. Any other name is shown as a long IToast on the UI
            // thread.
            if (TextUtils.isEmpty(name)) {
                return;
            }
            Log.d(TAG, "onCarPlayPhoneBluetoothName name=" + name);
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IToast.showLong(name);
                }
            });
        }

        @Override
        public void onRequestSettingsWrite() {
        }

        @Override
        public void onRequestDisableBluetooth() {
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void onRequestRuntimePermissions(int requestCode, String... permissions) {
            // Passes SDK permission requests to the platform runtime API. The results come back to
            // onRequestPermissionsResult, which only logs them.
            MainActivity.this.requestPermissions(permissions, requestCode);
        }

        @Override
        public void onReceiveDeviceId(String deviceId) {
            Log.d(TAG, "onReceiveDeviceId: " + deviceId);
            // A non-empty device id dispatches message 102, which MsgMainActivityHandler uses to
            // check activation again and show the activation dialog.
            if (!TextUtils.isEmpty(deviceId)) {
                QuatetecMsgHandlerCenter.dispatchMessage(102);
            }
        }

        @Override
        public void onHalLayerErrorCodeChange() {
            Log.d(TAG, "onHalLayerErrorCodeChange");
            QuatetecMsgHandlerCenter.dispatchMessage(103);
        }

        @Override
        public void onNetworkAvailable() {
            // When the network comes back, the activation check runs again under the same
            // conditions as in executeOnResumeLogic, but without showing the dialog.
            boolean productActivated = MirrorSDKManager.getInstance().isProductActivated();
            String deviceId = MirrorSDKManager.getInstance().getMfiUuid();
            if (!productActivated && !TextUtils.isEmpty(deviceId)) {
                retryCheckActivatedStatus();
            }
        }

        @Override
        public void onBluetoothConnectStatus(int nStatus) {
            // The Bluetooth status is passed on as the argument of message 104.
            QuatetecMsgHandlerCenter.dispatchMessage(104, nStatus);
        }

        @Override
        public void sd_status_notify(int notify) {
            // 100: wifi ap connect failed, no password
            if (notify == 100) {
                showWifiApNoPasswordActivityDialog();
            }
            // Every notify value, including 100, is also dispatched as message 106 with the value
            // as its argument.
            QuatetecMsgHandlerCenter.dispatchMessage(106, notify);
        }

    }

    @SuppressLint("HandlerLeak")
    private class MsgMainActivityHandler extends QuatetecMsgBaseHandler {

        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                Log.d("activityLife", "UICommonParams.MSG_CONNECT_STATUS_CONNECTED show touchFragment");
                if (mSpeedPlayFragmentManager.getCurrentFragment() != TouchFragment.getInstance()) {
                    mSpeedPlayFragmentManager.showFragment(TouchFragment.getInstance());
                }
            }
        };

        @Override
        public void careAbout() {
            addMsg(1001);
            addMsg(1002);
            addMsg(1000);
            addMsg(4523);
            addMsg(100);
            addMsg(6000);
            addMsg(102);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // product activation revoked / device id received
                case 4523:
                // Both activation revoked (4523) and device id received (102) settle the
                // activation dialog the same way: hide it if the product is activated, otherwise
                // check again and show it.
                case 102:
                    if (MirrorSDKManager.getInstance().isProductActivated()) {
                        hideActivateDialog();
                    } else {
                        retryCheckActivatedStatus();
                        showActivateDialog();
                    }
                    break;

                // connecting
                case 1001: {
                    // Connecting always returns to MainFragment with its loading view, even from
                    // TouchFragment.
                    if (mSpeedPlayFragmentManager != null) {
                        mSpeedPlayFragmentManager.showFragment(MainFragment.getInstance());
                        MainFragment.getInstance().showLoading();
                    }
                    break;
                }

                // connected
                case 1002: {
                    // Window flags and IToast are touched only on the UI thread. The fragment
                    // switch below runs directly on the handler's thread.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(mSubCustomer) && mSubCustomer.equals("zhonghong")) {
                                Log.d(TAG, "MSG_CONNECT_STATUS_CONNECTED full");
                                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
                            }

                            IToast.hide();
                        }
                    });

                    if (mSpeedPlayFragmentManager != null) {
                        String phoneMode = MirrorSDKManager.getInstance().getPhoneMode();
                        // Both mirror-link branches switch to TouchFragment when it is not already
                        // shown; isPhoneLinkMirroring changes only the log line.
                        if ("mirrorlink_wired".equals(phoneMode)
                                || "mirrorlink_wireless".equals(phoneMode)) {
                            if (MirrorSDKManager.getInstance().isPhoneLinkMirroring()) {
                                if (mSpeedPlayFragmentManager.getCurrentFragment() != TouchFragment.getInstance()) {
                                    Log.d("mirrorlink", "show touch fragment");
                                    mSpeedPlayFragmentManager.showFragment(TouchFragment.getInstance());
                                }
                            } else {
                                if (mSpeedPlayFragmentManager.getCurrentFragment() != TouchFragment.getInstance()) {
                                    Log.d("mirrorlink", "show TouchFragment fragment");
                                    mSpeedPlayFragmentManager.showFragment(TouchFragment.getInstance());
                                }
                            }
                        } else {
                            // Every other mode dispatches message 9999 first. It then shows
                            // TouchFragment unless the sub-customer is the not-full-screen one,
                            // which onResume handles.
                            QuatetecMsgHandlerCenter.dispatchMessage(9999);
                            if (!mSubCustomer.equals("zhonghong")) {
                                if (mSpeedPlayFragmentManager.getCurrentFragment() != TouchFragment.getInstance()) {
                                    mSpeedPlayFragmentManager.showFragment(TouchFragment.getInstance());
                                }
                            }
                        }
                        // MainFragment's loading view is hidden on every connected path where the
                        // fragment manager exists.
                        MainFragment.getInstance().hideLoading();
                    }

                    break;
                }

                // disconnected
                case 1000: {
                    // Disconnecting turns off the hotspot for the customer checked in
                    // disableWifiAp, and restores visible system UI for the not-full-screen
                    // sub-customer.
                    disableWifiAp();
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(mSubCustomer) && mSubCustomer.equals("zhonghong")) {
                                Log.d(TAG, "MSG_CONNECT_STATUS_DISCONNECTED not full");
                                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                            }
                        }
                    });

                    int formerConnectStatus = MirrorSDKManager.getInstance().getFormerConnectState();
                    // A former state of 1002 means a live session just ended. The activity
                    // finishes if CoreSettings asks to auto-hide on disconnect, otherwise it
                    // returns to the idle MainFragment. Any other former state, such as an aborted
                    // connecting attempt, returns to MainFragment unless the developer help
                    // fragment is open.
                    if (formerConnectStatus == 1002) {
                        boolean isAutoHideOnDisconnected = MirrorSDKManager.getInstance().getCoreSettings().isAutoHideOnDisconnected();
                        if (isAutoHideOnDisconnected) {
                            MainActivity.this.finish();

                        } else {
                            if (mSpeedPlayFragmentManager != null) {
                                mSpeedPlayFragmentManager.showFragment(MainFragment.getInstance());
                                MainFragment.getInstance().hideLoading();
                            }
                        }
                    } else {
                        if (mSpeedPlayFragmentManager != null) {
                            if (mSpeedPlayFragmentManager.getCurrentFragment() != OpenDevelopHelpFragment.getInstance()) {
                                mSpeedPlayFragmentManager.showFragment(MainFragment.getInstance());
                                MainFragment.getInstance().hideLoading();
                            }
                        }
                    }

                    break;
                }

                // wifi ap state change
                case 100: {
                    int state = msg.arg1;
                    // Only the failed state (14) and the enabled state (13) act. On failure the
                    // skip dialog appears once the failure count reaches 3; for example, the
                    // second failure only logs and the third shows the dialog. Reaching enabled
                    // removes the dialog.
                    switch (state) {
                        case 14:
                            int wifiApOpenFailedCount = SpeedPlayManager.getInstance().getWifiApOpenFailedCount();
                            Log.d("wifi_ui", "WIFI_AP_STATE_FAILED count=" + wifiApOpenFailedCount);
                            if (wifiApOpenFailedCount >= 3) {
                                showSkipWifiApActivityDialog();
                            }
                            break;
                        case 13:
                            Log.d("wifi_ui", "WIFI_AP_STATE_ENABLED");
                            hideSkipWifiApActivityDialog();
                            break;
                        case 12:
                            Log.d("wifi_ui", "WIFI_AP_STATE_ENABLING");
                            break;
                        case 10:
                            Log.d("wifi_ui", "WIFI_AP_STATE_DISABLING");
                            break;
                        case 11:
                            Log.d("wifi_ui", "WIFI_AP_STATE_DISABLED");
                            break;
                        default:
                    }
                    break;
                }

                // exit request
                case 6000:
                    // An exit request ends the whole process through exitApp.
                    exitApp();

                    break;

                case 1011:
                    // Turns off the hotspot without any other UI change, unlike case 1000.
                    disableWifiAp();
                    break;

                default:
                    break;

            }
        }

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * video surfaceView holder callback
     * @param holder
     */

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A surface created while already connected, such as on return from background, dispatches
        // 1002 again so the connected UI is rebuilt. Mirror-link modes and the not-full-screen
        // sub-customer are left out. In all cases the surface is then passed to the SDK.
        boolean isConnected = MirrorSDKManager.getInstance().isConnected();
        Log.d("surfaceLife", "surfaceCreated ,Mirror is connected=" + isConnected);
        if (isConnected) {
            String phoneMode = MirrorSDKManager.getInstance().getPhoneMode();
            if (!"mirrorlink_wired".equals(phoneMode)
                    && !"mirrorlink_wireless".equals(phoneMode)
                    && !mSubCustomer.equals("zhonghong")) {
                QuatetecMsgHandlerCenter.dispatchMessage(1002);

            }
        }
        MirrorSDKManager.getInstance().surfaceCreated(mSurfaceView);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("surfaceLife", "MainActivity surfaceChanged callback");
        // Passes the new format and pixel size of the surface to the SDK.
        MirrorSDKManager.getInstance().surfaceChanged(mSurfaceView, format, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("surfaceLife", "MainActivity surfaceDestroyed callback");
        // Tells the SDK that the surface is gone.
        MirrorSDKManager.getInstance().surfaceDestroyed(mSurfaceView);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back never finishes this activity. When
        // disconnected, the current fragment may handle it, and if it does not, nothing happens.
        // When connected, two presses within 600 ms send the user to the home screen.
        Log.d("back", "onBackPressed");
        if (!MirrorSDKManager.getInstance().isConnected()) {

            BaseFragment baseFragment = mSpeedPlayFragmentManager.getCurrentFragment();
            if (baseFragment != null) {
                if (baseFragment.onBackPressed()) {
                    return;
                }
            }

        } else {
            if (interceptDoubleClick()) {
                openExitAppDialog();
            }
        }
    }


    private boolean interceptDoubleClick() {
        // Shifts the older stamp left and stores the current uptime, then returns true if the
        // previous press was at most 600 ms ago. Example: presses at 5000 and 5400 ms leave [5000,
        // 5400]; 5000 >= 4800, so true. From the initial [0, 0], the first press at 5000 gives [0,
        // 5000]; 0 < 4400, so false.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (mHits[0] >= (mHits[mHits.length - 1] - 600)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Go to the home screen
     */
    public void openExitAppDialog() {

        // No dialog is shown: it starts the home screen in a new task without finishing this
        // activity, then sends the back-exit broadcast.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
        // send broadcast Carplay exit
        BroadcastSenderManager.getInstance().sendCarplayBackExitBoadcast();

    }

    /**
     * Exit quit the application
     */
    private void exitApp() {
        // Marks a normal exit in a system property and asks the SDK to go to background and stop.
        // It then calls finish and kills its own process, so nothing after killProcess runs, and
        // callbacks that finish would normally trigger may not get to run.
        MirrorSystemProperties.setSystemProperty("sys.speedplay.exit.mode", "normal");
        MirrorSDKManager.getInstance().gotoBackgroundAndStop();
        finish();
        Log.d("VendorBroadcastReceiver", "gotoBackgroundAndStop ");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public SpeedPlayFragmentManager getSpeedPlayFragmentManager() {
        return mSpeedPlayFragmentManager;
    }

    /**
     * broadcast receiver
     *
     *
     */
    private static HomeWatcherReceiver mHomeKeyReceiver;

    private static void registerHomeKeyReceiver(Context context) {
        // Registers a new HomeWatcherReceiver for ACTION_CLOSE_SYSTEM_DIALOGS, which the system
        // sends when system dialogs close, for example after a Home press. The receiver is kept in
        // a static field, so each registration replaces the stored reference.
        Log.i(TAG, "registerHomeKeyReceiver");
        mHomeKeyReceiver = new HomeWatcherReceiver();
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(mHomeKeyReceiver, homeFilter);
    }

    private static void unregisterHomeKeyReceiver(Context context) {
        // Unregisters the stored receiver from the given context. onDestroy wraps this call in
        // try/catch because unregisterReceiver throws IllegalArgumentException for a receiver that
        // is not registered.
        Log.i(TAG, "unregisterHomeKeyReceiver");
        if (null != mHomeKeyReceiver) {
            context.unregisterReceiver(mHomeKeyReceiver);
        }
    }

}
