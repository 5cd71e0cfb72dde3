/*
 * Wraps the platform WifiManager and ConnectivityManager in a single process-wide object that
 * controls station Wi-Fi and the hotspot, reads the Wi-Fi MAC address and lists hotspot clients.
 * setContext must run before anything else. It picks an API-level-specific helper (below 31, or 31
 * and up) that handles band, channel, AP configuration and soft AP callbacks, records the current
 * AP state and registers a broadcast receiver. State changes from those broadcasts and from the
 * helper's callbacks update the volatile flags here and are then forwarded to every registered
 * MirrorWifiTool listener. Hidden WifiManager methods are reached through reflection, and their
 * failures are logged and returned as null or false.
 */
package org.cyveria.mirror.support.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quatetec.utils.ReflectUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cyveria.mirror.permission.MirrorPermissionManager;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.support.wifi.height.MirrorWifiManagerHeight;
import org.cyveria.mirror.support.wifi.low.MirrorWifiManagerLow;

/**
 * 1.启动wifi
 * 2.wifi开启状态 系统回调
 */

public class MirrorWifiManager implements MirrorWifiTool {
    /**
     * Public AP state codes; the receiver below compares intents against WifiManager's own
     * constants, not these.
     */
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_DISABLING = 10;
    public static final int WIFI_AP_STATE_ENABLED = 13;
    public static final int WIFI_AP_STATE_ENABLING = 12;
    public static final int WIFI_AP_STATE_FAILED = 14;

    /**
     * Monitor for the double-checked creation in getInstance.
     */
    private static final Object mLock = new Object();
    private static volatile MirrorWifiManager instance;

