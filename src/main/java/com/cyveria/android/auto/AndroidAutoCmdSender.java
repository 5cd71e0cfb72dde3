/*
 * Turns head-unit requests into calls on the Android Auto requester held by AndroidAutoManager,
 * and works out the display and link parameters for a session. One process-wide instance owns a
 * HandlerThread. Most media, key and link commands are posted to its Handler, so they run one at a
 * time in the order they were submitted. The init, Bluetooth, driver-position, night-mode and most
 * sd_auto_interface_* wrappers run on the caller's thread instead. A usual sequence is
 * requestAndroidAutoInit, which sends video size, fps, density and the USB blacklist, then
 * startLinkAndroidAuto, which may wait 500 ms through message 0 before startLinkAndroidAutoReally
 * sets up the link and calls start; forceStop drops a pending delayed start and posts a stop.
 */
package com.cyveria.android.auto;

import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cyveria.carplayjni.CarplayCmdSender;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.List;

import org.cyveria.mirror.core.GlobalTool;
import org.cyveria.mirror.headunit.PlatformName;
import org.cyveria.mirror.headunit.SolutionManager;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.support.network.MirrorNetworkManager;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.support.wifi.MirrorWifiManager;
import org.cyveria.mirror.util.ByteTool;
import org.cyveria.mirror.util.CarplayConfUtil;
import org.cyveria.mirror.util.FileUtil;
import org.cyveria.mirror.util.LogUtil;
import org.cyveria.mirror.util.PhoneUtil;

public class AndroidAutoCmdSender {
    private static final String TAG = "AndroidAutoCmdSender";
    final int MAX_HEIGHT = 1080;
    /**
     * Created lazily by getInstance. It is volatile so that a thread which sees a non-null value
     * also sees the fully built fields, which the double-checked locking relies on.
     */
    private static volatile AndroidAutoCmdSender instance; //Singleton

    /**
     * The thread and its handler form one serial queue. A message with what 0 is a pending delayed
     * startLinkAndroidAutoReally, and every posted Runnable shares the same queue.
     */
    private HandlerThread mInstallThread;
    private Handler mInstallHandler;

    private static final Object mLock = new Object();

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two racing first callers from each building an instance and each starting its own
     * HandlerThread.
     */
    public static AndroidAutoCmdSender getInstance(){
        if (instance == null) {
            synchronized(mLock) {
                if (instance == null) {
                    instance = new AndroidAutoCmdSender();
                }
            }
        }
        return instance;
    }

