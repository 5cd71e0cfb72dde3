/*
 * Runs the one-time start-up of the mirroring core. initializeMirrorCore stores the Context and
 * settles the resource root path. It then writes system properties chosen from the customer ID,
 * model and platform names, wires up the shared manager singletons and ends with moduleInitialize.
 * moduleInitialize starts the protocol managers and launches a background thread that waits for an
 * init property and a usable root directory, then retries the decoder setup. On success that
 * thread places the exit icon, sends the init requests and marks SpeedPlayManager initialisation
 * complete. ROOT_PATH and LOCAL_ICON_PATH are the state these steps share, so they must be settled
 * before the first property write and before the thread runs.
 */
package org.cyveria.mirror.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.adapter.AndroidBluetoothManager;
import com.cyveria.android.auto.AndroidAutoCmdSender;
import com.cyveria.android.auto.AndroidAutoManager;
import com.cyveria.android.mirrorlink.MirrorLinkManager;
import com.cyveria.apple.airplay.AirPlayManager;
import com.cyveria.baidu.carlife.CarlifeManager;
import com.cyveria.carplayjni.CarplayCmdSender;
import com.cyveria.carplayjni.CarplayManager;
import com.cyveria.carplayjni.MfiChipSpec;
import com.cyveria.mirror.fennora.EasyConnectManager;

import java.io.File;
import java.io.FileWriter;

import org.cyveria.mirror.carplay.BTProxyManager;
import org.cyveria.mirror.compatible.easy.EasyCompatibleManager;
import org.cyveria.mirror.compatible.easy.EasyServiceManager;
import org.cyveria.mirror.crash.MirrorCrashManager;
import org.cyveria.mirror.ext.bt.ExtBluetoothManager;
import org.cyveria.mirror.headunit.PlatformName;
import org.cyveria.mirror.headunit.Settings;
import org.cyveria.mirror.headunit.SolutionManager;
import org.cyveria.mirror.headunit.SpeedPlayConstants;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.headunit.UsbMuxdConnect;
import org.cyveria.mirror.network.NetworkCoreManager;
import org.cyveria.mirror.sdk.MirrorSDKInitializer;
import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.cyveria.mirror.support.bluetooth.MirrorBluetoothManager;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.support.wifi.MirrorWifiManager;
import org.cyveria.mirror.util.BitmapUtil;
import org.cyveria.mirror.util.CarplayConfUtil;
import org.cyveria.mirror.util.FileUtil;
import org.cyveria.mirror.util.ImageUtils;
import org.cyveria.mirror.util.LogUtils;
import org.cyveria.mirror.util.PhoneUtil;
import org.cyveria.mirror.util.PreferenceUtil;

/**
 * Process-wide singleton: callers obtain it through getInstance and call initializeMirrorCore once
 * with a non-null Context before relying on the other methods.
 */
public class MirrorCoreInitializer {
    /**
     * Monitor used only by getInstance for its double-checked creation.
     */
    private static final Object mLock = new Object();
    /**
     * Declared volatile so that a thread seeing a non-null instance outside the lock also sees a
     * fully constructed object; the double-checked locking in getInstance depends on this.
     */
    private static volatile MirrorCoreInitializer instance;
    /**
     * Assigned by initializeMirrorCore; the module, icon and resource helpers all read it, so they
     * depend on initialization having run first.
     */
    private Context mContext;
    /**
     * Makes initializeMirrorCore a one-shot: once set, nothing in this class clears it, so any
     * later call only logs and returns.
     */
    private boolean initTag = false;
    /**
     * Posted 3000 ms after start-up to clear the first-boot flag that initializeMirrorCore sets.
     * Keeping one instance lets removeCallbacks cancel any pending copy before it is posted again.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            SpeedPlayManager.getInstance().setFirstTimeBoot(false);
        }
    };
    /**
     * Default resource root, kept only on API levels below 23; from 23 up, initializeMirrorCore
     * replaces it with the app's files directory.
     */
    public String ROOT_PATH = "/storage/emulated/0/local/tmp/quatetec";
    /**
     * Location where the exit icon is looked for and written; it is reassigned together with
     * ROOT_PATH so both stay in the same directory.
     */
    public String LOCAL_ICON_PATH = "/storage/emulated/0/local/tmp/quatetec/icon_120x120.png";

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private MirrorCoreInitializer() {
    }