    private Context mContext;
    /**
     * Fallback returned by getWifiHardwareAddress when no six-part MAC string can be parsed; the
     * same array instance is handed out every time, so a caller that writes into it changes what
     * later callers get.
     */
    private byte[] hw_addr = new byte[]{-108, -32, -42, 125, 106, 4};
    private WifiManager mWifiManager;
    /**
     * Last soft AP state pushed through onSoftApStateChanged; it starts at 0, so client connect
     * and count events are dropped until a state callback reports WIFI_AP_STATE_ENABLED.
     */
    private int mSoftApState;
    /**
     * True only from a successful startTethering callback until the next AP broadcast of disabled,
     * enabled or failed; while true, setWifiApEnabled skips its start and stop requests.
     */
    private volatile boolean mWifiTethering;
    /**
     * Set for about one second after each enable request, then cleared by mNewHandler, so callers
     * can tell a freshly requested hotspot from one that was already on.
     */
    private boolean isNowWifiApEnableOption;
    /**
     * Mirror of the hotspot state, seeded in setContext and then kept current by AP state
     * broadcasts.
     */
    private volatile boolean mWifiApEnabled;
    /**
     * API-level-specific helper that receives this object as its callback target, so its soft AP
     * events come back through the MirrorWifiTool methods at the end of this class.
     */
    private MirrorWifiManagerBase mMirrorWifiManagerBase;

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * that thread must have a Looper; message 0 is the only one used and it clears the enable
     * window.
     */
    Handler mNewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isNowWifiApEnableOption = false;
        }
    };

    private Handler mHandler = new Handler();

    /**
     * Copy-on-write, so dispatch loops iterate a snapshot and a listener may add or remove
     * listeners during a callback without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<MirrorWifiTool> mMirrorWifiToolList = new CopyOnWriteArrayList();

    private MirrorWifiManager() {
    }

    //获取单例
    public static MirrorWifiManager getInstance() {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // other threads, and the second null check stops two racing threads from each building
        // one.
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new MirrorWifiManager();
                }
            }
        }
        return instance;
    }

    /**
     * Required first call: the helper, the receiver and mContext used by ensureWifiManagerNotNull
     * all come from here, and calling it again registers one more receiver, so listeners would get
     * each broadcast once per registration.
     */
    public void setContext(Context context) {
        this.mContext = context;
        MirrorPermissionManager.getInstance().setContext(context);
        ensureWifiManagerNotNull();
        // API 31 and up gets the newer helper; every delegating method (band, channel, AP config,
        // 5 GHz) goes to whichever one is chosen here.
        if (Build.VERSION.SDK_INT < 31) {
            mMirrorWifiManagerBase = new MirrorWifiManagerLow(mWifiManager, this);
        } else {
            mMirrorWifiManagerBase = new MirrorWifiManagerHeight(mWifiManager, this);
        }
        // Seeds the AP flag before the receiver exists, so isWifiApEnabled is meaningful before
        // the first broadcast arrives.
        updateWifiApEnabledState(mWifiManager.isWifiApEnabled());
        //监听wifimamager管理的wifi状态变化
        observeWifiManager();
    }

    /**
     * Lazily fetches the system WifiManager; this needs mContext, so it fails if setContext has
     * not been called.
     */
    private void ensureWifiManagerNotNull() {
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }
    }

    /**
     * wifi的打开和关闭
     *
     * @param enable
     * @return
     */
    public boolean setWifiEnabled(boolean enable) {
        ensureWifiManagerNotNull();
        return mWifiManager.setWifiEnabled(enable);
    }

    public boolean setWifiSoftApBand(int band) {
        return mMirrorWifiManagerBase.setWifiSoftApBand(band);
    }

    public String getCountryCode() {
        ensureWifiManagerNotNull();
        return mWifiManager.getCountryCode();
    }

    /**
     * 反射调用隐藏接口获取热点白名单
     *
     * @return 白名单，获取失败返回null
     */
    @SuppressLint("PrivateApi")
    public List<String> softApGetClientWhiteList() {
        ensureWifiManagerNotNull();
        Class<? extends WifiManager> clazz = mWifiManager.getClass();
        try {
            // getDeclaredMethod only searches the runtime class itself, so a method declared on a
            // superclass raises NoSuchMethodException, which is caught and turned into a null
            // result.
            Method method = clazz.getDeclaredMethod("softApGetClientWhiteList");
            if (method != null) {
                Log.d("wifi", "reflect wifi softApGetClientWhiteList method exist ");
                List<String> softApGetClientWhiteList = (List<String>) method.invoke(mWifiManager);
                Log.d("wifi", "reflect wifi softApGetClientWhiteList: " + softApGetClientWhiteList);
                return softApGetClientWhiteList;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("wifi", "reflect wifi softApGetClientWhiteList exception: " + e.getMessage());
        }
        return null;
    }

    @SuppressLint("PrivateApi")
    public List<String> softApGetBlockedStationsDetail() {
        ensureWifiManagerNotNull();
        Class<? extends WifiManager> clazz = mWifiManager.getClass();
        try {
            // Same reflective pattern as the allow list: any lookup, access or cast failure is
            // logged and gives null.
            Method method = clazz.getDeclaredMethod("softApGetBlockedStationsDetail");
            if (method != null) {
                Log.d("wifi", "reflect wifi softApGetBlockedStationsDetail method exist ");
                List<String> softApGetClientBlackList = (List<String>) method.invoke(mWifiManager);
                Log.d("wifi", "reflect wifi softApGetBlockedStationsDetail: " + softApGetClientBlackList);
                return softApGetClientBlackList;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("wifi", "reflect wifi softApGetBlockedStationsDetail exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * @return 获取到wifi是否打开
     */
    public boolean isWifiEnable() {
        ensureWifiManagerNotNull();
        return mWifiManager.isWifiEnabled();
    }

    /**
     * WifiManager.WIFI_STATE_DISABLING
     * WifiManager.WIFI_STATE_DISABLED
     * WifiManager.WIFI_STATE_ENABLING
     * WifiManager.WIFI_STATE_ENABLED
     * WifiManager.WIFI_STATE_UNKNOWN
     *
     * @return 返回wifi的当前状态
     */
    public int getWifiState() {
        ensureWifiManagerNotNull();
        return mWifiManager.getWifiState();
    }

    /**
     * Returns the cached flag rather than asking the system, so it lags until the next AP
     * broadcast is handled.
     */
    public boolean isWifiApEnabled() {
        return mWifiApEnabled;
    }

    public void updateWifiApEnabledState(boolean isWifiApEnabled) {
        mWifiApEnabled = isWifiApEnabled;
        Log.d("wifi", "updateWifiApEnabledState: " + mWifiApEnabled);
    }

    /**
     * @return wifi热点状态
     */
    @SuppressLint("NewApi")
    public int getWifiApState() {
        ensureWifiManagerNotNull();
        return mWifiManager.getWifiApState();
    }

    public int getWifiApChannel() {
        return mMirrorWifiManagerBase.getWifiApChannel();
    }

    /**
     * @return 获取到wifi的mac地址，注意不同版本api是不一样的
     */
    public byte[] getWifiHardwareAddress() {
        String wifiMacAddress = getWifiMacAddress();
        if (!TextUtils.isEmpty(wifiMacAddress)) {
            Log.d("wifi", "wifi mac address: " + wifiMacAddress);
            String[] strMacArr = wifiMacAddress.trim().split(":");
            if (strMacArr != null && strMacArr.length == 6) {
                byte[] mac_hex = new byte[6];
                for (int i = 0; i < strMacArr.length; i++) {
                    mac_hex[i] = java.lang.Integer.valueOf(strMacArr[i], 16).byteValue();
                }
                return mac_hex;
            }
        }
        return hw_addr;
    }

    private String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the wlan0 interface is considered, and the first one found decides the
                // result, including "" when its address is null.
                if (!nif.getName().equals("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two upper-case hex digits plus a colon, and the trailing
                    // colon is removed below; for example bytes 0x0A and 0xFF give "0A:FF:" and
                    // then "0A:FF".
                    res1.append(String.format("%02X:", b));
                }

                if (!TextUtils.isEmpty(res1)) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //读取wlan0的address文件获取mac地址
    private String getMacAddress() {
        String str = "";
        String macSerial = null;
        try {
            // Reads the kernel's address file for wlan0 through a shell cat; the result is null
            // when there is no output or an IOException occurs.
            Process pp = Runtime.getRuntime().exec(
                    "cat " + "/sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // Ends after one readLine: either the line is kept and the loop breaks, or readLine
            // returns null and the loop condition fails.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
            input.close();
            pp.destroy();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return macSerial;
    }

    /**
     * Oldest path, reading the address from WifiInfo; it returns null when getConnectionInfo fails
     * or gives null, and upper-cases with a fixed locale so the text does not depend on the device
     * language.
     */
    @SuppressLint("HardwareIds")
    private String getMacDefault() {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null;
        try {
            info = wifi.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (info == null) {
            return null;
        }
        String mac = info.getMacAddress();
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.toUpperCase(Locale.ENGLISH);
        }
        return mac;
    }

    private String getWifiMacAddress() {
        String mac = "";
        // Chooses the MAC source by API level: below 23 uses WifiInfo, 23 uses the sysfs file, and
        // 24 and up read the wlan0 NetworkInterface; every int level falls into one branch.
        if (Build.VERSION.SDK_INT < 23) { //6.0以下
            mac = getMacDefault();
        } else if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 24) {
            mac = getMacAddress();
        } else if (Build.VERSION.SDK_INT >= 24 && Build.VERSION.SDK_INT <= 29) {
            //android 7.0以上
            mac = getMacFromHardware();
        } else if (Build.VERSION.SDK_INT >= 30) {
            //android 11及以上
            mac = getMacFromHardware();
        }
        return mac;
    }

    /**
     * 获取wifi ap的相关参数
     */
    public WifiConfiguration getWifiApConfiguration() {
        return mMirrorWifiManagerBase.getWifiApConfiguration();
    }

    /**
     * hide 热点连接相关
     *
     * @param macAddr
     * @return
     */
    @SuppressLint("DiscouragedPrivateApi")
    public boolean softApBlockStation(String macAddr) {
        ensureWifiManagerNotNull();
        boolean blockStationFlag = false;
        Class<? extends WifiManager> clazz = mWifiManager.getClass();
        try {
            Method method = clazz.getDeclaredMethod("softApBlockStation", String.class);
            if (method != null) {
                // A null result from the hidden method fails the Boolean unboxing, which is caught
                // and leaves the flag false, as does any lookup or invoke failure.
                blockStationFlag = (Boolean) method.invoke(mWifiManager, macAddr);
                Log.d("wifi", "reflect softApBlockStation: " + blockStationFlag);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("wifi", "reflect softApBlockStation exception: " + e.getMessage());
        }
        return blockStationFlag;
    }

    @SuppressLint("DiscouragedPrivateApi")
    public boolean softApUnblockStation(String macAddr) {
        ensureWifiManagerNotNull();
        boolean unblockStationFlag = false;
        Class<? extends WifiManager> clazz = mWifiManager.getClass();
        try {
            Method method = clazz.getDeclaredMethod("softApUnblockStation", String.class);
            if (method != null) {
                unblockStationFlag = (Boolean) method.invoke(mWifiManager, macAddr);
                Log.d("wifi", "reflect softApUnblockStation: " + unblockStationFlag);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("wifi", "reflect softApUnblockStation exception: " + e.getMessage());
        }
        return unblockStationFlag;
    }

    /**
     * @param wifiConfiguration
     * @return 反射调用ap打开函数
     */
    @SuppressLint("DiscouragedPrivateApi")
    private boolean setWifiApEnabledByReflect(WifiConfiguration wifiConfiguration, boolean enabled) {
        ensureWifiManagerNotNull();
        boolean apEnabledFlag = false;
        Class<? extends WifiManager> clazz = mWifiManager.getClass();
        try {
            Method method = clazz.getDeclaredMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            if (method != null) {
                apEnabledFlag = (Boolean) method.invoke(mWifiManager, wifiConfiguration, enabled);
                Log.d("wifi", "reflect setWifiApEnabledByReflect: " + apEnabledFlag);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("wifi", "reflect setWifiApEnabledByReflect exception: " + e.getMessage());
        }
        return apEnabledFlag;
    }

    private WifiConfiguration getWifiApConfigurationByReflect() {
        ensureWifiManagerNotNull();
        Class<? extends WifiManager> clazz = mWifiManager.getClass();
        WifiConfiguration wifiApConfiguration = null;
        try {
            Method method = clazz.getDeclaredMethod("getWifiApConfiguration");
            if (method != null) {
                wifiApConfiguration = (WifiConfiguration) method.invoke(mWifiManager);
                // A null configuration from the hidden call throws here and is caught, so both
                // that case and any reflection failure return null.
                Log.d("wifi", "reflect wifi SSID: " + wifiApConfiguration.SSID);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("wifi", "reflect wifi config exception: " + e.getMessage());
            return null;
        }
        return wifiApConfiguration;
    }

    public boolean isNowWifiApEnableOption() {
        return isNowWifiApEnableOption;
    }

    /**
     * The configuration argument is only used below API 24; from 24 on the system's own tethering
     * path is used with its stored settings.
     */
    public boolean setWifiApEnabled(WifiConfiguration wifiConfiguration, boolean enableFlag) {
        ensureWifiManagerNotNull();
        if (Build.VERSION.SDK_INT < 24) {
            return setWifiApEnabledByReflect(wifiConfiguration, enableFlag);
        }
        int wifiApState = getWifiApState();
        Log.d("wifi", "getWifiApState(): " + wifiApState);
        // While a successful start is still awaiting its AP broadcast, the request is skipped, but
        // the enable window below is still opened and true is returned.
        if (!isWifiTethering()) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (enableFlag) {
                if (wifiApState != WifiManager.WIFI_AP_STATE_ENABLED) {
                    @SuppressLint("RestrictedApi") int targetSdkVersion = mContext.getApplicationInfo().targetSdkVersion;
                    Log.d("wifi", "targetSdkVersion is: " + targetSdkVersion);
                    // Apps targeting below 23 skip the WRITE_SETTINGS check; otherwise a missing
                    // permission starts the request flow and returns false without tethering, so
                    // the caller must retry after the grant.
                    if (targetSdkVersion < 23 || MirrorPermissionManager.getInstance().hasWriteSettingsPermission()) {
                        Log.d("wifi", "meet condition,then startTethering ");
                        // The result arrives asynchronously: success sets the tethering flag, and
                        // failure clears it. The true returned below only means the request was
                        // issued.
                        connectivityManager.startTethering(ConnectivityManager.TETHERING_WIFI, true,
                                new ConnectivityManager.OnStartTetheringCallback() {
                                    @Override
                                    public void onTetheringFailed() {
                                        super.onTetheringFailed();
                                        Log.d("wifi", "onTetheringFailed");
                                        setWifiTethering(false);
                                    }

                                    @Override
                                    public void onTetheringStarted() {
                                        super.onTetheringStarted();
                                        Log.d("wifi", "onTetheringStarted");
                                        setWifiTethering(true);
                                    }
                                });
                    } else {
                        Log.d("wifi", "dont have android.permission.WRITE_SETTINGS permission");
                        MirrorPermissionManager.getInstance().applyWriteSettingsPermission();
                        return false;
                    }
                } else {
                    // No new start is issued, but the enable window below still opens.
                    Log.d("wifi", "wifi ap already enabled!!!!!");
                }
            } else {
                connectivityManager.stopTethering(ConnectivityManager.TETHERING_WIFI);
            }
        }
        // removeMessages before resending restarts the one-second window, so calls at 0 s and 0.6
        // s keep the flag set until about 1.6 s.
        if (enableFlag) {
            isNowWifiApEnableOption = true;
            mNewHandler.removeMessages(0);
            mNewHandler.sendEmptyMessageDelayed(0, 1000);
        }
        return true;
    }

    /**
     * Does not touch the radio: it opens the enable window, clears both local hotspot flags and
     * reports WIFI_AP_STATE_FAILED to every listener, as a real start failure would.
     */
    public boolean setWifiApEnabledTest(WifiConfiguration wifiConfiguration, boolean enableFlag) {
        if (enableFlag) {
            isNowWifiApEnableOption = true;
            mNewHandler.removeMessages(0);
            mNewHandler.sendEmptyMessageDelayed(0, 1000);
            //热点开启失败
            setWifiTethering(false);
            updateWifiApEnabledState(false);

            for (MirrorWifiTool mirrorWifiTool : mMirrorWifiToolList) {
                mirrorWifiTool.wifiAPSwitchState(WifiManager.WIFI_AP_STATE_FAILED);
            }
        }
        return true;
    }

    @SuppressLint({"RestrictedApi", "MissingPermission"})
    public boolean setWifiApEnabled(Context context, boolean isWifiApEnable) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (isWifiApEnable) {
            Log.d("wifi", "setWifiApEnabled wifi is enable so setWifiEnabled=false");
            // Station Wi-Fi is switched off before the hotspot is requested; it is not turned back
            // on when the hotspot is disabled.
            wifiManager.setWifiEnabled(false);
        }
        int sdk = Build.VERSION.SDK_INT;
        Log.d("wifi", "setWifiApEnabled sdk=" + sdk + "  enabled=" + isWifiApEnable);
        if (sdk >= 24) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (isWifiApEnable) {
                // Type 0 is the public ConnectivityManager.TETHERING_WIFI value; the callbacks run
                // on mHandler's looper.
                connectivityManager.startTethering(0, true, new ConnectivityManager.OnStartTetheringCallback() {
                    @Override
                    public void onTetheringStarted() {
                        super.onTetheringStarted();
                    }

                    @Override
                    public void onTetheringFailed() {
                        super.onTetheringFailed();
                    }
                }, mHandler);
            } else {
                connectivityManager.stopTethering(0);
            }
        } else {
            // Below API 24 the hidden method is invoked on the cached mWifiManager with a null
            // configuration, which relies on setContext having filled that field.
            ReflectUtil.invoke(mWifiManager, "setWifiApEnabled", new Class[]{WifiConfiguration.class, boolean.class}, new Object[]{null, isWifiApEnable});
        }
        if (isWifiApEnable) {
            isNowWifiApEnableOption = true;
            mNewHandler.removeMessages(0);
            mNewHandler.sendEmptyMessageDelayed(0, 1000);
        }
        return true;
    }

    protected CopyOnWriteArrayList<MirrorWifiTool> getMirrorWifiToolList() {
        return mMirrorWifiToolList;
    }

    /**
     * Rejects null and already-registered listeners with false, so each listener receives each
     * event at most once.
     */
    public boolean setMirrorWifiTool(MirrorWifiTool mirrorWifiTool) {
        if (mirrorWifiTool == null || mMirrorWifiToolList.contains(mirrorWifiTool)) {
            return false;
        }
        return mMirrorWifiToolList.add(mirrorWifiTool);
    }

    public boolean removeMirrorWifiTool(MirrorWifiTool mirrorWifiTool) {
        if (mirrorWifiTool == null || !mMirrorWifiToolList.contains(mirrorWifiTool)) {
            return false;
        }
        return mMirrorWifiToolList.remove(mirrorWifiTool);
    }

    private void observeWifiManager() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

        Receiver mReceiver = new Receiver();
        // The receiver stays registered for the life of mContext; no unregister call exists in
        // this class.
        mContext.registerReceiver(mReceiver, intentFilter);

        // Soft AP callbacks are only set up from API 28 and only when isSupportSoftAp matches; any
        // Throwable is logged so setContext still finishes.
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                if (isSupportSoftAp()) {
                    initWifiTetherSoftApManager();
                }
            } catch (Throwable e) {
                Log.d("wifi", "softApCallback: " + e.getMessage());
            }
        }
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("MirrorWifiManager", "onReceive action: " + action);
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // A missing extra is reported as 0; station state changes only fan out to
                // listeners, with no local flag to update.
                int wifi_state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                for (MirrorWifiTool mirrorWifiTool : mMirrorWifiToolList) {
                    mirrorWifiTool.wifiSwitchState(wifi_state);
                }
            } else if (WifiManager.WIFI_AP_STATE_CHANGED_ACTION.equals(action)) {
                // Local flags are updated before the listeners run, so a listener that calls
                // isWifiApEnabled or isWifiTethering sees the new state.
                int ap_state = intent.getIntExtra(WifiManager.EXTRA_WIFI_AP_STATE, 0);
                switch (ap_state) {
                    case WifiManager.WIFI_AP_STATE_DISABLED:
                        setWifiTethering(false);
                        updateWifiApEnabledState(false);
                        break;
                    case WifiManager.WIFI_AP_STATE_ENABLING:
                        updateWifiApEnabledState(true);
                        break;
                    case WifiManager.WIFI_AP_STATE_ENABLED:
                        // Reaching the enabled state ends the window in which isWifiTethering
                        // blocks new start or stop requests.
                        setWifiTethering(false);
                        updateWifiApEnabledState(true);
                        break;
                    case WifiManager.WIFI_AP_STATE_FAILED:
                        setWifiTethering(false);
                        updateWifiApEnabledState(false);
                        // A missing failure code reads as -1 and falls through to the generic log
                        // line; the code only affects logging.
                        int code = intent.getIntExtra("wifi_ap_error_code", -1);
                        switch (code) {
                            case WifiManager.SAP_START_FAILURE_GENERAL:
                                Log.d("wifi", "open ap failed: All other reasons for AP start failure besides {#SAP_START_FAILURE_NO_CHANNEL}");
                                break;
                            case WifiManager.SAP_START_FAILURE_NO_CHANNEL:
                                Log.d("wifi", "open ap failed:  no legal channel exists on user selected band due to regulatory constraints");
                                break;
                            default:
                                Log.d("wifi", "open ap failed:  errCode=" + code);
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // Every AP state is forwarded, including states the switch ignores.
                for (MirrorWifiTool mirrorWifiTool : mMirrorWifiToolList) {
                    mirrorWifiTool.wifiAPSwitchState(ap_state);
                }
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                Log.d("wifi", "SUPPLICANT_STATE_CHANGED_ACTION");
            }
        }
    }

    /**
     * Reads a system property and returns true only for five fixed values; the empty default, or
     * any other value, gives false.
     */
    private boolean isSupportSoftAp() {
        String mCustomerID = MirrorSystemProperties.getSystemProperty("sys.quatetec.custom", "");
        boolean isSupportSoftAp = false;
        if ("nwd".equals(mCustomerID) || "tengshi".equals(mCustomerID)
                || "dingwei".equals(mCustomerID) || "kesaiwei".equals(mCustomerID)
                || "xinlian".equals(mCustomerID)) {
            isSupportSoftAp = true;
        }
        return isSupportSoftAp;
    }

    private void initWifiTetherSoftApManager() {
        mMirrorWifiManagerBase.initWifiTetherSoftApManager();
    }

    public boolean isWifiTethering() {
        Log.d("wifi", "isWifiTethering: " + mWifiTethering);
        return mWifiTethering;
    }

    private void setWifiTethering(boolean enabled) {
        mWifiTethering = enabled;
    }


    public List<SolfApClient> getSoftApClientsNumber() {
        List<SolfApClient> softApClientList = new ArrayList<>();
        String FILE_ARP = "/proc/net/arp";
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(FILE_ARP);
            br = new BufferedReader(fr);
            String strLine;
            while ((strLine = br.readLine()) != null) {
                Log.d("wifi", "getSoftApClientsNumber: " + strLine);
                // Skips the header row, and also any data row whose text contains "IP" or "HW".
                if (strLine.contains("IP") || strLine.contains("HW")) {
                    //跳过表头
                    continue;
                }
                // Splits on runs of spaces, so aligned columns map to indexes 0 to 5; columns past
                // 5 are ignored, and short rows leave the later fields unset.
                String[] columns = strLine.split(" +");
                if (columns != null && columns.length > 0) {
                    SolfApClient softApClient = new SolfApClient();
                    boolean isClient = false;
                    for (int i = 0; i < columns.length; i++) {
                        String value = columns[i].trim();
                        switch (i) {
                            case 0: // IP address
                                softApClient.setIpAddress(value);
                                if (!value.startsWith("192.168.0")) {
                                    isClient = true;
                                }
                                break;
                            case 1: //HW type
                                softApClient.setHwType(value);
                                break;
                            case 2: //Flags
                                break;
                            case 3: //HW address
                                softApClient.setHwAddress(value);
                                break;
                            case 4: //Mask
                                break;
                            case 5: //Device
                                softApClient.setDevice(value);
                                break;
                        }
                    }
                    Log.d("wifi", "ap clients: " + softApClient.toString());
                    if (isClient) {
                        softApClientList.add(softApClient);
                    }
                }
            }
            br.close();
            fr.close();
        } catch (Exception e) {
            try {
                if (br != null) {
                    br.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (Exception e2) {
            }
        }
        Log.d("wifi", "current softap clients num: " + softApClientList.size());
        return softApClientList;
    }

    public boolean is5GhzBandSupported() {
        return mMirrorWifiManagerBase.is5GhzBandSupported();
    }

    public boolean switchWifiTo5GhzBand() {
        return mMirrorWifiManagerBase.switchWifiTo5GhzBand();
    }


    /**
     * The manager implements the listener interface only so the helper can call back into it;
     * these two station and AP hooks do nothing here, because the receiver does that dispatch.
     */
    @Override
    public void wifiSwitchState(int state) {
    }

    @Override
    public void wifiAPSwitchState(int state) {
    }

    /**
     * 已经连接到网络的 SoftAp client 变更通知回调
     *
     * @param numClients
     */
    @Override
    public void onSoftApNumClientsChanged(int numClients) {
        Log.d("wifi", "WifiTetherSoftApCallback,onNumClientsChanged,numClients: " + numClients);
        //仅在热点已开启时分发
        if (mSoftApState != WifiManager.WIFI_AP_STATE_ENABLED) {
            return;
        }
        for (MirrorWifiTool mirrorWifiTool : mMirrorWifiToolList) {
            mirrorWifiTool.onSoftApNumClientsChanged(numClients);
        }
    }

    /**
     * @param state       softap状态变化
     * @param failureCode
     */
    @Override
    public void onSoftApStateChanged(int state, int failureCode) {
        // Records the state first, so the gates in the client callbacks use it; the state is
        // forwarded whatever its value.
        mSoftApState = state;
        Log.d("wifi", "WifiTetherSoftApCallback,onStateChanged,state: " + state + "  failureReason: " + failureCode);
        for (MirrorWifiTool mirrorWifiTool : mMirrorWifiToolList) {
            mirrorWifiTool.onSoftApStateChanged(state, failureCode);
        }
    }

    /**
     * 已经连接到网络的 SoftAp client 回调
     *
     * @param macAddress
     * @param authRejectionReason
     */
    @Override
    public void onStaConnected(String macAddress, int authRejectionReason) {
        Log.d("wifi", "WifiTetherSoftApCallback,onStaConnected: " + macAddress + "  " + authRejectionReason);
        // Same gate as the client count: connect events are dropped unless the soft AP is known to
        // be enabled.
        if (mSoftApState != WifiManager.WIFI_AP_STATE_ENABLED) {
            return;
        }
        for (MirrorWifiTool mirrorWifiTool : mMirrorWifiToolList) {
            mirrorWifiTool.onStaConnected(macAddress, authRejectionReason);
        }
    }

    /**
     * 已经连接到网络的 SoftAp client 断开回调
     *
     * @param macAddress
     * @param disconnectReason
     */
    @Override
    public void onStaDisconnected(String macAddress, int disconnectReason) {
        Log.d("wifi", "WifiTetherSoftApCallback,onStaDisconnected: " + macAddress + "  " + disconnectReason);
        // Disconnects that arrive after the AP leaves the enabled state are dropped, so listeners
        // may not see a final disconnect for each station.
        if (mSoftApState != WifiManager.WIFI_AP_STATE_ENABLED) {
            return;
        }
        for (MirrorWifiTool mirrorWifiTool : mMirrorWifiToolList) {
            mirrorWifiTool.onStaDisconnected(macAddress, disconnectReason);
        }
    }


}
