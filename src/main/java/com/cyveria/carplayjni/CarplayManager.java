package com.cyveria.carplayjni;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.cyveria.android.auto.AndroidAutoManager;
import com.cyveria.apple.carplay.audio.AudioTrackManagerAlt;
import com.cyveria.apple.carplay.audio.AudioTrackManagerMusic;
import com.cyveria.apple.carplay.audio.AudioTrackManagerPhone;
import com.cyveria.apple.carplay.audio.AudioTrackManagerSiri;
import com.cyveria.apple.carplay.soundpool.CarPlayAltPool;
import com.cyveria.apple.carplay.soundpool.CarPlayMediaPool;
import com.cyveria.carplayjni.CarplayConstants.AudioStreamType;

import org.cyveria.adapter.sdk.bt.AdapterBluetoothManager;
import org.cyveria.mirror.carplay.BTProxyManager;
import org.cyveria.mirror.headunit.ICoreMirrorTool;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.sdk.LaunchMode;
import org.cyveria.mirror.message.MsgHandlerCenter;
import org.cyveria.mirror.sink.video.ProjectionRenderer;
import org.cyveria.mirror.sink.video.VideoFrame;
import org.cyveria.mirror.support.wifi.MirrorWifiManager;
import org.cyveria.mirror.util.LogUtils;
import org.cyveria.mirror.voice.HalPcmRecorder;

import java.nio.ByteBuffer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * CarPlay's hub: holds the native stack (CarplayJni) behind its requester, keeps the session's
 * state, and turns the stack's callbacks into the connection messages, the video for the
 * renderer, the audio tracks and the CarplayTool events.
 * <p>
 * 请通过 {@link CarplayCmdSender} 来与 CarPlay 通信
 */
public class CarplayManager {

    private static final String TAG = "CarplayManager";
    private static volatile CarplayManager instance = null;
    private static final Object mLock = new Object();

    private Context mContext;
    private MfiChipSpec mMfiChipSpec;
    private CarplayJni mCarplayJni;
    private CarplayRequester mCarplayRequester;
    private final CopyOnWriteArrayList<CarplayTool> mCarplayToolList = new CopyOnWriteArrayList<>();
    private final LinkedBlockingQueue<VideoFrame> mPendingInputBuffers = new LinkedBlockingQueue<>();
    private final HandlerThread mWorkThread;
    private final Handler mWorkHandler;

    private volatile boolean mCarplayConnected;
    private volatile boolean mirroring;
    private volatile boolean mLinkCallPhone;
    private volatile boolean mNavigationGuiding;
    private volatile boolean mStation2Ap;
    private volatile int mSpeechMode;
    private volatile int mScreenType;
    private volatile int mDriverPostion;
    private volatile int mAARfcommStatus;
    private volatile int mCarplayErrorCode;
    private String mIconPath = "";
    private String mIconLabel = "";
    private String mCarPlayPhoneName;
    private Rect mVideoSize = new Rect(0, 0, 800, 480);

