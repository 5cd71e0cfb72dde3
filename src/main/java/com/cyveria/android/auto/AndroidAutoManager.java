/*
 * Bridges the native projection library and the rest of the head unit: a process-wide singleton
 * owns the JNI object, keeps the link state flags and fans every native callback out to the UI
 * message bus, the audio track managers, the video renderer and any registered tool listeners.
 * initialize() must run first, because it creates the JNI object together with the callback
 * listener and the requester; until then every requester call does nothing. The wired and wireless
 * startup methods check the same user, environment and idle-state gates before asking the command
 * sender to start the link. Native status codes then drive the connected, mirroring, call and
 * microphone flags, which later callbacks read. Video frames go to the renderer or wait in a queue
 * until it starts, and audio buffers are split by stream type between a music track and a voice
 * track.
 */
package com.cyveria.android.auto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.adapter.AndroidBluetoothManager;
import com.cyveria.android.auto.audio.AutoAudioTrackManagerAlt;
import com.cyveria.android.auto.audio.AutoAudioTrackManagerMusic;
import com.cyveria.android.auto.audio.BufferPool;
import com.cyveria.carplayjni.CarplayConstants;
import com.cyveria.carplayjni.CarplayManager;
import com.cyveria.mirror.fennora.EasyConnectManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.cyveria.adapter.sdk.bt.AdapterBluetoothManager;
import org.cyveria.mirror.carplay.BTProxyManager;
import org.cyveria.mirror.carplay.HalBluetoothTool;
import org.cyveria.mirror.core.GlobalTool;
import org.cyveria.mirror.core.MirrorCoreInitializer;
import org.cyveria.mirror.headunit.ProductManager;
import org.cyveria.mirror.headunit.Settings;
import org.cyveria.mirror.headunit.SolutionManager;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.headunit.UsbMuxdConnect;
import org.cyveria.mirror.media.session.MediaButtonManager;
import org.cyveria.mirror.message.MsgHandlerCenter;
import org.cyveria.mirror.sink.video.ProjectionRenderer;
import org.cyveria.mirror.sink.video.VideoFrame;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.support.wifi.MirrorWifiManager;
import org.cyveria.mirror.util.ByteTool;
import org.cyveria.mirror.util.LogUtil;
import org.cyveria.mirror.util.LogUtils;
import org.cyveria.mirror.util.PhoneUtil;
import org.cyveria.mirror.voice.HalPcmRecorder;

/**
 * Only getInstance() creates this class. Its flags are plain fields, written by native callbacks
 * and by UI-side setters; only the music-playing flag is volatile.
 */
public class AndroidAutoManager {

    private static final String TAG = "AndroidAutoManager";

    /**
     * Volatile so the double-checked locking in getInstance() never publishes a partly built
     * instance to another thread.
     */
    private static volatile AndroidAutoManager instance;

    private Context mContext;

    /**
     * Null until initialize(). Every AndroidAutoRequester method checks it, so calls made before
     * initialization are dropped without error.
     */
    private AndroidAutoJni mAndroidAutoJni;

    private AndroidAutoRequester androidAutoRequester;

    /* Constants */
    public final static int ANDROID_AUTO_TYPE = 100;

    /* LinkAndroidAuto */
    private final LinkedBlockingQueue<VideoFrame> mPendingInputBuffers = new LinkedBlockingQueue<>();

    /**
     * Copy-on-write lists let the callback loops iterate a snapshot. A tool added or removed
     * during a dispatch never causes ConcurrentModificationException; it just takes effect from
     * the next callback.
     */
    private CopyOnWriteArrayList<AndroidAutoTool> mAndroidAutoToolList = new CopyOnWriteArrayList<>();
    /**
     * Receives Bluetooth address and state events only from connect_androidauto_wl.
     */
    private CopyOnWriteArrayList<HalBluetoothTool> mHalBluetoothToolList = new CopyOnWriteArrayList<>();
    /**
     * Static and filled once by the static block below. It is handed out only through
     * getUsbDeviceVendorBackList, and only for certain customer ids.
     */
    private static List<BlackUsbDevice> sBacklistMap = new ArrayList<>();

    /* LinkAndroidAuto 当前是否已经链接上 */
    private boolean androidAutoConnected;
    /* LinkAndroidAuto手机是否已经插入 */
    private boolean androidPhoneInsert;
    /* 镜像是否已经开启 */
    private boolean mirroring;
    /* 视频大小 */
    private Rect mVideoSize;
    private int mAutoCallbackMarginLeft;//auto后台传递回来的
    private int mAutoCallbackMarginTop;//auto后台传递回来的
    /* 当前屏幕是否是超大屏 */
    private boolean isSoBigScreen;
    /* 当前驾驶位置 */
    private int driverPostion;
    /* 是否正在通话 */
    private boolean linkCallPhone;
    /** 之前是否有使用过电话 */
    private boolean formerCalling;
    /* android auto 音乐是否正在播放 */
    private volatile boolean androidAutoMusicPlaying;
    /**当前模式是否为夜晚模式 */
    private boolean mNightMode;

    /**
     * Set when the music stream is torn down during a call. Status 13 (call ended) reads and
     * clears it to ask for playback again.
     */
    private boolean mBeforeCallAudioPlaying;
    /**
     * True between sd_mic_init and sd_mic_uninit.
     */
    private boolean mMicCapture;
    /* 用来标记当前由WIFI STATION切换到热点 */
    private boolean station2Ap;

    static {
        /**usb设备黑名单列表 */
        sBacklistMap.add(new BlackUsbDevice(6610, 22));
        sBacklistMap.add(new BlackUsbDevice(4817, 4097));
        sBacklistMap.add(new BlackUsbDevice(4817, 5190));
        sBacklistMap.add(new BlackUsbDevice(1478, 4096));
        sBacklistMap.add(new BlackUsbDevice(1478, 24576));
        sBacklistMap.add(new BlackUsbDevice(1478, 36901));
    }

    /**
     * Private so all access goes through getInstance().
     */
    private AndroidAutoManager() {
    }

    public int getAutoCallbackMarginLeft() {
        return mAutoCallbackMarginLeft;
    }

    public int getAutoCallbackMarginTop() {
        return mAutoCallbackMarginTop;
    }