    private AndroidAutoCmdSender() {
        mInstallThread = new HandlerThread("AndroidAutoCmdSenderThread");
        mInstallThread.start();
        // The thread is started first because getLooper waits until that thread has prepared its
        // Looper; the Handler then delivers everything on that thread.
        mInstallHandler = new Handler(mInstallThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what 0 is acted on. It is sent by startLinkAndroidAuto and by the
                // SecurityException retry, and removed by cancelStartLinkAndroidAutoTask.
                if (msg.what == 0) {
                    startLinkAndroidAutoReally();
                }
            }
        };
    }

    /**
     * The key is posted rather than sent directly, so it runs after any command already queued.
     * The requester is looked up when the Runnable runs, not when this method is called. It sends
     * code 4 twice, with second argument 0 and then 1.
     */
    public void onBackPressed() {
        mInstallHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "onBackPressed android auto");
                if (AndroidAutoManager.getInstance().getAndroidAutoRequester() != null) {
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(4, 0);
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(4, 1);
                    LogUtil.d(TAG, "onBackPressed android auto end");
                }
            }
        });
    }

    /**
     * Same pattern as onBackPressed, but with code 127: one posted pair of calls with second
     * argument 0 and then 1.
     */
    public void requestAndroidAutoMediaPause() {
        mInstallHandler.post(new Runnable() {
            @Override
            public void run() {
                if(AndroidAutoManager.getInstance().getAndroidAutoRequester() != null) {
                    LogUtil.d(TAG, "requestAndroidAutoMediaPause android auto");
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(127, 0);
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(127, 1);
                    LogUtil.d(TAG, "requestAndroidAutoMediaPause android auto end");
                }
            }
        });

    }

    /**
     * Releases audio focus on the handler thread instead of sending a key event, which is the
     * difference from pause.
     */
    public void requestAndroidAutoMediaStop() {
        mInstallHandler.post(new Runnable() {
            @Override
            public void run() {
                if(AndroidAutoManager.getInstance().getAndroidAutoRequester() != null) {
                    LogUtil.d(TAG, "requestAndroidAutoMediaStop android auto");
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_release_audio_focus();
                    LogUtil.d(TAG, "requestAndroidAutoMediaStop android auto end");
                }
            }
        });

    }

    /**
     * Runs synchronously on the caller's thread. autoData must be non-null, and getBytes encodes
     * it with the platform default charset.
     */
    public void requestSetBtAuthData(String autoData){
        if(AndroidAutoManager.getInstance().getAndroidAutoRequester() != null) {
            LogUtil.d(TAG, "requestSetBtAuthData");
            AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_set_bt_auth_data(autoData.getBytes());
        }
    }

    /**
     * Caller's thread. The flag is passed along with a fixed second argument of 0.
     */
    public void requestSetBtParingStatus(boolean paring){
        if(AndroidAutoManager.getInstance().getAndroidAutoRequester() != null) {
            LogUtil.d(TAG, "requestSetBtParingStatus paired"+paring);
            AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_set_bt_paring_status(paring,0);
        }
    }

    /**
     * The counterpart of requestAndroidAutoMediaStop: asks for audio focus on the handler thread.
     */
    public void requestAndroidAutoMediaStart() {
        mInstallHandler.post(new Runnable() {
            @Override
            public void run() {
                if(AndroidAutoManager.getInstance().getAndroidAutoRequester() != null) {
                    LogUtil.d(TAG, "requestAndroidAutoMediaStart android auto");
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_get_audio_focus();
                    LogUtil.d(TAG, "requestAndroidAutoMediaStart android auto end");
                }
            }
        });

    }

    /**
     * Posted pair of key events with code 126, second argument 0 and then 1, like pause.
     */
    public void requestAndroidAutoMediaPlay() {
        mInstallHandler.post(new Runnable() {
            @Override
            public void run() {
                if(AndroidAutoManager.getInstance().getAndroidAutoRequester() != null) {
                    LogUtil.d(TAG, "requestAndroidAutoMediaPlay android auto");
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(126, 0);
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(126, 1);
                    LogUtil.d(TAG, "requestAndroidAutoMediaPlay android auto end");
                }
            }
        });

    }


    /**
     * Runs on the caller's thread, not the handler thread. Precedence runs from lowest to highest:
     * the computed size and density, then positive values from the conf map, then any non-empty
     * sys.quatetec.aa.*_def property.
     */
    public void requestAndroidAutoInit() {
        // Without a requester nothing is computed and setVideoSize is not called.
        if (AndroidAutoManager.getInstance().getAndroidAutoRequester() == null) {
            return;
        }
        // fps stays 30 unless the conf map gives a positive value; no system property touches it.
        int fps = 30;

        int width = PhoneUtil.getInstance().getScreenWidth();
        int height = PhoneUtil.getInstance().getScreenHeight();

        // The first two density checks use the raw screen size, before any scaling. For example, a
        // 1200x1920 screen gets 180 here, then is scaled below to (int)(1080*1200/1920.0)=675 by
        // 1080.
        int density = 215;
        if(width>=1080&&height>=1650){
            density = 180;
        }

        if(width<=768&&height<=880){
            density = 160;
        }
        // A width over 1920 forces 1280x720 whatever the aspect ratio, and flags a big screen.
        // Otherwise a height over 1080 is scaled to 1080 keeping the ratio, e.g. 1920x1200 becomes
        // (int)(1080*1920/1200.0)=1728 by 1080. Note that 1080*width is multiplied as an int
        // before the double division.
        if (width > 1920) {
            width = 1280;
            height = 720;
            AndroidAutoManager.getInstance().setIsSoBigScreen(true);
        } else if (height > 1080) {
            width = (int)(1080 * width / (height * 1.0));
            height = 1080;
        }

        // These bands test the height after scaling and override the earlier density. For example,
        // 1024x600 ends at 180 and 800x480 at 160, while 2560x1440, scaled to 1280x720, keeps 215.
        if (height <= 400) {
            density = 150;
        } else if (height <= 480) {
            density = 160;
        } else if (height <= 600) {
            density = 180;
        }

        // Exact sizes, matched against the possibly scaled size, take precedence over the height
        // bands.
        if ((width == 600 && height == 934) || (width == 768 && height == 934) || (width == 768 && height == 884)){
            density = 180;
        }else if (width == 968 && height == 1080){
            density = 200;
        }


        // Configured values override the computed ones
        int tmpWidth = CarplayConfUtil.getInstance().getIntFromMap("AAUTO_DISPLAY_VIDEO_WIDTH");
        int tmpHeight = CarplayConfUtil.getInstance().getIntFromMap("AAUTO_DISPLAY_VIDEO_HEIGHT");
        int tmpFps = CarplayConfUtil.getInstance().getIntFromMap("AAUTO_DISPLAY_VIDEO_FPS");
        int tmpDensity = CarplayConfUtil.getInstance().getIntFromMap("AAUTO_DISPLAY_VIDEO_DENSITY");

        // A conf value of zero or below leaves the computed value in place, so each of the four
        // keys overrides independently.
        if (tmpWidth > 0) {
            width = tmpWidth;
        }
        if (tmpHeight > 0) {
            height = tmpHeight;
        }
        if (tmpFps > 0) {
            fps = tmpFps;
        }
        if (tmpDensity > 0) {
            density = tmpDensity;
        }

        // Properties are applied last, so they beat both computed and configured values.
        // Integer.parseInt throws NumberFormatException for a non-empty value that is not a
        // decimal integer, which ends the method before init.
        String valueDensity = MirrorSystemProperties.getSystemProperty("sys.quatetec"+".aa.density_def", "");
        if(!TextUtils.isEmpty(valueDensity)){
            density = Integer.parseInt(valueDensity);
        }
        String valueWidth = MirrorSystemProperties.getSystemProperty("sys.quatetec"+".aa.width_def", "");
        if(!TextUtils.isEmpty(valueWidth)){
            width = Integer.parseInt(valueWidth);
        }
        String valueHeight = MirrorSystemProperties.getSystemProperty("sys.quatetec"+".aa.height_def", "");
        if(!TextUtils.isEmpty(valueHeight)){
            height = Integer.parseInt(valueHeight);
        }

        // Stored before init so AndroidAutoManager holds the final size, including every override.
        AndroidAutoManager.getInstance().setVideoSize(width, height);

        // Each vid/pid pair is registered with its zero-based position in the list as the index. A
        // null or empty list registers nothing.
        List<BlackUsbDevice> vendorBackList  = AndroidAutoManager.getInstance().getUsbDeviceVendorBackList();
        if(vendorBackList != null && vendorBackList.size() > 0) {
            int index = 0;
            for (BlackUsbDevice item: vendorBackList) {
                int vid = item.getVid();
                int pid = item.getPid();
                Log.d("blackList", "vid: " + vid);
                Log.d("blackList", "pid" + pid);
                Log.d("blackList", "pid :" + ByteTool.ByteToString(ByteTool.int2Bytes(pid,2)));
                // Goes through this class's wrapper, which checks for the requester again.
                sd_auto_interface_register_usb_dev_backlist(vid, pid, index);
                index++;
            }
        }

        if (AndroidAutoManager.getInstance().getAndroidAutoRequester() != null) {
            // Init receives the final width, height, fps and density after all overrides have been
            // applied.
            AndroidAutoManager.getInstance().getAndroidAutoRequester().androidAutoInit(width, height, fps, density);
            Log.d("wifi", "开始android auto 初始化 width="+width+"  height="+height+"  density="+density);

        }
    }
    /**
     * Removes only queued what-0 messages. Runnables already posted by startLinkAndroidAutoReally
     * are not removed, so a start already on the queue still runs.
     */
    private void cancelStartLinkAndroidAutoTask() {
        mInstallHandler.removeMessages(0);
    }


    /**
     * Clearing first means repeated calls never leave more than one delayed start queued. The 500
     * ms delay is used once per flag: in wireless mode when station-to-AP is set, otherwise on
     * first boot. The flag is cleared before the delay, so the next call goes straight through.
     * Other modes still reach startLinkAndroidAutoReally, which ignores everything but auto_wired
     * and auto_wireless.
     */
    public void startLinkAndroidAuto() {
        cancelStartLinkAndroidAutoTask();

        if ("auto_wireless".equals(SpeedPlayManager.getInstance().getPhoneMode())) {
            Log.d("wifi", "startLinkAndroidAuto,sta->ap: " + AndroidAutoManager.getInstance().isStation2Ap());
            if (AndroidAutoManager.getInstance().isStation2Ap()) {
                AndroidAutoManager.getInstance().setStation2Ap(false);
                Log.d("wifi", "startLinkWirelessAndroidAuto,delay 500ms");
                mInstallHandler.sendEmptyMessageDelayed(0, 500);
            } else {
                startLinkAndroidAutoReally();
            }
        } else {
            Log.d("wifi", "startLinkAndroidAuto,first: " + SpeedPlayManager.getInstance().isFirstTimeBoot());
            if (SpeedPlayManager.getInstance().isFirstTimeBoot()) {
                SpeedPlayManager.getInstance().setFirstTimeBoot(false);
                Log.d("wifi", "startLinkAndroidAuto,delay 500ms ");
                mInstallHandler.sendEmptyMessageDelayed(0, 500);
            } else {
                startLinkAndroidAutoReally();
            }
        }
    }

    // Reads the file via "cat" and returns its last line, trimmed
    private String getStringByPath(String path) {
        // A null or empty path returns an empty string without starting a process. A file with no
        // lines returns null, because str starts as null.
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String line = "";
        String str = null;
        LineNumberReader lineNumberReader = null;
        InputStreamReader inputStreamReader = null;
        Process process = null;
        try {
            // Runtime.exec with one string splits the command on whitespace, so the path must not
            // contain spaces. Only standard output is read.
            process = Runtime.getRuntime().exec("cat " + path);
            inputStreamReader = new InputStreamReader(process.getInputStream());
            lineNumberReader = new LineNumberReader(inputStreamReader);
            // str is overwritten on every line, so only the last one survives; output lines "a"
            // and " b " give "b".
            while (line != null) {
                line = lineNumberReader.readLine();
                if (line != null) {
                    str = line.trim();
                }
            }
            try {
                inputStreamReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                lineNumberReader.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            process.destroy();
            return str;
        } catch (IOException e3) {
            e3.printStackTrace();
            if (process != null) {
                process.destroy();
            }

            if(inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(lineNumberReader != null) {
                try {
                    lineNumberReader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }

            return str;
        } catch (Throwable th) {
            if(inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(lineNumberReader != null) {
                try {
                    lineNumberReader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
            throw th;
        }
    }

    /**
     * The requester and mode checks run on the caller's thread, and the link setup runs later on
     * the handler thread. phoneMode is captured at call time, so the posted work uses that mode
     * even if it changes before the Runnable runs.
     */
    public void startLinkAndroidAutoReally() {

        if (AndroidAutoManager.getInstance().getAndroidAutoRequester() == null) {
            return;
        }
        final String phoneMode = SpeedPlayManager.getInstance().getPhoneMode();
        if (!("auto_wired".equals(phoneMode) || "auto_wireless".equals(phoneMode))) {
            return;
        }
        mInstallHandler.post(new Runnable() {
            @Override
            public void run() {
                if ("auto_wired".equals(phoneMode)) {
                    // Link type is 0 for wired and 1 for wireless, and is set before any Wi-Fi
                    // details or start.
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_set_link_type(0);
                    Log.d("wifi", "开始有线 wired android auto 连接");
                } else if ("auto_wireless".equals(phoneMode)) {
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_set_link_type(1);

                    // Wi-Fi details are sent only while the hotspot is on and its configuration is
                    // non-null. Otherwise the session goes on to start without them.
                    if (MirrorWifiManager.getInstance().isWifiApEnabled()) {
                        WifiConfiguration wifiConfig;
                        try {
                            wifiConfig = MirrorWifiManager.getInstance().getWifiApConfiguration();
                        } catch (SecurityException e) {
                            Log.e(TAG, "startLinkAndroidAutoReally getWifiApConfiguration error="+e.toString());
                            mInstallHandler.removeMessages(0);
                            mInstallHandler.sendEmptyMessageDelayed(0, 500);
                            return;
                        }

                        String iNetAddress = MirrorNetworkManager.getInstance().getLocalInetAddress();
                        Log.d("wifi", "wireless android auto params, iNetAddress: " + iNetAddress);
                        if(wifiConfig != null) {
                            String countryCode = MirrorSystemProperties.getSystemProperty("persist.quatetec.country.code", "");
                            Log.d("wifi", "startLinkAndroidAutoReally android apChannel=" + CarplayCmdSender.checkApChannel(MirrorWifiManager.getInstance().getWifiApChannel()) +"  countryCode=" + countryCode);
                            // MAC choice: the last line of the configured file, or the hardware
                            // address when that is empty. On API 30 and above, both are replaced
                            // by persist.wifi.apmac when read_wifi_ap_mac returns a positive value
                            // and the property is non-empty.
                            String mac = getStringByPath(SolutionManager.getInstance().getWifiApMacConfigPath());
                            if (TextUtils.isEmpty(mac)) {
                                mac = ByteTool.ByteToBTMacString(MirrorWifiManager.getInstance().getWifiHardwareAddress());
                            }
                            if (Build.VERSION.SDK_INT >= 30){
                                String plat = PlatformName.getPlatformName();
                                String customerId = SolutionManager.getInstance().getCustomerId();
                                String solution = MirrorSystemProperties.getSystemProperty("sys.quatetec.reverse.custom", "");
                                // The interface path is picked by customer and platform or by the
                                // solution property; any other combination keeps wlan0.
                                String apMacPath = "/sys/class/net/wlan0/address";
                                if("hengchangtong".equals(customerId)&&plat.equals("trinket")){
                                    apMacPath = "sys/class/net/wlan1/address";
                                }else if(solution.equals("sd_msm2290")){
                                    apMacPath = "sys/class/net/wlan1/address";
                                }else if(solution.equals("sd_msm6125")){
                                    apMacPath = "sys/class/net/wlan1/address";
                                }else if(solution.equals("sd_mtk6769")){
                                    apMacPath = "sys/class/net/ap0/address";
                                }
                                int ret = CarplayCmdSender.getInstance().read_wifi_ap_mac(apMacPath);
                                Log.d("wifi", "read wifi mac ret: " + ret+"  path="+apMacPath);
                                if(ret>0){
                                    String wifiMac = MirrorSystemProperties.getSystemProperty("persist.wifi.apmac", "");
                                    if (!TextUtils.isEmpty(wifiMac)) {
                                        mac = wifiMac;
                                        Log.d("wifi", "common wifi mac: " + mac);
                                    }
                                }
                            }
                            Log.d("wifi", "wireless android auto params, ssid: " + wifiConfig.SSID + "  mac: " + mac);
                            // An empty pre-shared key reports a no-password failure instead of
                            // sending Wi-Fi info. Either way, execution goes on to driver position
                            // and start. 6730 is passed as a fixed port.
                            if (TextUtils.isEmpty(wifiConfig.preSharedKey)) {
                                AndroidAutoManager.getInstance().notifyNoPasswordConnectFailed();
                            } else {
                                AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_set_wifi_info(wifiConfig.SSID, wifiConfig.preSharedKey, mac, iNetAddress, 6730);
                            }
                        }
                    }
                    Log.d("wifi", "开始无线 wireless android auto 连接");
                }

                // Reverse products take the driver position from a property, defaulting to "0" and
                // parsed as an int; other products use AndroidAutoManager's stored value.
                if(FileUtil.isReverseProduct()){
                    String rightHand = MirrorSystemProperties.getSystemProperty("persist.quatetec.reverse.rightHand", "0");
                    int hand = Integer.parseInt(rightHand);
                    setDriverPosition(hand);
                }else{
                    setDriverPosition(AndroidAutoManager.getInstance().getDriverPostion());
                }
                // Pairing mode 4 is set only for that sub-customer, and before start.
                String subCustomer = SolutionManager.getSubCustomer(GlobalTool.getInstance().getContext());
                if("zhonghong".equals(subCustomer)){
                    setCarBtParingMode(4);
                }

                // Start is the last call, after link type, Wi-Fi info, driver position and pairing
                // mode have been sent.
                AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_start();
                Log.d("wifi", "开始 android auto 连接");
            }
        });
    }

    /**
     * Runs on whatever thread calls it. When called from startLinkAndroidAutoReally's Runnable,
     * that is the handler thread.
     */
    public void setDriverPosition(int position) {
        if (AndroidAutoManager.getInstance().getAndroidAutoRequester() == null) {
            return;
        }
        AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_set_driver_position(position);
    }

    /**
     * Same guard pattern as setDriverPosition; the mode value is passed through unchanged.
     */
    public void setCarBtParingMode(int mode){
        if (AndroidAutoManager.getInstance().getAndroidAutoRequester() == null) {
            return;
        }
        AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_set_bt_paring_mode(mode);
    }

    /**
     * Maps true to 1 and false to 0 for the requester.
     */
    public void setNightMode(boolean nightMode) {
        if (AndroidAutoManager.getInstance().getAndroidAutoRequester() == null) {
            return;
        }
        AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_set_night_mode((nightMode?1:0));
    }


    /**
     * This wrapper and those after it pass their arguments straight to the requester on the
     * caller's thread, and skip the call when there is no requester.
     */
    public void sd_auto_interface_set_link_type(int linkType) {
        if (AndroidAutoManager.getInstance().getAndroidAutoRequester() != null) {
            AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_set_link_type(linkType);
        }
    }

    public void sd_auto_interface_set_wifi_info(String ssid, String password, String bssid, String inet, int port) {
        if (AndroidAutoManager.getInstance().getAndroidAutoRequester() != null) {
            AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_set_wifi_info(ssid, password, bssid, inet, port);
        }
    }

    public void sd_auto_interface_set_night_mode(int nightMode) {
        if (AndroidAutoManager.getInstance().getAndroidAutoRequester() != null) {
            AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_set_night_mode(nightMode);
        }
    }

    /**
     * bytes and len are handed on together unchanged.
     */
    public void sd_auto_interface_read_rfcomm(byte[] bytes, int len) {
        if (AndroidAutoManager.getInstance().getAndroidAutoRequester() != null) {
            AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_read_rfcomm(bytes, len);
        }
    }

    /**
     * requestAndroidAutoInit calls this once for each blacklist entry.
     */
    public void sd_auto_interface_register_usb_dev_backlist(int vid, int pid, int index) {
        if (AndroidAutoManager.getInstance().getAndroidAutoRequester() != null) {
            AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_register_usb_dev_backlist(vid, pid, index);

        }
    }

    /**
     * Unlike the other sd_auto_interface_* wrappers, this one is posted to the handler thread, so
     * it keeps its order among queued commands.
     */
    public void sd_auto_interface_reswitch_aoa() {
        mInstallHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AndroidAutoManager.getInstance().getAndroidAutoRequester() != null) {
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_reswitch_aoa();
                }
            }
        });
    }


    public void onUIExited() {

    }


    /**
     * Cancels only a pending delayed start (message 0). Runnables already posted, including a
     * queued startLinkAndroidAutoReally body, run before this stop because the queue runs them in
     * order.
     */
    public void forceStop() {
        cancelStartLinkAndroidAutoTask();
        mInstallHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("wifi", "开始 android auto  stop ");
                if (AndroidAutoManager.getInstance().getAndroidAutoRequester() != null) {
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_stop();
                }
            }
        });
    }

}