    public static CarplayManager getInstance() {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new CarplayManager();
                }
            }
        }
        return instance;
    }

    private CarplayManager() {
        mWorkThread = new HandlerThread("CarplayWorkThread");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
    }

    /** 关闭 CarPlay / Android Auto 的 wifi 连接：结束无线 CarPlay 会话 */
    public static void closeWifi() {
        CarplayManager manager = getInstance();
        if (manager.isCarplayConnected()
                && SpeedPlayManager.PHONE_MODE_CARPLAY_WIRELESS.equals(SpeedPlayManager.getInstance().getPhoneMode())
                && manager.getCarplayRequester() != null) {
            manager.getCarplayRequester().stop();
        }
    }

    // 首个公开接口，创建 CarPlay 的 JNI 实例
    public void initialize(Context ctx, MfiChipSpec mfiChipSpec) {
        mContext = ctx;
        mMfiChipSpec = mfiChipSpec;
        mCarplayJni = new CarplayJni(new CarplayCallbackListener());
        mCarplayRequester = new CarplayRequester();
    }

    public CarplayRequester getCarplayRequester() {
        return mCarplayRequester;
    }

    public boolean setCarplayTool(CarplayTool tool) {
        return tool != null && !mCarplayToolList.contains(tool) && mCarplayToolList.add(tool);
    }

    /**
     * 有线 CarPlay：禁用、运行环境、已连接或正在连接时不启动；空闲时设置模式并开始链接。
     */
    public void startupWiredCarplaySession() {
        if (!canStartSession()) {
            return;
        }
        SpeedPlayManager.getInstance().setPhoneMode(SpeedPlayManager.PHONE_MODE_CARPLAY_WIRED);
        SpeedPlayManager.getInstance().startMainActivity(LaunchMode.MODE_USB_CARPLAY);
        CarplayCmdSender.getInstance().startLinkCarplay();
    }

    /**
     * 无线 CarPlay：热点未打开时先打开热点（状态变化后再次进入），否则设置模式并开始链接。
     */
    public void startupWirelessCarplaySession() {
        if (!canStartSession()) {
            return;
        }
        if (!MirrorWifiManager.getInstance().isWifiApEnabled()) {
            LogUtils.tagLog(TAG, "wireless carplay: wifi AP is off, switch to AP first");
            setStation2Ap(true);
            MirrorWifiManager.getInstance().setWifiApEnabled(MirrorWifiManager.getInstance().getWifiApConfiguration(), true);
            return;
        }
        SpeedPlayManager.getInstance().setPhoneMode(SpeedPlayManager.PHONE_MODE_CARPLAY_WIRELESS);
        SpeedPlayManager.getInstance().startMainActivity(LaunchMode.MODE_WL_CARPLAY);
        CarplayCmdSender.getInstance().startLinkCarplay();
    }

    private boolean canStartSession() {
        if (SpeedPlayManager.getInstance().getSettings().isDisableSpeedplay()) {
            Log.d(TAG, "Can not start carplay, speedplay disabled");
            return false;
        }
        if (!isValidCarplayRunningCondition()) {
            Log.d(TAG, "Can not start carplay, invalid running environment, error " + mCarplayErrorCode);
            return false;
        }
        if (isCarplayConnected() || AndroidAutoManager.getInstance().isAndroidAutoConnected()
                || SpeedPlayManager.getInstance().getConnectState() != 1000) {
            Log.d(TAG, "Can not start carplay, a session is connected or connecting");
            return false;
        }
        return true;
    }

    /** sd_carplay 在运行、MFi 芯片与 uuid 都正常时才可启动会话 */
    public boolean isValidCarplayRunningCondition() {
        return mCarplayRequester != null && mCarplayErrorCode == 0;
    }

    public boolean isCarplayConnected() {
        return mCarplayConnected;
    }

    /** 连接状态改变时通知界面并处理音频 */
    private void setCarplayConnected(boolean connected) {
        if (mCarplayConnected == connected) {
            return;
        }
        mCarplayConnected = connected;
        if (connected) {
            LogUtils.tagLog(TAG, "CarPlay connected");
            mPendingInputBuffers.clear();
            MsgHandlerCenter.dispatchMessage(1002);
            MsgHandlerCenter.removeMessages(4501);
            MsgHandlerCenter.dispatchMessage(4500);
        } else {
            LogUtils.tagLog(TAG, "CarPlay disconnected");
            mirroring = false;
            mLinkCallPhone = false;
            CarPlayMediaPool.getInstance().audioStop();
            CarPlayAltPool.getInstance().audioStop();
            MsgHandlerCenter.removeMessages(4500);
            MsgHandlerCenter.dispatchMessage(4501);
            MsgHandlerCenter.dispatchMessage(1000);
        }
    }

    public boolean isMirroring() {
        return mirroring;
    }

    public boolean isLinkCallPhone() {
        return mLinkCallPhone;
    }

    public boolean isNavigationGuiding() {
        return mNavigationGuiding;
    }

    public boolean isStation2Ap() {
        return mStation2Ap;
    }

    public void setStation2Ap(boolean station2Ap) {
        mStation2Ap = station2Ap;
    }

    public int getSpeechMode() {
        return mSpeechMode;
    }

    public int getScreenType() {
        return mScreenType;
    }

    public int getDriverPostion() {
        return mDriverPostion;
    }

    public void setDriverPostion(int driverPostion) {
        mDriverPostion = driverPostion;
    }

    public int getAARfcommStatus() {
        return mAARfcommStatus;
    }

    public int getCarplayErrorCode() {
        return mCarplayErrorCode;
    }

    public void setCarplayErrorCode(int errorCode) {
        mCarplayErrorCode = errorCode;
    }

    public void setNightMode(boolean night) {
        if (mCarplayRequester != null) {
            mCarplayRequester.setNightMode(night);
        }
    }

    public String getIconPath() {
        return mIconPath;
    }

    public void setIconPath(String iconPath) {
        mIconPath = iconPath;
    }

    public String getIconLabel() {
        return mIconLabel;
    }

    public void setIconLabel(String iconLabel) {
        mIconLabel = iconLabel;
    }

    public String getCarPlayPhoneName() {
        return mCarPlayPhoneName;
    }

    public void setVideoSize(int width, int height) {
        mVideoSize = new Rect(0, 0, width, height);
    }

    public Rect getVideoSize() {
        return mVideoSize;
    }

    /** CarPlay 按配置的分辨率输出，画面铺满渲染表面 */
    public Rect getMirrorRect() {
        return new Rect(0, 0, SpeedPlayManager.getInstance().getSettings().getRenderSurfaceWidth(),
                SpeedPlayManager.getInstance().getSettings().getRenderSurfaceHeight());
    }

    /** 没有输入密码导致连接失败 */
    public void notifyNoPasswordConnectFailed() {
        // an attempt that never connected ends as a connect timeout, as Android Auto's does
        String phoneMode = SpeedPlayManager.getInstance().getPhoneMode();
        if (!isCarplayConnected() && SpeedPlayManager.getInstance().getConnectState() == 1001
                && (SpeedPlayManager.PHONE_MODE_CARPLAY_WIRED.equals(phoneMode) || SpeedPlayManager.PHONE_MODE_CARPLAY_WIRELESS.equals(phoneMode))) {
            MsgHandlerCenter.dispatchMessage(1011);
        }
        setCarplayConnected(false);
        for (CarplayTool tool : mCarplayToolList) {
            tool.onCarplayStatusNotify(100);
        }
    }

    // 投屏界面创建后，把缓存的视频帧送去解码
    public void onProjectionCreated() {
        ProjectionRenderer pr = SpeedPlayManager.getInstance().getProjectionRenderer();
        synchronized (mPendingInputBuffers) {
            if (pr != null && pr.isStarted() && mPendingInputBuffers.size() > 0) {
                pr.decodeBufferQueue(mPendingInputBuffers);
                mPendingInputBuffers.clear();
            }
        }
        if (mCarplayRequester != null && isCarplayConnected()) {
            mCarplayRequester.forceKeyFrame();
        }
    }

    private void onRunningEnvironmentError(int error) {
        mCarplayErrorCode = error;
        for (CarplayTool tool : mCarplayToolList) {
            tool.onCarplayRunningEnvironmentError(error);
        }
    }

    /**
     * CarPlay 发送请求到 JNI 的通道
     */
    public class CarplayRequester {

        private CarplayRequester() {
        }

        public int init() {
            return mCarplayJni.carplayInit();
        }

        public int start(int linkType, int initialMode) {
            return mCarplayJni.start(linkType, initialMode);
        }

        public void stop() {
            mCarplayJni.stop();
        }

        public void setValue(String key, int value, boolean save) {
            mCarplayJni.setValue(key, value, save);
        }

        public void setValue(String key, String value, boolean save) {
            mCarplayJni.setValue(key, value, save);
        }

        public void CarplayChangeModes(int screenSize, int audioMode, int carplayMode, int carplayModeFlag, int screenWidth, int screenHeight,
                                       int videoRotation, int screenMinX, int screenMinY, int screenMaxX, int screenMaxY) {
            mCarplayJni.CarplayChangeModes(screenSize, audioMode, carplayMode, carplayModeFlag, screenWidth, screenHeight,
                    videoRotation, screenMinX, screenMinY, screenMaxX, screenMaxY);
        }

        public void requestUI(int type) {
            mCarplayJni.requestUI(type);
        }

        public void forceKeyFrame() {
            mCarplayJni.forceKeyFrame();
        }

        public void setNightMode(boolean isOn) {
            mCarplayJni.setNightMode(isOn);
        }

        public void sendSingleTouchscreen(short x, short y, boolean isDown) {
            mCarplayJni.sendSingleTouchscreen(x, y, isDown);
        }

        public void sendMulPtrTouchscreen(byte id1, short x1, short y1, boolean isDown1, byte id2, short x2, short y2, boolean isDown2) {
            mCarplayJni.sendMulPtrTouchscreen(id1, x1, y1, isDown1, id2, x2, y2, isDown2);
        }

        public void sendMediaButton(int keyIndex, boolean isRelease) {
            mCarplayJni.sendMediaButton(keyIndex, isRelease);
        }

        public void sendTelephoneButton(int keyIndex, boolean isRelease) {
            mCarplayJni.sendTelephoneButton(keyIndex, isRelease);
        }

        public void sendSiriButton(boolean isRelease) {
            mCarplayJni.sendSiriButton(isRelease);
        }

        public void sendKnobUpdate(byte messageId, byte direction, byte value, double position, double scale, byte status) {
            mCarplayJni.sendKnobUpdate(messageId, direction, value, position, scale, status);
        }

        public void playStream(int type, byte[] data, int length, int bitsPerSample, long pts) {
            mCarplayJni.playStream(type, data, length, bitsPerSample, pts);
        }

        public void setBtAddr(byte[] address) {
            mCarplayJni.setBtAddr(address);
        }

        public void requestNativeDisconnectBlueooth() {
            mCarplayJni.requestNativeDisconnectBlueooth();
        }

        public boolean switchUSBPortRole(String interfacePath, byte role) {
            return mCarplayJni.switchUSBPortRole(interfacePath, role);
        }

        public int checkUsbOtgInferface(String interfacePath) {
            return mCarplayJni.checkUsbOtgInferface(interfacePath);
        }

        public int chmod777Usb(String interfacePath) {
            return mCarplayJni.chmod777Usb(interfacePath);
        }

        public int checkSdCarplay() {
            return mCarplayJni.checkSdCarplay();
        }

        public int checkSdCarplayMonitor() {
            return mCarplayJni.checkSdCarplayMonitor();
        }

        public int getMfiUuid() {
            return mCarplayJni.getMfiUuid();
        }

        public int readIap2DataProc(byte[] data, int length) {
            return mCarplayJni.readIap2DataProc(data, length);
        }

        public void write_local_dev_id_to_hostapd(String wifiEthInterface) {
            mCarplayJni.write_local_dev_id_to_hostapd(wifiEthInterface);
        }

        public int read_wifi_ap_channel(String wifiEthInterface) {
            return mCarplayJni.read_wifi_ap_channel(wifiEthInterface);
        }

        public int read_wifi_ap_mac(String wifiEthInterface) {
            return mCarplayJni.read_wifi_ap_mac(wifiEthInterface);
        }

        /** The stack has no interface reader of its own: the AP's interface is read as an int value. */
        public int read_wifi_ap_interface(String wifiEthInterface) {
            return mCarplayJni.getIntValue("WIFI_INTERFACE");
        }

        public String read_wifi_ap_block_station(String wifiEthInterface) {
            return mCarplayJni.read_wifi_ap_block_station(wifiEthInterface);
        }

        public int request_sdmdnsd_reboot() {
            return mCarplayJni.request_sdmdnsd_reboot();
        }

        public boolean initCarplayDecoder() {
            return mCarplayJni.initCarplayDecoder();
        }

        public boolean isNativeBluetoothExist() {
            return mCarplayJni.native_bluetoothExist();
        }

        public void setLocalBluetoothMacAddress(byte[] address) {
            mCarplayJni.native_set_local_bt_address(address);
        }

        public void nativeSendATCommand(String command) {
            mCarplayJni.native_send_at_command(command);
        }

        public void startMainActivityNative(String mainActivityClassName) {
            mCarplayJni.startMainActivity_Native(mainActivityClassName);
        }

        public void iapSendPASCD(String message) {
            mCarplayJni.iapSendPASCD((byte) message.length(), message, 0);
        }
    }

    private class CarplayCallbackListener implements CarplayJni.CarplayJniCallback {

        @Override
        public int carplayVideoStartCB() {
            mirroring = true;
            int ret = 0;
            for (CarplayTool tool : mCarplayToolList) {
                ret = tool.carplayVideoStartCB();
            }
            return ret;
        }

        @Override
        public void carplayVideoStopCB() {
            mirroring = false;
            for (CarplayTool tool : mCarplayToolList) {
                tool.carplayVideoStopCB();
            }
        }

        @Override
        public int carplayVideoDataProcCB(int length, byte[] data) {
            int ret = 0;
            for (CarplayTool tool : mCarplayToolList) {
                ret = tool.carplayVideoDataProcCB(length, data);
            }
            return ret;
        }

        @Override
        public int carplayAudioDataProcCB(int ms, byte[] data) {
            if (mLinkCallPhone) {
                AudioTrackManagerPhone.getInstance().writeAudioTrack(data, 0, data.length);
            } else if (mSpeechMode == 1) {
                AudioTrackManagerSiri.getInstance().writeAudioTrack(data, 0, data.length);
            }
            int ret = 0;
            for (CarplayTool tool : mCarplayToolList) {
                ret = tool.carplayAudioDataProcCB(ms, data);
            }
            return ret;
        }

        @Override
        public void carplayAudioStartCB(int handle, int audioStreamType, int rate, int bits, int channels) {
            if (audioStreamType == AudioStreamType.AudioStreamMedia.getType()) {
                AudioTrackManagerMusic.getInstance().initAudioTrack(rate, channels, bits, AudioTrackManagerMusic.EAudioTrackType.MEDIA);
                CarPlayMediaPool.getInstance().audioStart(handle, audioStreamType, rate, bits, channels);
            } else if (audioStreamType == AudioStreamType.AudioStreamCall.getType()) {
                mLinkCallPhone = true;
                AudioTrackManagerPhone.getInstance().initAudioTrack(rate, channels, bits, AudioTrackManagerPhone.EAudioTrackType.MEDIA);
            } else if (audioStreamType == AudioStreamType.AudioStreamRECOGNITION.getType()) {
                mSpeechMode = 1;
                AudioTrackManagerSiri.getInstance().initAudioTrack(rate, channels, bits, AudioTrackManagerSiri.EAudioTrackType.MEDIA);
            } else if (audioStreamType == AudioStreamType.AudioStreamAlt.getType()
                    || audioStreamType == AudioStreamType.AudioStreamAlert.getType()) {
                AudioTrackManagerAlt.getInstance().initAudioTrack(rate, channels, bits);
                CarPlayAltPool.getInstance().audioStart(handle, audioStreamType, rate, bits, channels);
            }
            for (CarplayTool tool : mCarplayToolList) {
                tool.carplayAudioStartCB(audioStreamType, handle, channels, rate, bits);
            }
        }

        @Override
        public void carplayAudioStopCB(int handle, int audioStreamType) {
            if (audioStreamType == AudioStreamType.AudioStreamMedia.getType()) {
                CarPlayMediaPool.getInstance().audioStop();
                AudioTrackManagerMusic.getInstance().pauseAudioTrack();
            } else if (audioStreamType == AudioStreamType.AudioStreamCall.getType()) {
                mLinkCallPhone = false;
                AudioTrackManagerPhone.getInstance().pauseAudioTrack();
            } else if (audioStreamType == AudioStreamType.AudioStreamRECOGNITION.getType()) {
                mSpeechMode = 0;
                AudioTrackManagerSiri.getInstance().pauseAudioTrack();
            } else if (audioStreamType == AudioStreamType.AudioStreamAlt.getType()
                    || audioStreamType == AudioStreamType.AudioStreamAlert.getType()) {
                CarPlayAltPool.getInstance().audioStop();
                AudioTrackManagerAlt.getInstance().pauseAudioTrack();
            }
            for (CarplayTool tool : mCarplayToolList) {
                tool.carplayAudioStopCB(audioStreamType, handle);
            }
        }

        @Override
        public void carplayDuckAudioCB(double inDurationSecs, double inVolume) {
            AudioTrackManagerMusic.getInstance().downMediaVolume();
            for (CarplayTool tool : mCarplayToolList) {
                tool.caplayDuckAudioCB(inDurationSecs, inVolume);
            }
        }

        @Override
        public void carplayUnduckAudioCB(double inDurationSecs) {
            AudioTrackManagerMusic.getInstance().upMediaVolume();
            for (CarplayTool tool : mCarplayToolList) {
                tool.caplayUnduckAudioCB(inDurationSecs);
            }
        }

        @Override
        public void carplayModesChangeCB(int screen, int mainAudio, int phoneCall, int speechEntity, int speechMode, int turnByTurn) {
            mScreenType = screen;
            mSpeechMode = speechMode;
            mNavigationGuiding = turnByTurn == CarplayConstants.CarplayEntity.CarplayEntity_Controller.getMode();
            for (CarplayTool tool : mCarplayToolList) {
                tool.carplayModesChangeCB(screen, speechMode, speechEntity, mainAudio, phoneCall, turnByTurn);
            }
            for (ICoreMirrorTool tool : SpeedPlayManager.getInstance().getCoreMirrorToolList()) {
                tool.onCarPlaySiriState(speechEntity, speechMode);
            }
        }

        @Override
        public void audioDataAvailableCallback(int frameType, long dtsUs, ByteBuffer nalUnit) {
        }

        @Override
        public void onProjectionUpdate(VideoFrame frame) {
            if (!mirroring) {
                mirroring = true;
            }
            ProjectionRenderer pr = SpeedPlayManager.getInstance().getProjectionRenderer();
            synchronized (mPendingInputBuffers) {
                if (pr != null && pr.isStarted()) {
                    // 有缓存时先入队，保证帧顺序
                    if (mPendingInputBuffers.size() > 0) {
                        mPendingInputBuffers.add(frame);
                        pr.decodeBufferQueue(mPendingInputBuffers);
                        mPendingInputBuffers.clear();
                    } else {
                        pr.decodeBuffer(frame);
                    }
                } else {
                    mPendingInputBuffers.add(frame);
                }
            }
        }

        @Override
        public void onReceiveMfiUuid(String uuid) {
            SpeedPlayManager.getInstance().setMfiUuid(uuid);
            for (CarplayTool tool : mCarplayToolList) {
                tool.onReceiveMfiUuid(uuid);
            }
        }

        @Override
        public void onReceiveAppleLanguageUpdateCB(String language) {
            CarplayCmdSender.getInstance().setCarplayHomeCarLabel(language);
        }

        @Override
        public void onReceiveCallStateUpdateCB(String callerNumber, String callerName, int callerType, int status, String remoteInfo,
                                               String primaryCallerNumber, String primaryCallerName, int primaryCallerType) {
        }

        @Override
        public void onReceiveMfiRawData(byte[] data) {
            for (CarplayTool tool : mCarplayToolList) {
                tool.onReceiveMfiRawData(data);
            }
        }

        @Override
        public void onReceiveNowplayingUpdateCB(int state, String title, String album, String artist, long elapsedTimeMillis, long durationMillis) {
        }

        @Override
        public void onReceivePhoneBluetoothNameUpdateCB(String name) {
            mCarPlayPhoneName = name;
        }

        @Override
        public void onReceiveTimeZoneUpdateCB(long timeStamp, int timezone) {
        }

        @Override
        public void appleTimeUpdateCB(long timestamp) {
            for (CarplayTool tool : mCarplayToolList) {
                tool.appleTimeUpdateCB(timestamp);
            }
        }

        @Override
        public void switchUsbModeCB(int mode) {
            for (CarplayTool tool : mCarplayToolList) {
                tool.switchUsbModeCB(mode);
            }
        }

        @Override
        public void returnNativeUICB() {
            for (CarplayTool tool : mCarplayToolList) {
                tool.returnNativeUICB();
            }
        }

        @Override
        public void carplayExitCB() {
            setCarplayConnected(false);
            for (CarplayTool tool : mCarplayToolList) {
                tool.carplayExitCB();
            }
        }

        @Override
        public void carplayDisableBluetoothCB() {
            for (CarplayTool tool : mCarplayToolList) {
                tool.carplayDisableBluetoothCB();
            }
        }

        @Override
        public void iap2LinkStatus(int status) {
            for (CarplayTool tool : mCarplayToolList) {
                tool.onCarplayStatusNotify(status);
            }
        }

        @Override
        public void carplaySessionStart() {
            setCarplayConnected(true);
            for (CarplayTool tool : mCarplayToolList) {
                tool.carplaySessionStart();
            }
        }

        @Override
        public void carplaySessionStop() {
            setCarplayConnected(false);
        }

        @Override
        public void carplayReturnNativeHomeCB() {
            for (CarplayTool tool : mCarplayToolList) {
                tool.carplayReturnNativeHomeCB();
            }
        }

        @Override
        public void carplaySdCarplayRunningNormally() {
            mCarplayErrorCode = 0;
        }

        @Override
        public void carplayErrorNoRunSdCarplay() {
            onRunningEnvironmentError(2);
        }

        @Override
        public void carplayErrorNoMfiChip() {
            onRunningEnvironmentError(1);
        }

        @Override
        public void carplayErrorGetMfiUuidFailed() {
            onRunningEnvironmentError(3);
        }

        @Override
        public void iap2WriteData(int datalen, byte[] data) {
            AdapterBluetoothManager.getInstance().native_iap2WriteData(datalen, data);
        }

        @Override
        public void connect_carplay_wl(byte[] btMac, String localBtMac, byte btFlag) {
            BTProxyManager.getInstance().setAndroidAutoBluetooth(false);
            BTProxyManager.getInstance().setBtMac(btMac);
            MsgHandlerCenter.dispatchMessageDelay(4308, 0, 0, null, 50);
            for (CarplayTool tool : mCarplayToolList) {
                tool.connect_carplay_wl(btMac);
            }
        }

        @Override
        public void on_bluetooth_connect_state(int state) {
            MsgHandlerCenter.dispatchMessage(4306, state);
            for (CarplayTool tool : mCarplayToolList) {
                tool.on_bluetooth_connect_state(state);
            }
        }

        @Override
        public void on_aa_rfcomm_status(int status) {
            mAARfcommStatus = status;
        }

        @Override
        public void on_phone_bluetooth_name(String btName) {
            MsgHandlerCenter.dispatchMessage(4530, btName);
            for (CarplayTool tool : mCarplayToolList) {
                tool.on_phone_bluetooth_name(btName);
            }
        }

        @Override
        public int audio_record_read(byte[] buffer, int size) {
            return HalPcmRecorder.getInstance().audio_record_read(buffer, size);
        }

        @Override
        public void audio_record_stop() {
            HalPcmRecorder.getInstance().audio_record_stop();
        }

        @Override
        public void audio_record_start(int rate, int channels, int bits, int type) {
            HalPcmRecorder.getInstance().audio_record_start(rate, channels, bits, 100);
        }

        @Override
        public int media_player_setvol(int stream, float volume) {
            return AudioTrackManagerMusic.getInstance().setVolume(volume);
        }

        @Override
        public void appleGpsStatusCB(byte status, int value) {
            for (CarplayTool tool : mCarplayToolList) {
                tool.appleGpsStatusCB(status, value);
            }
        }
    }
}