    /**
     * Lazy double-checked creation. mLock is static, so it exists before this first runs even
     * though it is declared further down.
     */
    public static AndroidAutoManager getInstance() {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null)
                    instance = new AndroidAutoManager();
            }
        }
        return instance;
    }

    public Context getContext() {
        return mContext;
    }

    private void setContext(Context context) {
        mContext = context;
    }

    /**
     * Order matters: the context is stored first, then the JNI object is built with a new callback
     * listener, then the requester. Calling this again replaces both objects.
     */
    public void initialize(Context context) {
        setContext(context);
        mAndroidAutoJni = new AndroidAutoJni(new AndroidAutoCallbackListener());
        setAndroidAutoRequester(new AndroidAutoRequester());
    }

    /**
     * Returns null before initialize() has run.
     */
    public AndroidAutoRequester getAndroidAutoRequester() {
        return androidAutoRequester;
    }

    private void setAndroidAutoRequester(AndroidAutoRequester androidAutoRequester) {
        this.androidAutoRequester = androidAutoRequester;
    }

    /** 设置 android auto tool */
    public boolean setAndroidAutoTool(AndroidAutoTool androidAutoTool) {
        // Returns false and leaves the list unchanged for null or for a tool already registered
        // (by equals); returns true only when the tool was appended.
        if (null == androidAutoTool) {
            return false;
        }
        if (mAndroidAutoToolList.contains(androidAutoTool)) {
            return false;
        } else {
            mAndroidAutoToolList.add(androidAutoTool);
        }
        return true;
    }

    /** 移除 android auto tool */
    public boolean removeAndroidAutoTool(AndroidAutoTool androidAutoTool) {
        // Returns true only if the tool was registered and has now been removed; null or an
        // unknown tool returns false.
        if (null == androidAutoTool) {
            return false;
        }
        if (mAndroidAutoToolList.contains(androidAutoTool)) {
            mAndroidAutoToolList.remove(androidAutoTool);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Same rules as setAndroidAutoTool: null or a duplicate returns false, so each Bluetooth tool
     * is notified at most once per event.
     */
    public boolean setHalBluetoothTool(HalBluetoothTool bluetoothTool) {
        if (null == bluetoothTool) {
            return false;
        }
        if (mHalBluetoothToolList.contains(bluetoothTool)) {
            return false;
        } else {
            mHalBluetoothToolList.add(bluetoothTool);
        }
        return true;
    }

    public boolean removeHalBluetoothTool(HalBluetoothTool bluetoothTool) {
        if (null == bluetoothTool) {
            return false;
        }
        if (mHalBluetoothToolList.contains(bluetoothTool)) {
            mHalBluetoothToolList.remove(bluetoothTool);
        } else {
            return false;
        }
        return true;
    }

    public boolean isAndroidAutoConnected() {
        return androidAutoConnected;
    }

    private boolean mIsCanOption = true;

    /**
     * Any pending delayed re-enable is cancelled first. A false-to-true transition blocks options
     * for 6000 ms; any other call, including true-to-true or a disconnect, re-enables them at
     * once.
     */
    public void setAndroidAutoConnected(boolean androidAutoConnected) {
        mHandler.removeMessages(WHAT_DELAYED_OPTION);
        Log.d(TAG, "mIsCanOption setAndroidAutoConnected setAndroidAutoConnected=" + this.androidAutoConnected + "  autoConnect=" + androidAutoConnected);
        // Compares against the old value, so this must run before the field is overwritten below.
        if (!this.androidAutoConnected && androidAutoConnected) {
            mIsCanOption = false;
            mHandler.sendEmptyMessageDelayed(WHAT_DELAYED_OPTION, 6000);
        } else {
            mIsCanOption = true;
        }
        this.androidAutoConnected = androidAutoConnected;
        // On every connected report (not just the transition), the platform Bluetooth manager is
        // asked to close its RFCOMM channel, but only when Android Bluetooth support is enabled.
        if (androidAutoConnected) {
            if (MirrorCoreInitializer.getInstance().isSupportAndroidBluetooth()) {
                AndroidBluetoothManager.getInstance().requestCloseRfcomm();
            }
        }
    }

    /**
     * Blocks options for 3000 ms after the screen resumes. Unlike setAndroidAutoConnected it does
     * not cancel a pending re-enable first.
     */
    public void activityOnResume() {
        mIsCanOption = false;
        Log.d(TAG, "activityOnResume mIsCanOption=" + mIsCanOption);
        mHandler.sendEmptyMessageDelayed(WHAT_DELAYED_OPTION, 3000);
    }
    public boolean isMirroring() {
        return mirroring;
    }

    public void setMirroring(boolean mirroring) {
        this.mirroring = mirroring;
    }

    /**
     * Guards only singleton creation in getInstance().
     */
    private final static Object mLock = new Object();

    /**
     * android auto连接失败处理
     */
    public void connectFailed() {
        /* 连接电话 */
        setLinkCallPhone(false);
        /* 电话已插入 */
        setAndroidPhoneInsert(false);
        // Clears the call and phone-inserted flags first, then chooses messages according to
        // whether a link had been up.
        LogUtils.tagLog("AndroidAutoManager", "android auto link fail OR removed ");
        // This reads the connected flag before setAndroidAutoConnected(false) at the end clears
        // it. Reordering would always take the else branch. Any pending 4500 is removed before
        // 4501 is sent; sd_video_uninit uses the same pair, and status 17 uses it the other way
        // round.
        if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
            MsgHandlerCenter.removeMessages(4500);
            MsgHandlerCenter.dispatchMessage(4501);
            MsgHandlerCenter.dispatchMessage(1000);
        } else {
            /* 如果当前正在连接Android Auto,但其没有连接成功 */
            if (SpeedPlayManager.getInstance().getConnectState() == 1001) {
                // A failure while still connecting (state 1001, which both startup methods
                // dispatch) is reported with 1011 only when the phone mode is one of the two modes
                // those startup methods set.
                String phoneMode = SpeedPlayManager.getInstance().getPhoneMode();
                if ("auto_wired".equals(phoneMode)
                        || "auto_wireless".equals(phoneMode)) {
                    MsgHandlerCenter.dispatchMessage(1011);
                }
            }
        }
        // Always runs last. Because the old value was true or false, it also resets mIsCanOption
        // to true right away.
        setAndroidAutoConnected(false);
    }

    /** 没有输入密码导致连接失败 */
    public void notifyNoPasswordConnectFailed() {
        // Runs the normal failure path and then also tells each tool status 100. Tools see 100
        // only from here, not from the native sd_status_notify switch.
        connectFailed();
        for (AndroidAutoTool i : mAndroidAutoToolList) {
            i.sd_status_notify(100);
        }
    }

    /**
     * 开启Android auto
     */
    public void startupAndroidAutoSession() {
        /* 如果【用户】已经禁止了GM/Android Auto/Carplay功能 */
        if (SpeedPlayManager.getInstance().getSettings().isDisableSpeedplay()) {
            Log.d(TAG, "Can not execute startupAndroidAutoSession,because disable speedplay !!!!");
            return;
        }

        // Gates are checked in order: user disabled, invalid running environment, already
        // connecting. Each one logs and returns before any state is read or changed.
        if (!CarplayManager.getInstance().isValidCarplayRunningCondition()) {
            Log.d(TAG, "Can not execute startupAndroidAutoSession,because invalid running environment !");
            return;
        }
        if (SpeedPlayManager.getInstance().isConnecting()) {
            Log.d(TAG, "startupAndroidAutoSession current is connecting");
            return;
        }
        boolean isAndroidAutoConnected = AndroidAutoManager.getInstance().isAndroidAutoConnected();
        boolean isCarplayConnected = CarplayManager.getInstance().isCarplayConnected();
        boolean isCarplayCodecInitSuccess = SpeedPlayManager.getInstance().isCarplayCodecInitSuccess();
        boolean isForeground = SpeedPlayManager.getInstance().isForeground();
        boolean isWiredAutoConnect= SpeedPlayManager.getInstance().getSettings().isWiredAutoConnect();
        Log.d(TAG, "startupAndroidAutoSession isAndroidAutoConnected=" + isAndroidAutoConnected + "  isCarplayConnected=" + isCarplayConnected + "  isCarplayCodecInitSuccess=" + isCarplayCodecInitSuccess+"  isForeground="+isForeground+"  isWiredAutoConnect="+isWiredAutoConnect);
        // Starts only when neither projection mode is connected and the codec is ready, and then
        // only if the app is in front or wired auto-connect is on.
        if (!isAndroidAutoConnected && !isCarplayConnected && isCarplayCodecInitSuccess) {
            if(isForeground||isWiredAutoConnect){
                int autoConnectState = SpeedPlayManager.getInstance().getConnectState();
                Log.d(TAG, "auto connect state: " + autoConnectState);
                // Only from the idle state 1000: the mode is set before the main activity starts,
                // 1001 marks the session as connecting, and then the link command is sent. Any
                // other state does nothing.
                if (autoConnectState == 1000) {
                    SpeedPlayManager.getInstance().setPhoneMode("auto_wired");
                    SpeedPlayManager.getInstance().startMainActivity("usb_android_auto");
                    MsgHandlerCenter.dispatchMessage(1001);
                    AndroidAutoCmdSender.getInstance().startLinkAndroidAuto();
                    // The USB attach flag is set only by this wired path; the wireless path below
                    // never sets it.
                    UsbMuxdConnect.getInstance().setUsbAttach(true);
                }
            }
        }
    }

    /**
     * 开启Wireless Android auto
     */
    public void startupWirelessAndroidAutoSession() {
        // Without Android Bluetooth support, an RFCOMM status of 0 aborts before any other gate is
        // checked. With support, the RFCOMM status is not consulted.
        boolean isSupportAndroidBluetooth = MirrorCoreInitializer.getInstance().isSupportAndroidBluetooth();
        Log.d("wifi", "startupWirelessAndroidAutoSession isSupportAndroidBluetooth=" + isSupportAndroidBluetooth);
        if (!isSupportAndroidBluetooth) {
            int aaRfcommStatus = CarplayManager.getInstance().getAARfcommStatus();
            Log.d("wifi", "startupWirelessAndroidAutoSession aaRfcommStatus=" + aaRfcommStatus);
            if (aaRfcommStatus == 0) {
                return;
            }
        }
        /* 如果【用户】已经禁止了GM/Android Auto/Carplay功能 */
        if (SpeedPlayManager.getInstance().getSettings().isDisableSpeedplay()) {
            Log.d(TAG, "Can not execute startupWirelessAndroidAutoSession,because disable speedplay !!!!");
            return;
        }

        if (!CarplayManager.getInstance().isValidCarplayRunningCondition()) {
            Log.d(TAG, "Can not execute startupWirelessAndroidAutoSession,because invalid running environment !");
            return;
        }

        if (SpeedPlayManager.getInstance().isConnecting()) {
            Log.d(TAG, "startupWirelessAndroidAutoSession current is connecting");
            return;
        }

        // Settings is fetched once and used below for the wireless auto-connect option.
        Settings settings = SpeedPlayManager.getInstance().getSettings();
        if (!AndroidAutoManager.getInstance().isAndroidAutoConnected() &&
                !CarplayManager.getInstance().isCarplayConnected() &&
                SpeedPlayManager.getInstance().isCarplayCodecInitSuccess()) {
            boolean isWirelessCarplayAutoConnect = settings.isWirelessAutoConnect();
            boolean isForeground = SpeedPlayManager.getInstance().isForeground();
            Log.d(TAG, "startupWirelessAndroidAutoSession isWirelessCarplayAutoConnect(): " + isWirelessCarplayAutoConnect+"  isForeground="+isForeground);
            // Same condition shape as the wired path, but it uses the wireless auto-connect
            // setting.
            if(isForeground||isWirelessCarplayAutoConnect){
                /* 关闭CarPlay / Android Auto wifi模块 */
                CarplayManager.closeWifi();
                // The AP state is read only after CarplayManager.closeWifi() has run, so the
                // decision below reflects the Wi-Fi state after that close.
                final boolean wifiApEnabled = MirrorWifiManager.getInstance().isWifiApEnabled();
                LogUtils.tagLog(TAG, "蓝牙连接上了，当前WIFI AP模式: " + (wifiApEnabled ? "打开状态" : "关闭状态"));
                int autoConnectState = SpeedPlayManager.getInstance().getConnectState();
                Log.d(TAG, "auto connect state: " + autoConnectState);

                /* 如果当前是空闲状态，且当前wifi模块不是AP模式，先切换到AP模式 */
                if (autoConnectState == 1000) {
                    // With AP off and the app in front, only the AP is switched on; station2Ap
                    // records that switch and the link is not started in this call. In the
                    // background with auto-connect, only the main activity is launched. In the
                    // background without it, nothing happens.
                    if (!wifiApEnabled) {
                        LogUtils.tagLog(TAG, "蓝牙连接上了，当前WIFI AP模式: " + (wifiApEnabled ? "打开状态" : "关闭状态") + " ,则准备切换到AP模式");
                        // Uses the stored AP configuration as it is; no new configuration is built
                        // here.
                        if (isForeground) {
                            WifiConfiguration wificonfiguration = MirrorWifiManager.getInstance().getWifiApConfiguration();
                            setStation2Ap(true);
                            MirrorWifiManager.getInstance().setWifiApEnabled(wificonfiguration, true);
                        } else {
                            if(isWirelessCarplayAutoConnect){
                                SpeedPlayManager.getInstance().startMainActivity("wireless_android_auto");
                            }
                        }
                    } else {
                        /* 设置当前模式为Wireless Android Auto */
                        SpeedPlayManager.getInstance().setPhoneMode("auto_wireless");
                        // AP already on: same mode, activity, 1001 and link sequence as the wired
                        // path, but without the USB attach flag.
                        SpeedPlayManager.getInstance().startMainActivity("wireless_android_auto");
                        /* 设置无线android auto连接状态 */
                        MsgHandlerCenter.dispatchMessage(1001);
                        /* 打开AndroidAuto */
                        AndroidAutoCmdSender.getInstance().startLinkAndroidAuto();
                    }
                }
            }
        }
    }

    public boolean isAndroidPhoneInsert() {
        return androidPhoneInsert;
    }

    public void setAndroidPhoneInsert(boolean androidPhoneInsert) {
        this.androidPhoneInsert = androidPhoneInsert;
    }

    /**
     * Always anchored at (0,0), so right and bottom hold the width and height that makeViewport
     * reads.
     */
    public void setVideoSize(int videoWidth,int videoHeight){
        mVideoSize = new Rect(0, 0, videoWidth, videoHeight);
    }

    /**
     * Null until sd_video_init (or a direct setVideoSize) has run.
     */
    public Rect getVideoSize() {
        return mVideoSize;
    }

    /**
     * android auto video视频视图显示处理
     */
    public boolean isScaleToScreen() {
        // True for portrait orientation or three exact landscape sizes. For example, 1280x480
        // matches because the height is 480 and the width is over 800, while 800x480 does not.
        int screenHeight = PhoneUtil.getInstance().getScreenHeight();
        int screenWidth = PhoneUtil.getInstance().getScreenWidth();
        final Context context = GlobalTool.getInstance().getContext();
        return PhoneUtil.getInstance().isScreenOrientationPortrait(context)
                || ( screenHeight == 480 && screenWidth > 800)
                || (screenHeight == 720 && screenWidth == 1920)
                || (screenHeight == 768 && screenWidth == 1024);
    }

    public void setIsSoBigScreen(boolean isSoBigScreen) {
        this.isSoBigScreen = isSoBigScreen;
    }

    // 通过视频大小居中显示的矩形
    public Rect getMirrorRect() {
        // Big-screen mode works from the configured render surface size; otherwise it works from
        // the stream video size reported by the native side.
        if (isSoBigScreen) {
            final int mirrorSurfaceHeight = SpeedPlayManager.getInstance().getSettings().getRenderSurfaceHeight();
            final int mirrorSurfaceWidth = SpeedPlayManager.getInstance().getSettings().getRenderSurfaceWidth();
            Rect orignRect = new Rect(0, 0, mirrorSurfaceWidth, mirrorSurfaceHeight);
            boolean isScaleToScreen = isScaleToScreen();
            if (isScaleToScreen) {
                // Needs getVideoSize() to be non-null, so sd_video_init must have arrived before
                // this branch runs.
                return makeViewport(mirrorSurfaceWidth, mirrorSurfaceHeight, getVideoSize(), isScaleToScreen);
            } else {
                return orignRect;
            }
        } else {
            Rect rect = getVideoSize();
            /* 高分辨率屏幕按1920:1080的比例放大显示窗口 */
            int screenWidth = PhoneUtil.getInstance().getScreenWidth();
            int screenHeight = PhoneUtil.getInstance().getScreenHeight();
            // Example: on a 1080x1920 screen the width becomes 1920*1920/1080 = 3413 with integer
            // division, giving Rect(0,0,3413,1920), which is wider than the screen. Smaller
            // screens return the video rect unchanged, and that rect can be null before
            // sd_video_init.
            if (screenWidth >= 1080 && screenHeight >= 1650) {
                int width = screenHeight * 1920 / 1080;
                return new Rect(0, 0, width, screenHeight);
            }
            return rect;
        }
    }


    /**
     * 将视频图像放置到屏幕中央,且放置宽或者高的其中一边充满屏幕,视频要保持原始比例,不能拉伸
     */
    private Rect makeViewport(int screenWidth, int screenHeight, Rect rect, boolean bFillSrc) {
        // The source size comes from right and bottom, so rect must start at (0,0), as
        // setVideoSize guarantees. With bFillSrc false the video keeps its own size and is only
        // centred.
        float srcX = rect.right;
        float srcY = rect.bottom;
        float dstX,dstY;
        if(bFillSrc){
            // Takes the smaller of the two scale factors so that neither side overflows. Example:
            // on a 1280x720 screen with 800x480 video, min(1.6, 1.5) = 1.5, which gives 1200x720.
            final float ratio = Math.min((float) screenWidth / (float) srcX, (float) screenHeight /  (float) srcY);
            dstX = ratio * srcX;
            dstY = ratio * srcY;
        }else{
            dstX = srcX;
            dstY = srcY;
        }

        // Rounds and then forces an even size. For example, 1201 becomes 1200, which keeps the
        // centring offsets below whole pixels.
        final int x = Math.round(dstX) / 2 * 2;
        final int y = Math.round(dstY) / 2 * 2;

        // The clamp guards against rounding pushing a side past the screen. Without scaling it is
        // also what crops video larger than the screen.
        final int dstXTmp = Math.min(x, screenWidth);
        final int dstYTmp = Math.min(y, screenHeight);

        // Splits the spare space equally. In the 1280x720 example vpX = (1280-1200)/2 = 40 and vpY
        // = 0, so the result is Rect(40,0,1240,720).
        final int vpX = (screenWidth - dstXTmp) / 2;
        final int vpY = (screenHeight - dstYTmp) / 2;

        return new Rect(vpX, vpY, dstXTmp + vpX, dstYTmp + vpY);
    }


    public void onProjectionCreated() {
    }



    /**
     * The native side uses its own encoding: the left mode maps to 0, and every other value, not
     * just right, maps to 1.
     */
    public void setDriverPostion(int driverPostion) {
        this.driverPostion = driverPostion;
        // 此处为车机那边驾驶位置的定义
        if (driverPostion == CarplayConstants.DriverPosition.POSITION_LEFT.getMode()) {
            AndroidAutoCmdSender.getInstance().setDriverPosition(0);
        } else {
            AndroidAutoCmdSender.getInstance().setDriverPosition(1);
        }

    }

    /**
     * The settings value wins whenever settings exist. The stored field is returned only when
     * getSettings() yields null.
     */
    public int getDriverPostion() {
        int driverPosition = 0;
        final Settings settings = SpeedPlayManager.getInstance().getSettings();
        if (settings != null) {
            driverPosition = settings.getDriverPosition();
        } else {
            driverPosition = driverPostion;
        }
        return driverPosition;
    }

    public boolean isLinkCallPhone() {
        return linkCallPhone;
    }

    /** 通话结束后延迟重置 formerCalling */
    private Runnable resetFormerCallRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 1500 ms after a call ends. It clears formerCalling only if no new call has
            // started in the meantime.
            if (!AndroidAutoManager.getInstance().isLinkCallPhone()) {
                setFormerCalling(false);
            }
        }
    };

    /**
     * Any earlier scheduled reset is removed first. A call that starts within 1500 ms of the
     * previous one ending therefore keeps formerCalling true without a gap.
     */
    public void setLinkCallPhone(boolean isLinkPhone) {
        linkCallPhone = isLinkPhone;
        SpeedPlayManager.getInstance().getWorkHandler().removeCallbacks(resetFormerCallRunnable);
        /* 通话中 */
        if (isLinkPhone) {
            setFormerCalling(true);
        } else {
            /* 如果是通话结束 */
            SpeedPlayManager.getInstance().getWorkHandler().postDelayed(resetFormerCallRunnable, 1500);
        }
    }

    public boolean isFormerCalling() {
        return formerCalling;
    }

    private void setFormerCalling(boolean formerCalling) {
        this.formerCalling = formerCalling;
    }

    public boolean isAndroidAutoMusicPlaying() {
        return androidAutoMusicPlaying;
    }

    /**
     * Written from audio init and uninit callbacks. Volatile makes the latest value visible to
     * readers on other threads.
     */
    public void setAndroidAutoMusicPlaying(boolean androidAutoMusicPlaying) {
        this.androidAutoMusicPlaying = androidAutoMusicPlaying;
    }

    public boolean isNightMode() {
        return mNightMode;
    }

    /**
     * Stores the flag locally and also pushes it to the phone through the command sender on every
     * call, even when the value is unchanged.
     */
    public void setNightMode(boolean nightMode) {
        this.mNightMode = nightMode;
        AndroidAutoCmdSender.getInstance().setNightMode(nightMode);
    }

    /** 麦克风是否是在采集语音 */
    public boolean isMicCapture() {
        return mMicCapture;
    }

    public void setMicCapture(boolean micCapture) {
        this.mMicCapture = micCapture;
    }

    /**
     * Returns the shared static list for three specific customer ids and null for every other
     * customer, so callers must handle null.
     */
    public List<BlackUsbDevice> getUsbDeviceVendorBackList() {
        if("sinuowei".equals(SolutionManager.getInstance().getCustomerId())
                ||"sinuowei_rk".equals(SolutionManager.getInstance().getCustomerId())
                ||"bohuida".equals(SolutionManager.getInstance().getCustomerId())){
            return sBacklistMap;
        }
        return null;
    }

    public boolean isStation2Ap() {
        return station2Ap;
    }

    /**
     * The guard only skips writing an equal value. The effect is the same as a plain assignment.
     */
    public void setStation2Ap(boolean station2Ap) {
        if (this.station2Ap != station2Ap) {
            this.station2Ap = station2Ap;
        }
    }

    /**
     * Set by AndroidAutoRequester.androidAutoInit once the JNI object exists. It is never cleared
     * in the code shown.
     */
    private boolean mInitialized;

    public boolean isInitialized() {
        return mInitialized;
    }

    public void setInitialized(boolean initialized) {
        mInitialized = initialized;
    }

    /**
     * Message ids for mHandler: option re-enable, resend media start after a call, and request
     * media play after the microphone closes.
     */
    private static final int WHAT_DELAYED_OPTION = 0;
    private static final int WHAT_DELAYED_RESEND_PLAY_AUDIO = 1;
    private static final int WHAT_DELAYED_REQUEST_AUTO_MEDIA_PLAY = 2;
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that constructs this singleton.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case WHAT_DELAYED_OPTION:
                    Log.d(TAG, "mHandler mIsCanOption=" + mIsCanOption);
                    mIsCanOption = true;
                    break;
                case WHAT_DELAYED_RESEND_PLAY_AUDIO:
                    Log.d(TAG, "mHandler WHAT_DELAYED_RESEND_PLAY_AUDIO");
                    AndroidAutoCmdSender.getInstance().requestAndroidAutoMediaStart();
                    break;
                case WHAT_DELAYED_REQUEST_AUTO_MEDIA_PLAY:
                    Log.d(TAG, "mHandler WHAT_DELAYED_REQUEST_AUTO_MEDIA_PLAY");
                    AndroidAutoCmdSender.getInstance().requestAndroidAutoMediaPlay();
                    break;
            }
        }
    };

    /* Android应用层监听AndroidAutoJni服务的回调 */
    private class AndroidAutoCallbackListener implements AndroidAutoJni.AndroidAutoJniCallback {

        /**
         * Offsets and size are stored before the tools are notified, so a tool that calls back
         * into getters during the notification already sees the new values.
         */
        @Override
        public void sd_video_init(int width, int height, int offset_x, int offset_y) {
            AndroidAutoManager.getInstance().mAutoCallbackMarginLeft = offset_x;
            AndroidAutoManager.getInstance().mAutoCallbackMarginTop = offset_y;
            AndroidAutoManager.getInstance().setVideoSize(width, height);
            for (AndroidAutoTool i : mAndroidAutoToolList) {
                i.sd_video_init(width, height, offset_x, offset_y);
            }
            Log.d("autoVideoInit", "sd_video_init w: " + width + " h: " + height + " x: " + offset_x + " y: " + offset_y);
        }

        /**
         * Counts logged frames. onProjectionUpdate logs only while it is below 2, and video uninit
         * and disconnect statuses reset it so the next session logs again.
         */
        int test = 0;
        @Override
        public void sd_video_play(byte[] body, int len) {
            // The whole body goes to handleCodecConfig and len is not used. Nothing is passed
            // while the renderer is missing or the other projection mode is connected.
            if(SpeedPlayManager.getInstance().getProjectionRenderer()!=null&&!CarplayManager.getInstance().isCarplayConnected()) {
                SpeedPlayManager.getInstance().getProjectionRenderer().handleCodecConfig(body);
            }
        }

        @Override
        public void sd_video_uninit() {
            // Clears mirroring, so the next status 17 is accepted again. It removes any pending
            // 4500 and sends 4501 before notifying the tools.
            test=0;
            AndroidAutoManager.getInstance().setMirroring(false);
            MsgHandlerCenter.removeMessages(4500);
            MsgHandlerCenter.dispatchMessage(4501);
            for (AndroidAutoTool i : mAndroidAutoToolList) {
                i.sd_video_uninit();
            }
            Log.d("autoVideoInit", "sd_video_uninit");
        }

        @Override
        public void sd_audio_init(int type, int frequency, int channels, int vendible) {
            // Type 0 is the music stream and any other type is voice. Tools are notified first,
            // then the matching track manager is set up.
            for (AndroidAutoTool i : mAndroidAutoToolList) {
                i.sd_audio_init(type, frequency, channels, vendible);
            }
            Log.d("audio", "sd_audio_init, type = " + type);
            // 系统绑定的音频流 0-- 多媒体 1-- 语音
            if(type != 0) {//语音
                MsgHandlerCenter.dispatchMessage(3017);
                AutoAudioTrackManagerAlt.getInstance().initAudioTrack(frequency, channels, vendible, AutoAudioTrackManagerAlt.EAudioTrackType.MEDIA);
            } else {//音乐
                // The playing flag is raised at stream init, before any audio data arrives, and
                // the 3015 message follows.
                setAndroidAutoMusicPlaying(true);
                MsgHandlerCenter.dispatchMessage(3015);
                AutoAudioTrackManagerMusic.getInstance().initAudioTrack(frequency, channels, vendible, AutoAudioTrackManagerMusic.EAudioTrackType.MEDIA);
            }
        }

        @Override
        public void sd_audio_uninit(int type) {
            for (AndroidAutoTool i : mAndroidAutoToolList) {
                i.sd_audio_uninit(type);
            }
            Log.d("audio", "sd_audio_uninit, type = " + type);
            // Voice teardown pauses its track rather than releasing it, so the next sd_audio_init
            // re-initializes that same manager.
            if(type != 0) {//语音
                AutoAudioTrackManagerAlt.getInstance().pauseAudioTrack();
                MsgHandlerCenter.dispatchMessage(3018);
            } else {//音乐
                setAndroidAutoMusicPlaying(false);
                AutoAudioTrackManagerMusic.getInstance().pauseAudioTrack();
                MsgHandlerCenter.dispatchMessage(3016);
                // Music stopping during a call is remembered so that status 13 can ask for
                // playback again once the call ends.
                if (isLinkCallPhone()) {
                    mBeforeCallAudioPlaying = true;
                }
            }
        }

        @Override
        public void sd_audio_play(int type, byte[] body, int len) {
            // Routing by type matches sd_audio_init, so data goes to the track that init set up
            // for that stream.
            if(type != 0) {//语音
                AutoAudioTrackManagerAlt.getInstance().writeAudioTrack(body, 0, len);
            } else {// 音乐
                AutoAudioTrackManagerMusic.getInstance().writeAudioTrack(body, 0, len);
            }
        }

        /**
         * Snapshot of music audio focus taken when the microphone starts. sd_mic_uninit uses it to
         * decide whether to ask for playback again.
         */
        private boolean mIsMusicPlayBeforeMicInit;
        @Override
        public void sd_mic_init(int frequency, int channels, int vendible) {
            // Read before recording starts, so it reflects the state before voice capture takes
            // focus.
            mIsMusicPlayBeforeMicInit = AutoAudioTrackManagerMusic.getInstance().isHasAudioFocus();
            Log.d("mic", "sd_mic_init mIsMusicPlayBeforeMicInit=" + mIsMusicPlayBeforeMicInit);
            setMicCapture(true);
            HalPcmRecorder.getInstance().audio_record_start(frequency, channels, vendible,100);
            for (AndroidAutoTool i : mAndroidAutoToolList) {
                i.sd_mic_init(frequency,channels,vendible);
            }
            // For one customer id only, a voice session that starts while connected, in the
            // background and not in a call brings the main activity to the front.
            String customerId = SolutionManager.getInstance().getCustomerId();
            boolean isAndroidAutoConnected = AndroidAutoManager.getInstance().isAndroidAutoConnected();
            boolean isForeground = SpeedPlayManager.getInstance().isForeground();
            boolean isLinkCallPhone = AndroidAutoManager.getInstance().isLinkCallPhone();
            Log.d("mic", "customer=" + customerId + "  isAndroidAutoConnected=" + isAndroidAutoConnected + "  isForeground=" + isForeground + "  isLinkCallPhone=" + isLinkCallPhone);
            /* 后台语音启动时拉起主界面 */
            if("dingwei".equals(customerId)
                   && isAndroidAutoConnected
                    && !isForeground
                    && !isLinkCallPhone){
                SpeedPlayManager.getInstance().startMainActivity("Auto_voice");
            }
        }

        @Override
        public void sd_mic_uninit() {
            // The flag is cleared and recording stopped before the tools hear about it.
            setMicCapture(false);
            HalPcmRecorder.getInstance().audio_record_stop();
            for (AndroidAutoTool i : mAndroidAutoToolList) {
                i.sd_mic_uninit();
            }
            Log.d("mic", "sd_mic_uninit mIsMusicPlayBeforeMicInit=" + mIsMusicPlayBeforeMicInit);
            // The earlier request is removed before a new one is posted, so repeated mic uninits
            // within 800 ms produce only one play request.
            if (mIsMusicPlayBeforeMicInit) {
                mHandler.removeMessages(WHAT_DELAYED_REQUEST_AUTO_MEDIA_PLAY);
                mHandler.sendEmptyMessageDelayed(WHAT_DELAYED_REQUEST_AUTO_MEDIA_PLAY, 800);
            }
        }

        @Override
        public void sd_mic_capture(byte[] buf, int size) {
            // The recorder fills buf with up to size bytes for the native side to send.
            HalPcmRecorder.getInstance().audio_record_read(buf, size);
        }

        @Override
        public void sd_status_notify(int err) {
            // After the switch, the loop at the end forwards every code to the tools, including
            // unhandled ones and the early break in status 17.
            Settings settings = SpeedPlayManager.getInstance().getSettings();
            switch (err) {
                /* android auto开始链接 */
                case 3:
                    Log.d(TAG, "android auto link starting");
                    break;
                /* android auto 链接成功 */
                case 4:
                    // Connected is set through the setter, which also starts the 6000 ms option
                    // block and may close RFCOMM.
                    AndroidAutoManager.getInstance().setAndroidAutoConnected(true);
                    LogUtils.tagLog("AndroidAutoManager", "android auto link success");
                    // Drops any frames queued before this link came up.
                    mPendingInputBuffers.clear();
                    break;
                /* 连接断开或失败 */
                case 5:
                case 8:
                case 24:
                    // 5, 8 and 24 share one path: the log counter is reset, then connectFailed().
                    test=0;
                    connectFailed();
                    break;
                case 6://回到桌面
                    // Starts the home screen. FLAG_ACTIVITY_NEW_TASK is needed because the context
                    // here is not necessarily an Activity.
                    final Context context = GlobalTool.getInstance().getContext();
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    context.startActivity(intent);
                    Log.d("home", "回到桌面end");
                    break;
                /* 手机插入 */
                case 9:
                    /* 清空编码缓冲区 */
                    mPendingInputBuffers.clear();
                    // The queue is cleared before the insert flag is set, so frames from an
                    // earlier phone are not decoded for this one.
                    AndroidAutoManager.getInstance().setAndroidPhoneInsert(true);
                    LogUtils.tagLog(TAG, "android auto link insert");
                    // Auto start on plug-in requires that the OEM has not disabled the function,
                    // that wired mode is activated, that the app is in front or the OEM allows a
                    // start on plug-in, and that the other mirroring link reports disconnected.
                    // startupAndroidAutoSession then applies its own gates.
                    if (!settings.isOEMDisableAndroidAutoFunction()) {
                        if (ProductManager.getInstance().isWiredAutoActivated()) {
                            boolean oemAllowStartApk = settings.isOEMAllowedStartApkOnAndroidUsbPlugin();
                            boolean isEasyDisconnected = EasyConnectManager.getInstance().isEasyDisconnected();
                            LogUtils.tagLog(TAG, "android auto link insert  isEasyDisconnected=" + isEasyDisconnected);
                            if ((SpeedPlayManager.getInstance().isForeground() || oemAllowStartApk)
                                    && isEasyDisconnected) {
                                startupAndroidAutoSession();
                            }
                        }
                    }
                    break;
                /* 通话开始 */
                case 12:
                    // setLinkCallPhone(true) also marks formerCalling and cancels any pending
                    // reset.
                    setLinkCallPhone(true);
                    MsgHandlerCenter.dispatchMessage(4312);
                    break;
                /* 通话结束，如果通话前在播放音乐则恢复播放 */
                case 13:
                    setLinkCallPhone(false);
                    MsgHandlerCenter.dispatchMessage(4313);
                    Log.d(TAG, "LINK_CALL_PHONE_EXITED_STATUS mBeforeCallAudioPlaying=" + mBeforeCallAudioPlaying);
                    // The flag is cleared after the 800 ms resend is scheduled, so one call ending
                    // produces at most one media start request.
                    if (mBeforeCallAudioPlaying) {
                        mHandler.removeMessages(WHAT_DELAYED_RESEND_PLAY_AUDIO);
                        mHandler.sendEmptyMessageDelayed(WHAT_DELAYED_RESEND_PLAY_AUDIO, 800);
                        mBeforeCallAudioPlaying = false;
                    }
                    break;
                /* 视频准备好 */
                case 17:
                    // Ignored while the other projection mode is connected or while already
                    // mirroring, so a repeated 17 does not dispatch again. The tools are still
                    // notified.
                    if (CarplayManager.getInstance().isCarplayConnected() || isMirroring()) {
                        break;
                    }
                    // Mirroring is set before the messages, so listeners that handle 1002 or 4500
                    // see it as true.
                    AndroidAutoManager.getInstance().setMirroring(true);
                    if (SpeedPlayManager.getInstance().isForeground()) {
                        SpeedPlayManager.getInstance().setPendingRefreshAndroidAutoVideo(false);
                    }
                    MsgHandlerCenter.dispatchMessage(1002);
                    LogUtils.tagLog("AndroidAutoManager", "android auto link video ready");
                    MsgHandlerCenter.removeMessages(4501);
                    MsgHandlerCenter.dispatchMessage(4500);
                    break;
                /* 音频焦点变化 */
                case 27:
                case 28:
                case 29:
                case 30:
                    Log.d(TAG, "android auto link audio focus=" + err);
                    break;
                default:
                    break;
            }
            // Runs for every code after local handling, so tools observe the state the switch has
            // already updated.
            for (AndroidAutoTool i : mAndroidAutoToolList) {
                i.sd_status_notify(err);
            }
        }

        @Override
        public void sd_bt_paring_request(String pin, int length) {
            // length is not used. The PIN goes to each tool and then out with message 4538.
            for (AndroidAutoTool i : mAndroidAutoToolList) {
                i.sd_bt_paring_request(pin,length);
            }
            MsgHandlerCenter.dispatchMessage(4538, pin);
        }

        @Override
        public String sd_get_local_bt_addr() {
            // The address source depends on the customer id: one reads its own system property,
            // one reads raw bytes from the adapter, and all others read a shared system property.
            // Each falls back to a fixed default string.
            if ("nwd".equals(SolutionManager.getInstance().getCustomerId())) {
                String macAddress = MirrorSystemProperties.getSystemProperty("sys.nwd.btdevice.address", "8E:2F:63:5B:BC:3F");
                Log.d(TAG, "nwd macAddress: " + macAddress);
                return macAddress;
            } else if ("tengshi".equals(SolutionManager.getInstance().getCustomerId())) {
                // A null byte array from the adapter returns the fixed fallback without being
                // formatted.
                byte[] macAddressBytes = AdapterBluetoothManager.getInstance().getLocalBtMac();
                if (macAddressBytes != null) {
                    String macAddress = ByteTool.ByteToBTMacString(macAddressBytes);
                    Log.d(TAG, "tengshi macAddress: " + macAddress);
                    return macAddress;
                } else {
                    return "8E:2F:63:10:12:3F";
                }
            }
            String macAddress = MirrorSystemProperties.getSystemProperty("sys.quatetec.bluetooth.local.mac", "8E:2F:63:10:12:3F");
            Log.d(TAG, "auto local bt macAddress: " + macAddress);
            return macAddress;
        }

        // Android Auto视频帧回调
        @Override
        public void onProjectionUpdate(VideoFrame frame) {
            // Only the first two frames after a reset are logged.
            if(test<2){
                test++;
                Log.d("decode", "onProjectionUpdate:"+SpeedPlayManager.getInstance().getProjectionRenderer()+"  "+!CarplayManager.getInstance().isCarplayConnected());
            }
            ProjectionRenderer projectionRenderer = SpeedPlayManager.getInstance().getProjectionRenderer();
            // Frames are decoded only while the renderer exists, has started and the other
            // projection mode is off. Otherwise they are held in mPendingInputBuffers.
            if (projectionRenderer != null && projectionRenderer.isStarted() && !CarplayManager.getInstance().isCarplayConnected()) {
                // On the first frame after the renderer becomes ready, the new frame is appended
                // behind the backlog, the whole queue is decoded in order, and then it is emptied,
                // so frames are never reordered.
                if (mPendingInputBuffers.size() > 0) {
                    mPendingInputBuffers.add(frame);
                    SpeedPlayManager.getInstance().getProjectionRenderer().decodeBufferQueue(mPendingInputBuffers);
                    mPendingInputBuffers.clear();
                } else {
                    SpeedPlayManager.getInstance().getProjectionRenderer().decodeBuffer(frame);
                }
            } else {
                // The queue has no size limit. It is emptied only by a later decode, by status 4
                // or by status 9.
                mPendingInputBuffers.add(frame);
            }
        }

        @Override
        public void audioDataAvailableCallback(int type, long index, ByteBuffer bbAudioData) {
            // The whole backing array is written; index, position and limit are ignored. array()
            // needs an array-backed, writable buffer, otherwise it throws.
            if(type != 0) {//语音
                  AutoAudioTrackManagerAlt.getInstance().writeAudioTrack(bbAudioData.array(),0,bbAudioData.array().length);
            } else {
                  AutoAudioTrackManagerMusic.getInstance().writeAudioTrack(bbAudioData.array(),0,bbAudioData.array().length);
            }
            // The buffer goes back to the pool only after the write has finished. After this line
            // it must not be touched.
            BufferPool.returnBuffer(bbAudioData);
        }

        @Override
        public int local_rfcomm_write(int handle, byte[] data) {
            // Forwards the bytes and returns the handle, not a byte count.
            AdapterBluetoothManager.getInstance().native_iap2WriteData(handle, data);
            return handle;
        }

        @Override
        public int local_rfcomm_read(int handle, byte[] data) {
            return 0;
        }

        @Override
        public void connect_androidauto_wl(byte[] data, String localBTMacAddress, byte android_auto_type) {
            // The phone address is recorded in the proxy first, then each Bluetooth tool is told
            // about it.
            LogUtil.d("AndroidAutoManager", "AndroidAuto,bt mac address: " + ByteTool.ByteToString(data));
            /* 设置当前接入Android Auto无线版本的状态 */
            BTProxyManager.getInstance().setAndroidAutoBluetooth(true);

            /* 需要发送给HAL层以及系统蓝牙去配置 */
            BTProxyManager.getInstance().setBtMac(data);

            for (HalBluetoothTool i : mHalBluetoothToolList) {
                // An empty or null local address skips only the local-address event. The
                // address-change and state-1 events still reach each tool, and the hex string is
                // converted again for every tool.
                if (!TextUtils.isEmpty(localBTMacAddress)) {
                    byte[] localAndroidAutoMacAddress = ByteTool.hexString2ByteArray(localBTMacAddress);
                    Log.d(TAG, "localBtMac: " + ByteTool.ByteToString(localAndroidAutoMacAddress));
                    i.onLocalBluetoothMacAddressGet(localAndroidAutoMacAddress);
                }
                i.onBluetoothMacAddressChange(data);
                i.onBluetoothIapState(1);
            }
            // Sent 50 ms later with the wireless mode string. android_auto_type is not used.
            MsgHandlerCenter.dispatchMessageDelay(4308, 0, 0, "auto_wireless", 50);
        }

        @Override
        public void sd_get_nowplaying_update(int type, int position, String title, String artist, String album, int duration) {
            // Maps type 1 to media type 3 and any other value to 2. Position and duration are
            // widened to long.
            int mediaType = type == 1 ? 3 : 2;
            MediaButtonManager.getInstance().getPlaybackController().requestMediaId3InfoChange(mediaType, title, artist, album, (long) position, (long) duration);
            if ("hct_reverse".equals(MirrorSystemProperties.getSystemProperty("sys.quatetec.reverse.custom", "")) ||
                    "zhonghong".equals(SolutionManager.getInstance().getCustomerId())) {
                // The same information is also sent to the vehicle when a reverse system property
                // has a specific value or for one customer id.
                MediaButtonManager.sendMediaInfo2Car(mContext, type, title, artist, album, (long) position, (long) duration);
            }
        }
    }

    /**
     * Thin wrapper around the JNI object. Every method first checks mAndroidAutoJni, so calls
     * before initialize() are silent no-ops that return -1 or false where a result is expected.
     */
    public class AndroidAutoRequester {
        private AndroidAutoRequester() {
        }

        /**
         * The result is -1 on both paths. setInitialized(true) is what records that the native
         * init was called.
         */
        public int androidAutoInit(int width, int height, int offset_x, int offset_y) {
            if (mAndroidAutoJni != null) {
                mAndroidAutoJni.androidAutoInit(width, height, offset_x, offset_y);
                setInitialized(true);
            }
            return -1;
        }

        /**
         * Returns -1 whether or not the JNI call ran.
         */
        public int sd_auto_interface_init() {
            if (mAndroidAutoJni != null) {
                mAndroidAutoJni.sd_auto_interface_init();
            }
            return -1;
        }

        /**
         * Location must not be null, because it is read before the connection check. Returns -1
         * unless connected. The stack takes degrees times 10^7.
         */
        public int reportLocationData(Location location) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // Coordinates are multiplied by 1E7 and truncated toward zero, for example 12.5
            // becomes 125000000. The optional fields after the coordinates are all passed as false
            // or 0.
            if (AndroidAutoManager.getInstance().isAndroidAutoConnected() && mAndroidAutoJni != null) {
                return mAndroidAutoJni.reportLocationData(location.getTime(), (int) (latitude * 1E7), (int) (longitude * 1E7), false,
                        0, false, 0, false, 0,
                        false, 0);
            }
            return -1;
        }

        public void sd_auto_interface_start() {
            if (mAndroidAutoJni != null) {
                mAndroidAutoJni.sd_auto_interface_start();
            }
        }

        public void sd_auto_interface_wait() {
            if (mAndroidAutoJni != null) {
                mAndroidAutoJni.sd_auto_interface_wait();
            }
        }

        public void sd_auto_interface_stop() {
            if (mAndroidAutoJni != null) {
                mAndroidAutoJni.sd_auto_interface_stop();
            }
        }

        public void sd_auto_interface_uninit() {
            if (mAndroidAutoJni != null) {
                mAndroidAutoJni.sd_auto_interface_uninit();
            }
        }

        /**
         * Reports false before initialize(); otherwise the native answer is returned unchanged.
         */
        public boolean sd_auto_interface_is_ready() {
            if (mAndroidAutoJni != null) {
                return mAndroidAutoJni.sd_auto_interface_is_ready();
            }
            return false;
        }

        public void sd_auto_interface_link_shutdown() {
            if (mAndroidAutoJni != null) {
                mAndroidAutoJni.sd_auto_interface_link_shutdown();
            }
        }

        public void sd_auto_interface_set_video_info(int width, int height, int offset_x, int offset_y) {
            if (mAndroidAutoJni != null) {
                mAndroidAutoJni.sd_auto_interface_set_video_info(width, height, offset_x, offset_y);
            }
        }

        public void sd_auto_interface_set_use_remote_mic(int remoteMic) {
            if (mAndroidAutoJni != null) {
                mAndroidAutoJni.sd_auto_interface_set_use_remote_mic(remoteMic);
            }
        }

        public void sd_auto_interface_get_video_focus() {
            if (mAndroidAutoJni != null) {
                mAndroidAutoJni.sd_auto_interface_get_video_focus();
                Log.d("autoRequest", "sd_auto_interface_get_video_focus");
            }
        }

        public void sd_auto_interface_release_video_focus() {
            if (mAndroidAutoJni != null) {
                mAndroidAutoJni.sd_auto_interface_release_video_focus();
                Log.d("autoRequest", "sd_auto_interface_release_video_focus");
            }
        }

        public void sd_auto_interface_get_audio_focus() {
            if (mAndroidAutoJni != null) {
                mAndroidAutoJni.sd_auto_interface_get_audio_focus();
            }
        }

        public void sd_auto_interface_release_audio_focus() {
            if (mAndroidAutoJni != null) {
                mAndroidAutoJni.sd_auto_interface_release_audio_focus();
            }
        }

        public void sd_auto_interface_set_bt_paring_status(boolean BTPairingStatus, int len) {
            if (mAndroidAutoJni != null) {
                mAndroidAutoJni.sd_auto_interface_set_bt_paring_status(BTPairingStatus, len);
            }
        }

        public void sd_auto_interface_set_bt_auth_data(byte[] auth) {
            if (mAndroidAutoJni != null) {
                mAndroidAutoJni.sd_auto_interface_set_bt_auth_data(auth);
            }
        }

        /**
         * Coordinates and the action value pass straight through; no scaling or bounds check
         * happens here.
         */
        public void sd_auto_interface_send_touch_event(int value, int event_x, int event_y) {
            if (mAndroidAutoJni != null) {
                mAndroidAutoJni.sd_auto_interface_send_touch_event(value, event_x, event_y);
            }
        }

        public void sd_auto_interface_send_key_event(int key, int status) {
            if (mAndroidAutoJni != null) {
                mAndroidAutoJni.sd_auto_interface_send_key_event(key, status);
            }
        }

        public void sd_auto_interface_send_knob_event(int key, int status) {
            if (mAndroidAutoJni != null) {
                mAndroidAutoJni.sd_auto_interface_send_knob_event(key, status);
            }
        }

        public void sd_auto_interface_set_driver_position(int driverPostion) {
            if (mAndroidAutoJni != null) {
                mAndroidAutoJni.sd_auto_interface_set_driver_position(driverPostion);
            }
        }

        public void sd_auto_interface_set_bt_paring_mode(int pairingMode) {
            if (mAndroidAutoJni != null) {
                Log.d(TAG, "sd_auto_interface_set_bt_paring_mode mode=" + pairingMode);
                mAndroidAutoJni.sd_auto_interface_set_bt_paring_mode(pairingMode);
            }
        }

        public void sd_auto_interface_set_link_type(int linkType) {
            if (mAndroidAutoJni != null) {
                mAndroidAutoJni.sd_auto_interface_set_link_type(linkType);
            }
        }

        public void sd_auto_interface_set_wifi_info(String wifiSSID, String wifiPassword, String bssid, String wifiIpAddress, int gwAddress) {
            if (mAndroidAutoJni != null) {
                mAndroidAutoJni.sd_auto_interface_set_wifi_info(wifiSSID, wifiPassword, bssid, wifiIpAddress, gwAddress);
            }
        }

        public void sd_auto_interface_set_night_mode(int nightMode) {
            if (mAndroidAutoJni != null) {
                Log.d(TAG, "sd_auto_interface_set_night_mode: " + nightMode);
                mAndroidAutoJni.sd_auto_interface_set_night_mode(nightMode);
            }
        }

        public void sd_auto_interface_read_rfcomm(byte[] data, int len) {
            if (mAndroidAutoJni != null) {
                Log.d(TAG, "sd_auto_interface_read_rfcomm: " + len);
                mAndroidAutoJni.sd_auto_interface_read_rfcomm(data, len);
            }
        }
        /**
         * Logs the ids in hex and registers one vendor and product pair with the native side per
         * call.
         */
        public void sd_auto_interface_register_usb_dev_backlist(int vendorId, int productId, int connectStatus) {
            if (mAndroidAutoJni != null) {
                Log.d(TAG, "sd_auto_interface_register_usb_dev_backlist,vid: " + Integer.toHexString(vendorId) + " pid" + Integer.toHexString(productId));
                mAndroidAutoJni.sd_auto_interface_register_usb_dev_backlist(vendorId, productId, connectStatus);
            }
        }

        public void sd_auto_interface_reswitch_aoa() {
            if (mAndroidAutoJni != null) {
                Log.d(TAG, "sd_auto_interface_reswitch_aoa");
                mAndroidAutoJni.sd_auto_interface_reswitch_aoa();
            }
        }


    }
}