    /**
     * Creates the instance lazily; the second null check inside the lock stops two racing first
     * callers from each building one.
     */
    public static MirrorCoreInitializer getInstance() {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new MirrorCoreInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once with only a log line when context is null or an earlier call already ran.
     * The order below matters: system properties are written before the manager singletons start,
     * Settings is created before setDifferenceBetweenOem uses it, and moduleInitialize comes last
     * because it reads the phone-mirror setting from those Settings.
     */
    public void initializeMirrorCore(Context context) {
        if (context != null && !this.initTag) {
            // Set before any other work, so the method will not run a second time even if a later
            // step throws.
            this.initTag = true;
            this.mContext = context;
            GlobalTool.getInstance().setContext(context);
            // ROOT_PATH must be final here: it is published as sys.quatetec.res.path just below, and
            // checkDirectory() tests it later.
            if (Build.VERSION.SDK_INT >= 23) {
                // Example: on API 29, ROOT_PATH becomes the app-private directory returned by
                // getFilesDir, and LOCAL_ICON_PATH becomes that same directory plus
                // /icon_120x120.png.
                this.ROOT_PATH = this.mContext.getFilesDir().getAbsolutePath();
                this.LOCAL_ICON_PATH = String.valueOf(this.mContext.getFilesDir().getAbsolutePath()) + "/icon_120x120.png";
                Log.d("init", "android11 root path: " + this.ROOT_PATH);
            }
            MirrorSystemProperties.setSystemProperty("sys.quatetec.package", this.mContext.getPackageName());
            MirrorSystemProperties.setSystemProperty("sys.quatetec.res.path", this.ROOT_PATH);
            // Both OEM steps may write the selected-mode property. The reverse-product block after
            // them runs later, so when it applies, its "wa" overrides whatever mode they selected.
            setOemProductOptions();
            setOemOrPlatfromDifference();
            if (FileUtil.isReverseProduct()) {
                MirrorSystemProperties.setSystemProperty(SpeedPlayConstants.getSYSTEM_PROP_MPU_SUPPORT_CUSTOMER_OPTION(), "wa");
                MirrorSystemProperties.setSystemProperty("persist.sys.speedplay.mode.selected", "wa");
            }
            // Reads the SDK init params, so MirrorSDKInitializer must already hold them when this
            // runs.
            makeSystemPropertityWork();
            // The first-boot flag stays true until the runnable posted just below fires 3000 ms
            // later on the work handler.
            SpeedPlayManager.getInstance().setFirstTimeBoot(true);
            MirrorCrashManager.getInstance().initCrashManager();
            // Removing any pending copy first keeps a single scheduled clear of the flag.
            SpeedPlayManager.getInstance().getWorkHandler().removeCallbacks(this.runnable);
            SpeedPlayManager.getInstance().getWorkHandler().postDelayed(this.runnable, 3000L);
            NetworkCoreManager.getInstance().initialize(this.mContext);
            MirrorWifiManager.getInstance().setContext(this.mContext);
            MirrorBluetoothManager.getInstance().setContext(this.mContext);
            // A single Settings object is used: it is handed to SpeedPlayManager and also passed
            // to setDifferenceBetweenOem, which writes into its editor.
            Settings settings = new Settings(this.mContext);
            SpeedPlayManager.getInstance().setSettings(settings);
            CarplayConfUtil.getInstance().init();
            PhoneUtil.getInstance().init();
            // PreferenceUtil must be initialised before setDifferenceBetweenOem, which writes
            // integers through it.
            PreferenceUtil.getInstance().init(this.mContext);
            setDifferenceBetweenOem(settings);
            UsbMuxdConnect.getInstance().init(this.mContext);
            SpeedPlayManager.getInstance().initialize(this.mContext);
            // The two compatibility managers are gated by independent checks, so neither, either
            // or both may start.
            if (EasyConnectManager.getInstance().isUseMutexFennoRa()) {
                EasyCompatibleManager.getInstance().initialize(this.mContext);
            }
            if (EasyConnectManager.getInstance().isUseEasyServiceJar()) {
                EasyServiceManager.getInstance().initialize(this.mContext);
            }
            moduleInitialize();
            return;
        }
        Log.d("MirrorCore", "context is null or initTag is true");
    }

    /**
     * Applies customer-specific defaults at start-up. When settings is non-null, the microphone
     * gain is first copied from MirrorSDKManager into SpeedPlayManager. After that, at most one of
     * two customer paths runs: the first forces auto-connect properties to "0", the second imports
     * OEM properties into the preferences. Customer IDs outside both paths get no further change.
     */
    private void setDifferenceBetweenOem(Settings settings) {
        if (settings != null) {
            int microphoneGainLevel = MirrorSDKManager.getInstance().getMicrophoneGainLevel();
            SpeedPlayManager.getInstance().setMicrophoneGainLevel(microphoneGainLevel);
            boolean isWirelessAutoConnectAlreadySet = MirrorSDKManager.getInstance().isWirelessAutoConnectAlreadySet();
            boolean isWiredAutoConnectAlreadySet = MirrorSDKManager.getInstance().isWiredAutoConnectAlreadySet();
            String customerId = SolutionManager.getInstance().getCustomerId();
            // The all-in-one mode or either of two customer IDs takes this path and returns, so
            // the import branch below never runs for them.
            if (EasyConnectManager.isSpeedPlayFennoraAllInOne() || "dingwei".equals(customerId) || "xiaoqiang".equals(customerId)) {
                Log.d("acmeplay", "isWirelessAutoConnectAlreadySet=" + isWirelessAutoConnectAlreadySet + "  isWiredAutoConnectAlreadySet=" + isWiredAutoConnectAlreadySet);
                // A preference that the SDK reports as already set is left untouched; only unset
                // ones are forced to "0".
                if (!isWiredAutoConnectAlreadySet) {
                    MirrorSystemProperties.setSystemProperty("persist.sys.wired.auto.connect", "0");
                }
                if (!isWirelessAutoConnectAlreadySet) {
                    MirrorSystemProperties.setSystemProperty("persist.sys.wireless.auto.connect", "0");
                    return;
                }
                return;
            }
            if ("hengchangtong".equals(customerId)) {
                // An empty property means no OEM value, and the stored hide-on-disconnect
                // preference stays as it is. Otherwise "1" means true and any other text means
                // false. The result is written both to Settings as a boolean and to PreferenceUtil
                // as 1 or 0.
                String systemProperty = MirrorSystemProperties.getSystemProperty("persist.sys.apk.onbreak.hide", "");
                if (!TextUtils.isEmpty(systemProperty)) {
                    Log.d("fabrikam", "oemControlItem: " + systemProperty);
                    SharedPreferences.Editor editor = settings.getEditor();
                    editor.putBoolean("auto_hide_on_disconnect", "1".equals(systemProperty));
                    editor.commit();
                    PreferenceUtil.getInstance().putInt("settings_auto_hide_on_disconnect", "1".equals(systemProperty) ? 1 : 0);
                }
                // The marker key makes the import below a one-time action: once it has been
                // written, later boots skip the import even if the OEM properties change.
                boolean hasKey = settings.hasKey("settings_switcher_read_from_oem");
                Log.d("fabrikam", "hasKey: " + hasKey);
                if (!hasKey) {
                    SharedPreferences.Editor editor2 = settings.getEditor();
                    // The marker is committed before any parsing, so a parse failure in the try
                    // block still counts as imported.
                    editor2.putBoolean("settings_switcher_read_from_oem", true);
                    editor2.commit();
                    // Each property defaults to "0". Integer.parseInt throws on non-numeric text,
                    // and the catch then skips every remaining step. Example: a non-numeric first
                    // value means neither the mirror, hide nor driver setting is imported.
                    try {
                        String systemProperty2 = MirrorSystemProperties.getSystemProperty("sys.quatetec.oem.use.mirror", "0");
                        // Example: "2" stores 2 in the preferences while setUsePhoneMirror
                        // receives false, because only "1" counts as true.
                        PreferenceUtil.getInstance().putInt("settings_use_phone_mirror", Integer.parseInt(systemProperty2));
                        MirrorSDKManager.getInstance().setUsePhoneMirror("1".equals(systemProperty2));
                        String systemProperty3 = MirrorSystemProperties.getSystemProperty("sys.quatetec.oem.automatic.disconnect.whenhide", "0");
                        PreferenceUtil.getInstance().putInt("settings_auto_hide_on_disconnect", Integer.parseInt(systemProperty3));
                        MirrorSDKManager.getInstance().setAutoHideOnDisconnected("1".equals(systemProperty3));
                        String systemProperty4 = MirrorSystemProperties.getSystemProperty("sys.quatetec.oem.driver.position", "0");
                        PreferenceUtil.getInstance().putInt("settings_driver_position", Integer.parseInt(systemProperty4));
                    } catch (Exception unused) {
                    }
                }
            }
        }
    }

    /**
     * Writes the AGC-disable property only when the init params ask for it; otherwise any existing
     * value is left as it is.
     */
    private void makeSystemPropertityWork() {
        boolean isDisableAudioAgc = MirrorSDKInitializer.getInstance().getMirrorInitParams().isDisableAudioAgc();
        if (isDisableAudioAgc) {
            MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.audio.apm.agc.disable", "1");
        }
    }

    /**
     * For two customer IDs, when rw.support.wired.carplay is exactly "false", sets both the
     * supported-mode and selected-mode properties to "wa". A missing property reads as "true" and
     * changes nothing.
     */
    public void setOemProductOptions() {
        if (("hengchangtong".equals(SolutionManager.getInstance().getCustomerId()) || "xiaoqiang".equals(SolutionManager.getInstance().getCustomerId())) && "false".equals(MirrorSystemProperties.getSystemProperty("rw.support.wired.carplay", "true"))) {
            MirrorSystemProperties.setSystemProperty(SpeedPlayConstants.getSYSTEM_PROP_MPU_SUPPORT_MODE(), "wa");
            MirrorSystemProperties.setSystemProperty("persist.sys.speedplay.mode.selected", "wa");
        }
    }

    /**
     * Picks audio capture channels and audio.apm delay from the model and platform names. The
     * first matching branch wins, and the broad tests ("msm" prefix, any "T3", any "ums") come
     * before the later ones, so reordering changes results. A non-empty
     * persist.quatetec.customer.apm.delay replaces every built-in delay default. Example: an msm8953
     * model with no override gets "180"; with the override "120" it gets "120".
     */
    public void setOemOrPlatfromDifference() {
        String apmDelay;
        String modelName = PlatformName.getModelName();
        String platformName = PlatformName.getPlatformName();
        String customerId = SolutionManager.getInstance().getCustomerId();
        String customerApmDelay = MirrorSystemProperties.getSystemProperty("persist.quatetec.customer.apm.delay", "");
        Log.d("init", "setOemOrPlatfromDifference model=" + modelName + " platform=" + platformName + " customerName=" + customerId + "  customerApmDelay=" + customerApmDelay);
        // An empty model name skips every platform setting, even when the platform name alone
        // would match a branch.
        if (TextUtils.isEmpty(modelName)) {
            return;
        }
        Log.d("init", "setOemOrPlatfromDifference after model=" + modelName + " platform=" + platformName + " customerName=" + customerId);
        // This branch is taken by any model starting with "msm", any model containing one of the
        // three listed chips, or any platform name containing "msm".
        if (modelName.contains("msm8953") || modelName.contains("msm8937") || modelName.contains("msm8917") || modelName.startsWith("msm") || platformName.contains("msm")) {
            Log.d("init", "is QUALCOMM platform");
            if ("kesaiwei".equals(customerId)) {
                MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.audio.apm.gain.db", "20");
            }
            // Stereo customers get two capture channels and no delay here; only non-stereo
            // customers get a delay. Example: a non-stereo customer on an msm8937 model with no
            // override gets "160".
            if (isSupportStereo()) {
                MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.audiorecord.channels", "2");
            } else {
                if (modelName.contains("msm8953")) {
                    apmDelay = TextUtils.isEmpty(customerApmDelay) ? "180" : customerApmDelay;
                } else {
                    apmDelay = TextUtils.isEmpty(customerApmDelay) ? "160" : customerApmDelay;
                }
                MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.audio.apm.delay", apmDelay);
            }
        } else if (modelName.contains("sp9853i_1h10_vmm") || modelName.contains("9853") || platformName.contains("9853")) {
            Log.d("init", "is sprd TS9 platform");
            if (isSupportStereo()) {
                MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.audiorecord.channels", "2");
            }
            // For one customer ID this sets the supported mode to "wa" and the selected mode to
            // "w", whether or not stereo applies.
            if ("dingwei".equals(customerId)) {
                MirrorSystemProperties.setSystemProperty(SpeedPlayConstants.getSYSTEM_PROP_MPU_SUPPORT_MODE(), "wa");
                MirrorSystemProperties.setSystemProperty("persist.sys.speedplay.mode.selected", "w");
            }
        } else if (modelName.contains("ums512_1h10_Natv") || modelName.contains("ums") || platformName.contains("ums512")) {
            Log.d("init", "is sprd TS10 platform");
            if (isSupportStereo()) {
                MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.audiorecord.channels", "2");
            }
            if ("dingwei".equals(customerId)) {
                MirrorSystemProperties.setSystemProperty(SpeedPlayConstants.getSYSTEM_PROP_MPU_SUPPORT_MODE(), "wa");
                MirrorSystemProperties.setSystemProperty("persist.sys.speedplay.mode.selected", "w");
            }
        } else if (modelName.contains("QUAD-CORE T3") || modelName.contains("T3") || platformName.contains("t3")) {
            Log.d("init", "is quan zhi T3 platform");
            if (isSupportStereo()) {
                // Within the stereo group, one customer ID gets a single channel and a delay
                // defaulting to "50"; the rest get two channels and no delay.
                if ("bohuida".equals(customerId)) {
                    MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.audiorecord.channels", "1");
                    MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.audio.apm.delay", TextUtils.isEmpty(customerApmDelay) ? "50" : customerApmDelay);
                } else {
                    MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.audiorecord.channels", "2");
                }
            }
            if ("dingwei".equals(customerId)) {
                MirrorSystemProperties.setSystemProperty("persist.sys.speedplay.mode.selected", "l");
            }
        } else if (!modelName.contains("QUAD-CORE T507") && !modelName.contains("T5") && !platformName.contains("mercury")) {
            // Both the customer test and stereo must hold; otherwise nothing is set for this
            // platform.
            if (platformName.contains("sp9863a")) {
                Log.d("init", "is sprd 9863a platform");
                if (("dingwei".equals(customerId) || "nwd".equals(customerId)) && isSupportStereo()) {
                    MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.audiorecord.channels", "2");
                    MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.audio.apm.delay", TextUtils.isEmpty(customerApmDelay) ? "5" : customerApmDelay);
                }
            } else if (modelName.contains("3399") || platformName.contains("3399")) {
                Log.d("init", "is rockchip rk3399 customer=" + customerId);
                if ("bohuida".equals(customerId)) {
                    if (isSupportStereo()) {
                        MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.audiorecord.channels", "2");
                        MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.audio.apm.delay", TextUtils.isEmpty(customerApmDelay) ? "5" : customerApmDelay);
                    }
                } else if ("quatetec1".equals(customerId)) {
                    if (isSupportStereo()) {
                        MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.audiorecord.channels", "2");
                        MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.audio.apm.delay", TextUtils.isEmpty(customerApmDelay) ? "5" : customerApmDelay);
                    }
                } else if ("sinuowei_rk".equals(customerId)) {
                    MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.audio.apm.delay", TextUtils.isEmpty(customerApmDelay) ? "260" : customerApmDelay);
                }
            } else if (platformName.contains("3368")) {
                if ("sinuowei_rk".equals(customerId)) {
                    Log.d("init", "is rockchip rk3368 customer=WINGTIP_RK");
                }
            } else if ("zhonghong".equals(customerId)) {
                if ("trinket".equals(platformName)) {
                    MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.audio.apm.delay", TextUtils.isEmpty(customerApmDelay) ? "155" : customerApmDelay);
                }
            } else if ("tengshi".equals(customerId)) {
                // API 29 and above default to "200"; older releases default to "260".
                if (Build.VERSION.SDK_INT >= 29) {
                    MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.audio.apm.delay", TextUtils.isEmpty(customerApmDelay) ? "200" : customerApmDelay);
                } else {
                    MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.audio.apm.delay", TextUtils.isEmpty(customerApmDelay) ? "260" : customerApmDelay);
                }
            } else if ("zhangxun".equals(customerId) || "jinganchi".equals(customerId)) {
                MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.audio.apm.delay", TextUtils.isEmpty(customerApmDelay) ? "190" : customerApmDelay);
            }
        } else {
            Log.d("init", "is quan zhi T5 platform");
            if (isSupportStereo()) {
                MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.audiorecord.channels", "2");
                if ("nwd".equals(customerId)) {
                    Log.d("init", "contoso quan zhi T5 platform set audio_apm_delay=5");
                    MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.audio.apm.delay", TextUtils.isEmpty(customerApmDelay) ? "5" : customerApmDelay);
                }
            }
            if ("dingwei".equals(customerId)) {
                MirrorSystemProperties.setSystemProperty("persist.sys.speedplay.mode.selected", "l");
            }
        }
    }

    /**
     * A fixed list of seven customer IDs counts as stereo-capable; model and platform play no
     * part. Each comparison calls getCustomerId again, so the result follows its current value.
     */
    private boolean isSupportStereo() {
        return "dingwei".equals(SolutionManager.getInstance().getCustomerId()) || "nwd".equals(SolutionManager.getInstance().getCustomerId()) || "nwd_am".equals(SolutionManager.getInstance().getCustomerId()) || "bohuida".equals(SolutionManager.getInstance().getCustomerId()) || "quatetec1".equals(SolutionManager.getInstance().getCustomerId()) || "lanjingzhilian".equals(SolutionManager.getInstance().getCustomerId()) || "zhtd".equals(SolutionManager.getInstance().getCustomerId());
    }

    /**
     * Decides whether AndroidBluetoothManager is started. An empty model name gives false.
     * Otherwise exactly one customer branch runs, and a branch whose model, platform or property
     * test fails falls through to the final false. True comes only from the listed matches, and
     * customer IDs named nowhere get false.
     */
    public boolean isSupportAndroidBluetooth() {
        Log.d("init", "isSupportAndroidBluetooth");
        String modelName = PlatformName.getModelName();
        Log.d("init", "isSupportAndroidBluetooth,model: " + modelName);
        String platformName = PlatformName.getPlatformName();
        Log.d("init", "isSupportAndroidBluetooth,platform: " + platformName);
        Log.d("init", "isSupportAndroidBluetooth,customerId: " + SolutionManager.getInstance().getCustomerId());
        if (TextUtils.isEmpty(modelName)) {
            return false;
        }
        if ("tianyu".equals(SolutionManager.getInstance().getCustomerId())) {
            if (modelName.contains("QUAD-CORE A133")) {
                return true;
            }
        } else if ("dingwei".equals(SolutionManager.getInstance().getCustomerId())) {
            if (modelName.contains("sp9853i_1h10_vmm")) {
                return false;
            }
        } else if ("tengshi".equals(SolutionManager.getInstance().getCustomerId())) {
            if (modelName.contains("825X_Pro")) {
                return false;
            }
        } else if ("nwd".equals(SolutionManager.getInstance().getCustomerId())) {
            if (platformName.contains("sp9863a")) {
                // For this customer on this platform, the result rests on persist.sys.bt_module:
                // only the exact text "uis8581a" gives true, and an unset property gives false.
                String systemProperty = MirrorSystemProperties.getSystemProperty("persist.sys.bt_module", "");
                Log.d("init", "contoso bt_module: " + systemProperty);
                if (!"uis8581a".equals(systemProperty)) {
                    return false;
                }
                return true;
            }
        } else if ("hengchangtong".equals(SolutionManager.getInstance().getCustomerId())) {
            if (platformName.contains("msm8937")) {
                // Here the property defaults to "false", and only the exact text "true" enables
                // the module.
                String systemProperty2 = MirrorSystemProperties.getSystemProperty("hct.bt.org", "false");
                Log.d("init", "fabrikam bt_module: " + systemProperty2);
                return "true".equals(systemProperty2);
            }
        } else if ("xinlian".equals(SolutionManager.getInstance().getCustomerId())) {
            if (platformName.contains("8541c")) {
                String systemProperty3 = MirrorSystemProperties.getSystemProperty("persist.sys.bt_module", "");
                Log.d("init", "tailspin bt_module: " + systemProperty3);
                if (!"sprd_SC2342A".equals(systemProperty3)) {
                    return false;
                }
                return true;
            }
        } else if ("zedong".equals(SolutionManager.getInstance().getCustomerId())) {
            if (platformName.contains("ac8257")) {
                return true;
            }
        } else if (!"xiaoqiang".equals(SolutionManager.getInstance().getCustomerId()) && !"guanghetong".equals(SolutionManager.getInstance().getCustomerId())) {
            if ("jinganchi".equals(SolutionManager.getInstance().getCustomerId())) {
                if (platformName.contains("ac8227l") || platformName.contains("ac8257")) {
                    return true;
                }
            } else if ("zhangxun".equals(SolutionManager.getInstance().getCustomerId())) {
                if (platformName.contains("ac8227l") || platformName.contains("ac8257")) {
                    return true;
                }
            } else if ("quatetec1".equals(SolutionManager.getInstance().getCustomerId())) {
                if (platformName.contains("sp9863a")) {
                    return true;
                }
            } else {
                if ("lanjingzhilian".equals(SolutionManager.getInstance().getCustomerId())) {
                    return true;
                }
                if ("xinchi".equals(SolutionManager.getInstance().getCustomerId()) && modelName.contains("SERES-SF5") && platformName.contains("x9")) {
                    return true;
                }
            }
        } else if (platformName.contains("msm8953")) {
            return false;
        }
        return false;
    }

    /**
     * Starts the protocol managers, then hands the rest of start-up to a background thread and
     * returns without waiting. When the phone-mirror setting is true, two managers start and the
     * auto-disable property is "1". When it is false, AndroidAutoManager starts and the property
     * is "0". CarplayManager and CarlifeManager start either way.
     */
    private void moduleInitialize() {
        MfiChipSpec mfiChipSpec = new MfiChipSpec();
        // The chip spec receives this sysfs path before it is passed to CarplayManager.initialize.
        mfiChipSpec.setDevicePath("/sys/class/usb_id_enable_class/usb_id_enable_class_dev/usb_id_enable");
        CarplayManager.getInstance().initialize(this.mContext, mfiChipSpec);
        if (SpeedPlayManager.getInstance().getSettings().getUsePhoneMirror()) {
            MirrorSystemProperties.setSystemProperty("persist.sys.speedplay.auto.disa", "1");
            AirPlayManager.getInstance().initialize(this.mContext);
            MirrorLinkManager.getInstance().initialize(this.mContext);
        } else {
            MirrorSystemProperties.setSystemProperty("persist.sys.speedplay.auto.disa", "0");
            AndroidAutoManager.getInstance().initialize(this.mContext);
        }
        CarlifeManager.getInstance().initialize(this.mContext);
        if (isSupportAndroidBluetooth()) {
            AndroidBluetoothManager.getInstance().initialize(this.mContext);
        }
        // The returned instance is discarded; only the call itself matters here.
        BTProxyManager.getInstance();
        int screenWidth = PhoneUtil.getInstance().getScreenWidth();
        int screenHeight = PhoneUtil.getInstance().getScreenHeight();
        int navigationBarHeight = PhoneUtil.getInstance().getNavigationBarHeight(this.mContext);
        int statusBarHeight = PhoneUtil.getInstance().getStatusBarHeight(this.mContext);
        // Logs screen size, density and bar heights; the values are not used further.
        LogUtils.tagLog("init", "屏幕宽度:" + screenWidth + "  屏幕高度:" + screenHeight + " dpi:" + PhoneUtil.getDensity(this.mContext) + "  naviBar: " + navigationBarHeight + "  statusBar: " + statusBarHeight);
        // Runs on the calling thread, before the background thread is created below.
        configCarplayInitParams();
        // Background start-up. The first loop polls every 50 ms with no upper bound. It ends when
        // sys.quatetec.speedplay.init is "ok" and checkDirectory() passes; for the "nwd" customer
        // only the property is required. The second loop calls initCarplayDecoder() at most 100
        // times, 1 s apart, which is roughly 100 s. If every attempt fails, the thread ends and
        // setSpeedPlayInitCompleted(true) is never called.
        new Thread() {
            @Override
            public void run() {
                // Wait until the init property is "ok" and the storage directory is usable
                while (true) {
                    try {
                        Thread.sleep(50L);
                    } catch (Exception unused) {
                    }
                    String systemProperty = MirrorSystemProperties.getSystemProperty("sys.quatetec.speedplay.init", "");
                    // Evaluated on every poll, even while the property is not yet "ok", so
                    // check.txt is created and rewritten about every 50 ms during the wait.
                    boolean checkDirectory = MirrorCoreInitializer.this.checkDirectory();
                    Log.d("init", "sdcarplay :  " + systemProperty);
                    // For this one customer ID the directory result is only logged; the loop ends
                    // as soon as the property reads "ok".
                    if ("nwd".equals(SolutionManager.getInstance().getCustomerId())) {
                        if (!"ok".equals(systemProperty)) {
                            if (!checkDirectory) {
                                Log.d("init", "init dont have storage permission ");
                            }
                        } else {
                            Log.d("init", "init contoso sd_carplay and storage permission is ok ");
                            break;
                        }
                    } else if (!"ok".equals(systemProperty) || !checkDirectory) {
                        if (!checkDirectory) {
                            Log.d("init", "init dont have storage permission ");
                        }
                    } else {
                        Log.d("init", "init sd_carplay and storage permission is ok ");
                        break;
                    }
                }
                // One more call, so check.txt exists and has been written even when the loop above
                // ended without a passing directory check.
                MirrorCoreInitializer.this.checkDirectory();
                int i = 0;
                while (true) {
                    // The counter i runs from 0 to 99 and advances only on failure. Example:
                    // success at i = 3 follows three failed tries and about 3 s of sleeping.
                    if (i < 100) {
                        Log.d("init", "initCarplayDecoder start count=" + i);
                        boolean initCarplayDecoder = CarplayManager.getInstance().getCarplayRequester().initCarplayDecoder();
                        Log.d("init", "init carplay decoder result: " + initCarplayDecoder);
                        // The result of each attempt is published, so SpeedPlayManager holds the
                        // latest outcome even while retries continue.
                        SpeedPlayManager.getInstance().setCarplayCodecInitSuccess(initCarplayDecoder);
                        if (!initCarplayDecoder) {
                            Log.d("init", "initCarplayDecoder failed count=" + i);
                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            i++;
                        } else {
                            // Success path: the icon is placed before the init requests go out,
                            // the external link is allowed, USB events are registered, and
                            // completion is flagged last, after every other step has run.
                            MirrorCoreInitializer.this.ensureCarplayExitIcon();
                            CarplayCmdSender.getInstance().requestCarplayInit();
                            AndroidAutoCmdSender.getInstance().requestAndroidAutoInit();
                            CarplayCmdSender.getInstance().requestNativeBluetooth();
                            Log.d("init", "init carplay bluetooth");
                            ExtBluetoothManager.getInstance().setCanLinkExtBluetooth(true);
                            SpeedPlayManager.getInstance().registerUsbEventReceiver();
                            SpeedPlayManager.getInstance().setSpeedPlayInitCompleted(true);
                            return;
                        }
                    } else {
                        return;
                    }
                }
            }
        }.start();
    }

    /**
     * Returns false when ROOT_PATH does not exist or a step throws. Otherwise it creates check.txt
     * if needed, writes to it and returns true. checkFileReadWrite catches and logs its own
     * errors, so apart from a missing directory, only an exception from createNewFile yields
     * false.
     */
    private boolean checkDirectory() {
        try {
            File file = new File(this.ROOT_PATH);
            if (!file.exists()) {
                Log.d("init", "checkDirectory directory is not exist");
                return false;
            }
            Log.d("init", "checkDirectory directory is exist,read: " + file.canRead() + "  write: " + file.canWrite());
            File file2 = new File(String.valueOf(this.ROOT_PATH) + File.separator + "check.txt");
            if (!file2.exists()) {
                file2.createNewFile();
            }
            checkFileReadWrite(file2);
            return true;
        } catch (Exception e) {
            Log.d("init", "checkDirectory exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * FileWriter without append truncates, so each call replaces the file's content with one
     * timestamped line. Failures are only logged and the caller gets no result. flush and close
     * run in finally whenever the writer was opened.
     */
    private void checkFileReadWrite(File file) {
        if (file != null && file.exists()) {
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(file);
                fileWriter.write("write things: " + System.currentTimeMillis());
                Log.d("init", "check.txt file write success");
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("init", "check.txt file write exception: " + e.getMessage());
            } finally {
                Log.d("init", "check.txt file write finally");
                if (fileWriter != null) {
                    try {
                        fileWriter.flush();
                        fileWriter.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.d("init", "check.txt file is not exist");
        }
    }

    /**
     * Icon source priority, highest first: the user car logo from settings; the OEM path in
     * sys.quatetec.exit.png, if that file exists; an existing file at LOCAL_ICON_PATH; otherwise the
     * bundled drawable, written to LOCAL_ICON_PATH.
     */
    private void ensureCarplayExitIcon() {
        setIconLabelName();
        String carLogoPath = SpeedPlayManager.getInstance().getSettings().getCarLogoPath();
        if (TextUtils.isEmpty(carLogoPath)) {
            String systemProperty = MirrorSystemProperties.getSystemProperty("sys.quatetec.exit.png", "");
            if (TextUtils.isEmpty(systemProperty)) {
                if (new File(this.LOCAL_ICON_PATH).exists()) {
                    LogUtils.tagLog("init", "apk default icon path exist");
                    return;
                } else {
                    copyBitmapToTargetPath();
                    return;
                }
            } else if (new File(systemProperty).exists()) {
                LogUtils.tagLog("init", "oem icon path exist");
                CarplayManager.getInstance().setIconPath(systemProperty);
                return;
            } else {
                copyBitmapToTargetPath();
                return;
            }
        }
        // A user logo is saved over LOCAL_ICON_PATH, replacing any icon stored there before.
        copyUserBitmapToTargetPath(carLogoPath);
    }

    /**
     * Looks up the "text_car" string by name at run time. If it is absent, getIdentifier returns
     * 0, getString throws, and the catch leaves the label unset.
     */
    private void setIconLabelName() {
        try {
            CarplayManager.getInstance().setIconLabel(this.mContext.getResources().getString(this.mContext.getResources().getIdentifier("text_car", "string", this.mContext.getPackageName())));
        } catch (Exception unused) {
        }
    }

    /**
     * Picks a drawable by sub-customer, decodes it, saves it to LOCAL_ICON_PATH and registers that
     * path with CarplayManager. Any exception, including one from a null sub-customer, ends the
     * method silently with no icon path set.
     */
    @SuppressLint({"NewApi"})
    private void copyBitmapToTargetPath() {
        String drawableName;
        try {
            String subCustomer = SolutionManager.getSubCustomer(this.mContext);
            Log.d("subCustomer", "subCustomer=" + subCustomer);
            if (subCustomer.equals("anchangxing")) {
                drawableName = "carplay_home_anchangxing";
            } else {
                drawableName = "carplay_home";
            }
            int identifier = this.mContext.getResources().getIdentifier(drawableName, "drawable", this.mContext.getPackageName());
            Bitmap decodeResource = BitmapFactory.decodeResource(this.mContext.getResources(), identifier);
            BitmapUtil bitmapUtil = new BitmapUtil();
            File file = new File(this.LOCAL_ICON_PATH);
            bitmapUtil.saveMyBitmap(file, decodeResource);
            CarplayManager.getInstance().setIconPath(file.getAbsolutePath());
        } catch (Exception unused) {
        }
    }

    /**
     * Loads the image at imagePath through ImageUtils and saves it to LOCAL_ICON_PATH; any
     * exception ends the method quietly.
     */
    @SuppressLint({"NewApi"})
    private void copyUserBitmapToTargetPath(String imagePath) {
        try {
            Bitmap image = ImageUtils.getImage(this.mContext, imagePath);
            BitmapUtil bitmapUtil = new BitmapUtil();
            bitmapUtil.saveMyBitmap(new File(this.LOCAL_ICON_PATH), image);
        } catch (Exception unused) {
        }
    }

    /**
     * Seeds three preferences only when absent, using -1 as the absent marker: hide-on-disconnect
     * 0, high pixel 1, driver position 0. Values written earlier, such as by the OEM import in
     * setDifferenceBetweenOem, are kept, while a stored -1 counts as absent and is replaced.
     */
    private void configCarplayInitParams() {
        int autoHide = PreferenceUtil.getInstance().getInt("settings_auto_hide_on_disconnect", -1);
        int highPixel = PreferenceUtil.getInstance().getInt("settings_high_pixel", -1);
        int driverPosition = PreferenceUtil.getInstance().getInt("settings_driver_position", -1);
        if (autoHide == -1) {
            PreferenceUtil.getInstance().putInt("settings_auto_hide_on_disconnect", 0);
        }
        if (highPixel == -1) {
            PreferenceUtil.getInstance().putInt("settings_high_pixel", 1);
        }
        if (driverPosition == -1) {
            PreferenceUtil.getInstance().putInt("settings_driver_position", 0);
        }
    }
}
