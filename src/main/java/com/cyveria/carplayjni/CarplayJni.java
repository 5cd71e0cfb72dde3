/*
 * Bridges the native CarPlay libraries and the Java app. The static initializer loads the native
 * libraries and calls native_init, and the constructor stores a CarplayJniCallback and hands
 * native_setup a weak reference to it. The app calls the public native methods directly for touch,
 * buttons, modes, configuration values and iAP2 data. Native code calls back into the Java methods
 * here, which log and forward to the stored callback and drop the event when it is null. Video
 * packets reaching dataAvailableCallback may be split into an SPS/PPS header frame and a remainder
 * frame, with barrier and mSpsPps carrying the split offset and header between packets.
 */
package com.cyveria.carplayjni;

import android.os.Trace;
import android.text.TextUtils;
import android.util.Log;

import com.cyveria.apple.carplay.audio.BufferPool;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import org.cyveria.mirror.headunit.PlatformName;
import org.cyveria.mirror.headunit.SolutionManager;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.media.session.MediaButtonManager;
import org.cyveria.mirror.sink.video.H264Header;
import org.cyveria.mirror.sink.video.VideoFrame;
import org.cyveria.mirror.util.ByteTool;
import org.cyveria.mirror.util.LogUtil;

public class CarplayJni {

    /**
     * Event ids that native code passes as the method argument of postEventFromNative; each of the
     * values 1 to 13 selects exactly one callback in its switch.
     */
    public static final int MESSAGE_ID_VIDEO = 1;

    public static final int MESSAGE_ID_USB_MODE = 2;

    public static final int MESSAGE_ID_APPLE_TIME_UPDATE = 3;

    public static final int MESSAGE_ID_CARPLAY_EXIT = 4;

    public static final int MESSAGE_ID_RETURN_NATIVE_UI = 5;

    public static final int MESSAGE_ID_DISABLE_BLUETOOTH = 6;

    public static final int MESSAGE_ID_IAP2LINK_STATUS = 7;
    public static final int MESSAGE_ID_CARPLAY_SESSION_START = 8;
    public static final int MESSAGE_ID_CARPLAY_SESSION_STOP = 9;
    public static final int MESSAGE_ID_CARPLAY_NO_MFI_CHIP = 10;
    public static final int MESSAGE_ID_CARPLAY_NO_RUN_SDCARPLAY = 11;
    public static final int MESSAGE_ID_CARPLAY_GET_UUID_FAILED = 12;
    public static final int MESSAGE_ID_CARPLAY_SDCARPLAY_RUNNING = 13;


    private static final String TAG = "CarplayJni_Java";
    /**
     * Byte offset at which a key-frame packet is cut into header and remainder. It starts at 0x27,
     * the constructor may lower it to 0x18, and splitSpsPpsFrame overwrites it with the length of
     * each header it finds, so the fixed-offset path in dataAvailableCallback reuses the last
     * measured length.
     */
    private int barrier = 0x27;
    /**
     * Compile-time constant that guards the Trace.beginSection and endSection pairs; both ends
     * test the same flag, so the sections always stay balanced.
     */
    private static final boolean DBG_TRACE = true;
    /**
     * Last SPS/PPS prefix copied out by getSpsPps, replaced on every key frame that carries one.
     */
    private byte[] mSpsPps;
    /**
     * Selects the start-code scan in splitSpsPpsFrame (true) over the fixed barrier split in
     * dataAvailableCallback (false).
     */
    private boolean splitFrame = true;



    static {


        // Runs once, when the class is initialized. native_init is called only after every library
        // has loaded, so any registration it does can reach all of them.
        System.loadLibrary("CarplayJni");
        System.loadLibrary("AirPlay");
        System.loadLibrary("AirPlaySupport");
        System.loadLibrary("AudioConverter");
        System.loadLibrary("AudioStream");
        System.loadLibrary("SdCarplay");
        System.loadLibrary("CoreUtils");
        System.loadLibrary("ScreenStream");
        System.loadLibrary("sd_wapm");
        native_init();

    }

    // 在创建 CarplayJni 对象时调用
    protected CarplayJni(CarplayJniCallback mCarplayJniCallback) {
        // The field is set before native_setup, so a callback that native code fires during or
        // after setup already finds a non-null target.
        setJniCallback(mCarplayJniCallback);
        // Native code gets only a weak reference, so it does not keep the callback alive; the
        // strong reference is the mCarplayJniCallback field.
        native_setup(new WeakReference<>(mCarplayJniCallback));

        // The customer id is compared by calling equals on the literal, so a null id just fails
        // the test. Both a non-empty model name and that customer id are needed to change the
        // default split offset.
        if (!TextUtils.isEmpty(PlatformName.getModelName())&&"tengshi".equals(SolutionManager.getInstance().getCustomerId())) {
            barrier = 0x18;
        }

    }
    // 回调接口，本类收到 native 事件后转发给它
    protected interface CarplayJniCallback {

        //收到Video数据状态：开始
        int carplayVideoStartCB();
        //收到Video数据状态：结束
        void carplayVideoStopCB();
        // 视频数据，postVideoFromNative 转发
        int carplayVideoDataProcCB(int length, byte[] data);
        /**
         * Fed by postAudioFromNative, which passes the native length as the first argument; the
         * forwarders ignore the returned int.
         */
        int carplayAudioDataProcCB(int ms , byte[] data);

        void carplayAudioStartCB(int handle, int audioStreamType, int rate, int bits, int channels);
        void carplayAudioStopCB(int handle, int audioStreamType);
        void carplayDuckAudioCB(double inDurationSecs, double inVolume);
        void carplayUnduckAudioCB(double inDurationSecs);
        void carplayModesChangeCB(int containsVideo, int containsAudio, int audioType1, int audioType2, int audioType3, int screenSizeType);


        // callback from native
        void audioDataAvailableCallback(int frameType, long dtsUs, ByteBuffer nalUnit);
        //投屏数据回调 回调
        void onProjectionUpdate(VideoFrame frame);

        void onReceiveMfiUuid(String uuid);
        void onReceiveAppleLanguageUpdateCB(String language);
        void onReceiveCallStateUpdateCB(String caller_Number,String caller_Name,int caller_Type,int status,String remoteInfo,String primary_Caller_Number,String primary_Caller_Name,int primary_Caller_Type);
        void onReceiveMfiRawData(byte[] data);
        void onReceiveNowplayingUpdateCB(int state, String title, String album, String artist, long elapsedTimeMillis, long durationMillis);
        void onReceivePhoneBluetoothNameUpdateCB(String name);
        void onReceiveTimeZoneUpdateCB(long timeStamp, int timezone);

        void appleTimeUpdateCB(long timestamp);
        //请求切换USB状态。
        void switchUsbModeCB(int mode);
        void returnNativeUICB();
        void carplayExitCB();
        void carplayDisableBluetoothCB();
        void iap2LinkStatus(int status);
        void carplaySessionStart();
        void carplaySessionStop();

        void carplayReturnNativeHomeCB();
        void carplaySdCarplayRunningNormally();
        void carplayErrorNoRunSdCarplay();
        void carplayErrorNoMfiChip();
        void carplayErrorGetMfiUuidFailed();

        void iap2WriteData(int datalen, byte[] data);
        void connect_carplay_wl(byte[] btMac, String localBtMac, byte btFlag);
        void on_bluetooth_connect_state(int state);
        void on_aa_rfcomm_status(int status);
        void on_phone_bluetooth_name(String bt_name);
        int audio_record_read(byte[] buffer,int size);
        void audio_record_stop();
        void audio_record_start(int rate, int channels, int bits, int type);
        int media_player_setvol(int stream,float volume);
        void appleGpsStatusCB(byte status, int value);
    }


    // 原生代码，C++ 层，即JNI本地接口的C++库。
    // 初始化原生方法 注册接口，这里会去传递回调
    private static final native void native_init();
    // 初始化 JNI 库。在创建 CarplayJni 对象时调用
    private final native void native_setup(Object weak_this);
    // 释放 JNI 资源
    private final native void native_finalize();

    // 初始化 JNI 层变量
    public native int carplayInit();
    //启动
    public native int start(int width, int height);
    //关闭
    public native void stop();

    // H264 拆包
    public native H264Header requestParseH264DataFrame(byte[] data, int length);
    // 经纬度回调，不做处理
    public void onReceiveGpsNotifyGPRMCDStatusCB(int sec,int latitude,int longitude) {}

    public native void recordStream(int type, byte[] data, int length, int bits_per_sample, long pts);
    // 设置播放流
    public native void playStream(int type, byte[] data, int length, int bits_per_sample, long pts);

    public native boolean switchUSBPortRole(String interfacePath,byte role);
    public native int checkUsbOtgInferface(String interfacePath);

    public native int checkSdCarplay();
    public native int chmod777Usb(String interfacePath);
    public native void write_local_dev_id_to_hostapd(String wifi_eth_interface);
    public native int getIntValue(String var);
    //设置配置值
    public native void setValue(String key, int value,boolean save);
    public native void setValue(String key, String value,boolean save);
    public native String getStringValue(String var);
    public native int getMfiUuid();
    public native int readIap2DataProc(byte[] data, int length);
    public native void setBtAddr(byte[] address);

    public native int read_wifi_ap_mac(String wifi_eth_interface);
    public native int read_wifi_ap_channel(String wifi_eth_interface);
    public native String read_wifi_ap_block_station(String wifi_eth_interface);

    public native void startMainActivity_Native(String mainActivityClassName);

    //sdmdns
    public native int request_sdmdnsd_reboot();


    public native int checkSdCarplayMonitor();

    /**
     * 触摸
     */
    //触控(单点)
    public native void sendSingleTouchscreen(final short x, final short y, boolean mIsDown);
    //多点
    public native void sendMulPtrTouchscreen(final byte id1, final short x1, final short y1, boolean mIsDown1,
                                             final byte id2, final short x2, final short y2, boolean mIsDown2);

    /**
     *媒体按键
     */
    public native void sendMediaButton(final int key_index, final boolean isRelease);
    //电话按键
    public native void sendTelephoneButton(final int key_index, final boolean isRelease);
    //旋钮指令
    public native void sendKnobUpdate(final byte message_id,final byte direction,
                                      final byte value,final  double position,
                                      final double scale, final byte status);
    //语音按钮
    public native void sendSiriButton(final boolean isRelease);
    public native void requestNativeDisconnectBlueooth();

    public native void requestUI(int type);

    public native void CarplayChangeModes(int screenSize, int audioMode, int carplayMode, int carplayModeFlag, int screenWidth, int screenHeight, int videoRotation,
                                          int screenMinX, int screenMinY, int screenMaxX, int screenMaxY);

    public native void setNightMode(boolean isOn);

    public native void forceKeyFrame();

    public native boolean initCarplayDecoder();

    public native void setCarplayAudioMode(boolean isSiriMode);

    public native int getCarplayState();

    public native void native_send_at_command(String command);
    public native boolean native_bluetoothExist();
    public native void native_set_local_bt_address(byte[] btaddr);

    public native void iapLaunchApp(String appBundleId, byte status);
    public native void iapSendPASCD(byte stringLength, String string, int reason);

    // Event Listener 管理类，注入的回调 通过jni 调用 postEventFromNative()回调
    @SuppressWarnings("UnusedDeclaration")
    public void postEventFromNative(int method, int arg1, int arg2, long arg3) {
        // Logging happens before the null check, so events are still logged when no callback is
        // set.
        LogUtil.d(TAG, "postEventFromNative, what " + method + " arg1 " + arg1 + "  arg2  " + arg2 + "  arg3 " + arg3);

        // Without a callback every event is dropped, including the error notifications below.
        if (mCarplayJniCallback == null) {
            return;
        }
        switch (method) {
            // arg1 equal to 1 means start; any other value, not only 0, is treated as stop.
            case MESSAGE_ID_VIDEO: {
                LogUtil.d(TAG, "收到视频数据状态: " + arg1);
                if(arg1 == 1) {
                    LogUtil.d(TAG, "收到视频数据开始");
                    mCarplayJniCallback.carplayVideoStartCB();
                }else{
                    LogUtil.d(TAG, "收到视频数据结束");
                    mCarplayJniCallback.carplayVideoStopCB();
                }
                break;
            }
            case MESSAGE_ID_USB_MODE: {
                LogUtil.d(TAG, "收到usb mode change request: " + arg1);
                mCarplayJniCallback.switchUsbModeCB(arg1);
                break;
            }
            // Only this event reads arg3, the 64-bit argument; the other cases use arg1 or
            // nothing.
            case MESSAGE_ID_APPLE_TIME_UPDATE: {
                LogUtil.d(TAG, "apple time update: " + arg3);
                mCarplayJniCallback.appleTimeUpdateCB(arg3);
                break;
            }
            case MESSAGE_ID_CARPLAY_EXIT:
                LogUtil.d(TAG, "MESSAGE_ID_CARPLAY_EXIT: ");
                mCarplayJniCallback.carplayExitCB();
                break;
            case MESSAGE_ID_RETURN_NATIVE_UI:
                LogUtil.d(TAG, "MESSAGE_ID_RETURN_NATIVE_UI 返回本机用户界面");
                mCarplayJniCallback.returnNativeUICB();
                break;
            case MESSAGE_ID_DISABLE_BLUETOOTH:
                LogUtil.d(TAG, "MESSAGE_ID_DISABLE_BLUETOOTH 禁用蓝牙请求");
                mCarplayJniCallback.carplayDisableBluetoothCB();
                break;
            case MESSAGE_ID_IAP2LINK_STATUS:
                LogUtil.d(TAG, "MESSAGE_ID_IAP2LINK_STATUS IAP2Link状态: " + arg1);
                mCarplayJniCallback.iap2LinkStatus(arg1);
                break;
            case MESSAGE_ID_CARPLAY_SESSION_START:
                LogUtil.d(TAG, "MESSAGE_ID_CARPLAY_SESSION_START carplay会话开始");
                mCarplayJniCallback.carplaySessionStart();
                break;
            case MESSAGE_ID_CARPLAY_SESSION_STOP:
                LogUtil.d(TAG, "MESSAGE_ID_CARPLAY_SESSION_STOP carplay会话结束");
                mCarplayJniCallback.carplaySessionStop();
                break;
            case MESSAGE_ID_CARPLAY_SDCARPLAY_RUNNING:
                LogUtil.d(TAG, "MESSAGE_ID_CARPLAY_SDCARPLAY_RUNNING 机器上sd_carplay正常运行");
                mCarplayJniCallback.carplaySdCarplayRunningNormally();
                break;
            case MESSAGE_ID_CARPLAY_NO_RUN_SDCARPLAY:
                LogUtil.d(TAG, "MESSAGE_ID_CARPLAY_NO_RUN_SDCARPLAY 机器上sd_carplay未运行");
                mCarplayJniCallback.carplayErrorNoRunSdCarplay();
                break;
            case MESSAGE_ID_CARPLAY_NO_MFI_CHIP:
                LogUtil.d(TAG, "ERROR MESSAGE_ID_CARPLAY_NO_MFI_CHIP 机器上无mfi chip");
                mCarplayJniCallback.carplayErrorNoMfiChip();
                break;
            case MESSAGE_ID_CARPLAY_GET_UUID_FAILED:
                LogUtil.d(TAG, "MESSAGE_ID_CARPLAY_GET_UUID_FAILED 机器上mfi uuid 未获取到");
                mCarplayJniCallback.carplayErrorGetMfiUuidFailed();
                break;
            // Unknown ids are silently ignored.
            default:
                break;
        }
    }



    /**
     * The int returned by carplayVideoDataProcCB is discarded, and data is dropped when no
     * callback is set.
     */
    public void postVideoFromNative(int length, byte[] data) {
        if (mCarplayJniCallback != null) {
            mCarplayJniCallback.carplayVideoDataProcCB(length, data);
        }
    }
    public void postAudioFromNative(int mlength, byte[] mdata) {
        if (mCarplayJniCallback != null) {
            mCarplayJniCallback.carplayAudioDataProcCB(mlength, mdata);
        }
    }


    // 这里Buffer中只是引用
    @SuppressWarnings("UnusedDeclaration")
    public void audioDataAvailableCallback(int frameType, long timestamp, ByteBuffer sampleBuffer) {
        // The section closes even when the callback is null, because both Trace calls sit outside
        // the null check.
        if (DBG_TRACE) {
            Trace.beginSection("audioDataAvailableCallback");
        }
        if (mCarplayJniCallback != null) {
            mCarplayJniCallback.audioDataAvailableCallback(frameType, timestamp, sampleBuffer);
        }
        if (DBG_TRACE) {
            Trace.endSection();
        }
    }

    /**
     * Cuts a key frame at the end of its SPS/PPS header, found by scanning for start codes. For a
     * 1000-byte packet whose header ends at byte 23, this sends a 23-byte frame and then a
     * 977-byte frame, in that order, with the same type and timestamp. The header must be sent
     * before the slice data.
     */
    @SuppressWarnings("UnusedDeclaration")
    private void splitSpsPpsFrame(int frameType, long timestamp, ByteBuffer packetData) {
        if (mCarplayJniCallback != null) {
            VideoFrame frame = new VideoFrame(frameType, timestamp, packetData);
            if (ByteTool.isH264SpsFrame(frame)) {
                // Reads the buffer's whole backing array, ignoring position and limit. array()
                // throws for a buffer with no accessible or a read-only array. This local variable
                // hides the field, but getSpsPps sets the field as well.
                byte[] mSpsPps = getSpsPps(packetData.array(), packetData.array().length);


                if (mSpsPps != null) {
                    // Stores the measured length in the shared offset, so a later split on the
                    // fixed-offset path uses it too.
                    barrier = mSpsPps.length;
                    byte[] sps = new byte[barrier];
                    // The remainder is never empty: the header ends where a four-byte start code
                    // begins, so at least those four bytes follow.
                    byte[] normal = new byte[frame.data.array().length - barrier];
                    System.arraycopy(frame.data.array(), 0, sps, 0, barrier);
                    System.arraycopy(frame.data.array(), barrier, normal, 0, frame.data.array().length - barrier);
                    ByteBuffer spsBuffer = ByteBuffer.allocate(sps.length);
                    spsBuffer.put(sps);
                    ByteBuffer normalBuffer = ByteBuffer.allocate(normal.length);
                    normalBuffer.put(normal);

                    VideoFrame spsFrame = new VideoFrame(frameType, timestamp, spsBuffer);
                    spsFrame.setCache(true);
                    mCarplayJniCallback.onProjectionUpdate(spsFrame);

                    VideoFrame nalFrame = new VideoFrame(frameType, timestamp, normalBuffer);
                    nalFrame.setCache(true);
                    mCarplayJniCallback.onProjectionUpdate(nalFrame);

                    // The pooled buffer can go back only after both copies are made, because the
                    // two new frames hold their own arrays. Clearing frame.data drops this
                    // wrapper's reference to the returned buffer.
                    BufferPool.returnBuffer(frame.data);
                    frame.data = null;
                } else {
                    // When no header is found, the original frame is forwarded unchanged and keeps
                    // its pooled buffer.
                    mCarplayJniCallback.onProjectionUpdate(frame);
                }
            } else {
                mCarplayJniCallback.onProjectionUpdate(frame);
            }
        }
    }

    // 获取spspps
    private byte[] getSpsPps(byte[] data, int length) {
        // Stays 0 unless byte 4 is an SPS header, and 0 becomes the null result.
        int spsPpsPos = 0;

        // Assumes a four-byte start code at offset 0, so byte 4 is the NAL header; its low five
        // bits are the H.264 nal_unit_type, and 7 is SPS. The array must hold at least 5 bytes.
        if ((data[4] & 0x1f) == 0x7) {
            // 含有SPS PPS，最主要是取SPS PPS的值
            int count = 0;
            // Two hops: the first finds the PPS start code, and the second finds the start code of
            // the unit after the PPS. The header is everything before that unit.
            while (count < 2) {
                // Skips the four start-code bytes and the NAL header byte of the unit just found,
                // so the search cannot match the same start code again. For SPS at 0, PPS at 15
                // and a slice at 23, the searches begin at 5 and 20 and end at 23.
                spsPpsPos += 5;
                spsPpsPos = findFlag2(data, spsPpsPos);
                LogUtil.i("H264", "findFlag2 byteCount = " + spsPpsPos);
                count += 1;
            }
        }

        LogUtil.d("H264", "byteCount = " + spsPpsPos);
        // If the first search fails, the second restarts from 5 and fails too. A failure in either
        // hop therefore gives null rather than a partial header.
        if (spsPpsPos == 0) {
            return null;
        } else {
            // The header is the leading spsPpsPos bytes, including the SPS start code at offset 0.
            mSpsPps = new byte[spsPpsPos];
            System.arraycopy(data, 0, mSpsPps, 0, spsPpsPos);
            Log.d("H264", "mSpsPps: " + ByteTool.ByteToString(mSpsPps));
            return mSpsPps;
        }
    }


    // 检索起始码 00 00 00 01，返回其开始位置，找不到返回 0
    private int findFlag2(byte[] data, int fromIndex) {
        // Returns the index where a 00 00 00 01 start code begins. The three-byte 00 00 01 form
        // never matches, because zeroCount counts the 01 byte as well and must reach 4.
        int length = data.length;
        int next;
        // The loop resumes at next, past every byte the inner scan consumed, so a run of zeros is
        // examined only once.
        for (int i = fromIndex; i < length; i = next) {
            next = i + 1;
            byte value = data[i];
            if (value == 0x000) {
                int zeroCount = 1;

                // When the data ends inside a run of zeros, value stays 0 and the test below
                // fails.
                while (value == 0x000 && next < length) {
                    value = data[next++];
                    zeroCount += 1;
                }

                // With extra leading zeros, such as 00 00 00 00 01 at i, zeroCount is 5 and next -
                // 4 is i + 1, which points at the last three zeros and the 01.
                if (value == 0x001 && zeroCount >= 4) {
                    return next - 4;
                }
            }
        }
        // A real match lies at or beyond fromIndex, which is at least 5 here, so 0 safely means
        // not found.
        return 0;
    }





    // 这里Buffer中只是引用
    @SuppressWarnings("UnusedDeclaration")
    public void dataAvailableCallback(int frameType, long timestamp, ByteBuffer packetData) {
        // The split path returns before the Trace section opens, so only the fixed-offset path is
        // traced.
        if (splitFrame) {
            splitSpsPpsFrame(frameType, timestamp, packetData);
            return;
        }
        if (DBG_TRACE) {
            Trace.beginSection("dataAvailableCallback");
        }
        if (mCarplayJniCallback != null) {
            VideoFrame frame = new VideoFrame(frameType, timestamp, packetData);
            // Splits only when the packet is longer than barrier, so the remainder frame always
            // has at least one byte. For barrier 0x27 and a 500-byte packet, this sends 39 bytes
            // and then 461 bytes.
            if (ByteTool.isH264SpsFrame(frame) && frame.data.array().length > barrier) {
                byte[] sps = new byte[barrier];
                byte[] normal = new byte[frame.data.array().length - barrier];
                System.arraycopy(frame.data.array(), 0, sps, 0, barrier);
                System.arraycopy(frame.data.array(), barrier, normal, 0, frame.data.array().length - barrier);
                ByteBuffer spsBuffer = ByteBuffer.allocate(sps.length);
                spsBuffer.put(sps);
                ByteBuffer normalBuffer = ByteBuffer.allocate(normal.length);
                normalBuffer.put(normal);

                VideoFrame spsFrame = new VideoFrame(frameType, timestamp, spsBuffer);
                spsFrame.setCache(true);
                mCarplayJniCallback.onProjectionUpdate(spsFrame);

                VideoFrame nalFrame = new VideoFrame(frameType, timestamp, normalBuffer);
                nalFrame.setCache(true);
                mCarplayJniCallback.onProjectionUpdate(nalFrame);

                // Same ownership rule as in splitSpsPpsFrame: the pooled buffer goes back because
                // its bytes now live in the two copies.
                BufferPool.returnBuffer(frame.data);
                frame.data = null;
            } else {
                mCarplayJniCallback.onProjectionUpdate(frame);
            }
        }
        if (DBG_TRACE) {
            Trace.endSection();
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onReceiveMfiUuid(String uuidResp) {
        LogUtil.d(TAG,"onReceiveMfiUuid: " + uuidResp);
        if (mCarplayJniCallback != null) {
            mCarplayJniCallback.onReceiveMfiUuid(uuidResp);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onReceiveAppleLanguageUpdateCB(String languageResp) {
        LogUtil.d(TAG,"onReceiveAppleLanguageUpdateCB: " + languageResp);
        if (mCarplayJniCallback != null) {
            mCarplayJniCallback.onReceiveAppleLanguageUpdateCB(languageResp);
        }
    }

    /**
     * Forwarded unchanged and without logging, so caller details never reach the log here.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onReceiveCallStateUpdateCB(String caller_Number,String caller_Name,int caller_Type,int status,String remoteInfo,String primary_Caller_Number,String primary_Caller_Name,int primary_Caller_Type){
        if (mCarplayJniCallback != null) {
            mCarplayJniCallback.onReceiveCallStateUpdateCB(caller_Number,caller_Name,caller_Type,status,remoteInfo,primary_Caller_Number,primary_Caller_Name,primary_Caller_Type);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onReceiveNowplayingUpdateCB(int playback_status, int elapsed_time, byte[] title, byte[] album, byte[] artist, int song_length_ms) {

        // Decoded with the platform default charset. A null array would throw here, before any
        // forwarding.
        String sTitle = new String(title);
        String sAlbum = new String(album);
        String sArtist = new String(artist);
        LogUtil.d(TAG, "onReceiveNowplayingUpdateCB: playback_status=" + playback_status
                + "  elapsed_time=" + elapsed_time
                + "  song_length_ms=" + song_length_ms
                + "  title=" + sTitle + "  album=" + sAlbum + "  artist=" + sArtist);


        // playback_status 为 1 时是播放中 (3)，其余按暂停 (2) 处理
        int status;
        // Maps the native state onto two values only: 1 becomes 3, and every other value,
        // including stopped or unknown ones, becomes 2.
        if (playback_status == 1) {
            status = 3;
        } else {
            status = 2;
        }
        // The int milliseconds are widened to long to match the forwarded signature; no scaling is
        // applied.
        long elapsedMillis = elapsed_time;
        long durationMillis = song_length_ms;
        // The media session is updated even when no callback is set, and it receives the mapped
        // status.
        MediaButtonManager.getInstance().getPlaybackController().requestMediaId3InfoChange(status, sTitle, sAlbum, sArtist, elapsedMillis, durationMillis);

        if (mCarplayJniCallback != null) {
            mCarplayJniCallback.onReceiveNowplayingUpdateCB(status, sTitle, sAlbum, sArtist, elapsedMillis, durationMillis);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onReceiveNotifyJsonMsgCB(byte[] json) {
        LogUtil.d(TAG, "onReceiveNotifyJsonMsgCB");
        // 不需要处理
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onReceiveTimeZoneUpdateCB(long time, int timezone,int daylight_offset) {
        // daylight_offset is logged but not forwarded; the callback gets only time and timezone.
        LogUtil.d(TAG,"onReceiveTimeZoneUpdateCB time="+ time + "  zone="+timezone + "  daylightOff=" + daylight_offset);
        if (mCarplayJniCallback != null) {
            mCarplayJniCallback.onReceiveTimeZoneUpdateCB(time, timezone);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onReceivePhoneBluetoothNameUpdateCB(String bluetoothName) {
        LogUtil.d(TAG,"onReceivePhoneBluetoothNameUpdateCB: " + bluetoothName);
        if (mCarplayJniCallback != null) {
            mCarplayJniCallback.onReceivePhoneBluetoothNameUpdateCB(bluetoothName);
        }
    }

    /**
     * Always returns 0 to native code, whatever the callback does.
     */
    @SuppressWarnings("UnusedDeclaration")
    public int onReceiveMfiRawData(byte[] params) {
        LogUtil.d(TAG,"onReceiveMfiRawData: ");
        if (mCarplayJniCallback != null) {
            mCarplayJniCallback.onReceiveMfiRawData(params);
        }
        return 0;
    }


    //carplay音频流
    public void carplayAudioStartCB(int handle, int audioStreamType, int samplerate, int sampleSize, int channels)
    {
        // The native names samplerate and sampleSize are passed as rate and bits, in the same
        // positions.
        String showText = "handle = " + handle
                + " | audioStreamType = " + audioStreamType
                + " | rate = " + samplerate
                + " | bits = " + sampleSize
                + " | channels = " + channels;
        LogUtil.d(TAG, "carplayAudioStartCB, " + showText);
        if (mCarplayJniCallback != null) {
            mCarplayJniCallback.carplayAudioStartCB(handle,audioStreamType,samplerate,sampleSize,channels);
        }
    }


    public void carplayAudioStopCB(int handle, int audioStreamType)
    {
        String showText = " | handle = " + handle
                + " | audioStreamType = " + audioStreamType;
        LogUtil.d(TAG, "carplayAudioStopCB, " + showText);
        if (mCarplayJniCallback != null) {
            mCarplayJniCallback.carplayAudioStopCB(handle,audioStreamType);
        }
    }

    //carplayDuckAudioCB
    private void carplayDuckAudioCB(double inDurationSecs, double inVolume) {
        // Forwards the duck request unchanged; any volume ramp is left to the callback.
        String showText = " | inDurationSecs = " + inDurationSecs
                + " | inVolume = " + inVolume;
        LogUtil.d(TAG, "caplayDuckAudioCB, " + showText);
        if (mCarplayJniCallback != null) {
            mCarplayJniCallback.carplayDuckAudioCB(inDurationSecs,inVolume);
        }
    }

    //carplayUnduckAudioCB
    private void carplayUnduckAudioCB(double inDurationSecs) {
        String showText = " | inDurationSecs = " + inDurationSecs;
        LogUtil.d(TAG, "caplayUnduckAudioCB, " + showText);
        if (mCarplayJniCallback != null) {
            mCarplayJniCallback.carplayUnduckAudioCB(inDurationSecs);
        }
    }

    //carplayModesChangeCB

    private void carplayModesChangeCB(int screen, int mainAudio, int phoneCall, int speechEntity, int speechMode, int turnByTurn) {
        // The interface names these parameters differently (containsVideo, containsAudio, and so
        // on), so they are matched by position, not by name.
        String showText = " | screen = " + screen
                + " | mainAudio = " + mainAudio
                + " | phoneCall = " + phoneCall
                + " | speechEntity = " + speechEntity
                + " | speechMode = " + speechMode
                + " | turnByTurn = " + turnByTurn;
        LogUtil.d(TAG, "carplayModesChangeCB, " + showText);
        if (mCarplayJniCallback != null) {
            mCarplayJniCallback.carplayModesChangeCB(screen,mainAudio,phoneCall,speechEntity,speechMode,turnByTurn);
        }
    }

    //////////////////////////////////////////////////////

    //calplay audio record start
    private void audio_record_start(int rate, int channel, int bits, int type)
    {
        // Forwards the record request with rate, channel, bits and type in the same order the
        // callback declares.
        String showText = " | rate = " + rate
                + " | channel = " + channel
                + " | bits = " + bits
                + " | type = " + type;
        LogUtil.d(TAG, "audio_record_start, " + showText);
        if (mCarplayJniCallback != null) {
            mCarplayJniCallback.audio_record_start(rate,channel,bits,type);
        }
    }

    //calplay audio record stop
    private void audio_record_stop()
    {
        LogUtil.d(TAG, "audio_record_stop");
        if (mCarplayJniCallback != null) {
            mCarplayJniCallback.audio_record_stop();
        }
    }

    //calplay audio record read (return 0 if no audio user)
    private int audio_record_read(byte []buffer,int size)
    {
        // Returns the callback's byte count to native code. Without a callback the read yields 0
        // bytes.
        if (mCarplayJniCallback != null) {
            return mCarplayJniCallback.audio_record_read(buffer,size);
        }
        return 0;
    }


    // calplay media_player set volume
    private int media_player_setvol(int stream,float pVolume)
    {
        LogUtil.d(TAG, "media_player_setvol");
        // Reports 0 to native code when no callback is set.
        if (mCarplayJniCallback != null) {
            return mCarplayJniCallback.media_player_setvol(stream,pVolume);
        }
        return 0;
    }

    private void connect_carplay_wl(byte[] btMac, String localBtMac, byte btFlag) {
        LogUtil.d(TAG, "connect_carplay_wl,bt mac address: " + ByteTool.ByteToString(btMac));
        LogUtil.d(TAG, "connect_carplay_wl,local bt mac address: " + localBtMac);
        // Forwarded only when SolutionManager allows bluetooth events; otherwise the request is
        // only logged. A null btMac is also dropped.
        if (mCarplayJniCallback != null && SolutionManager.getInstance().isSdCarplayBluetoothEventAllowed()) {
            if (btMac != null) {
                // The callback gets its own copy of the address, separate from the array native
                // code passed in.
                byte[] btMACCopy = new byte[btMac.length];
                System.arraycopy(btMac,0,btMACCopy,0,btMACCopy.length);
                mCarplayJniCallback.connect_carplay_wl(btMACCopy, localBtMac, btFlag);
            }
        }
    }

    private void on_bluetooth_connect_state(int state) {
        LogUtil.d(TAG, "on_bluetooth_connect_state: " + state);
        // Uses the same SolutionManager gate as connect_carplay_wl.
        if (mCarplayJniCallback != null && SolutionManager.getInstance().isSdCarplayBluetoothEventAllowed()) {
            mCarplayJniCallback.on_bluetooth_connect_state(state);
        }
    }

    private void on_aa_rfcomm_status(int status) {
        LogUtil.d(TAG, "on_aa_rfcomm_status: " + status);
        // Uses the same gate; the status is forwarded unchanged.
        if (mCarplayJniCallback != null && SolutionManager.getInstance().isSdCarplayBluetoothEventAllowed()) {
            mCarplayJniCallback.on_aa_rfcomm_status(status);
        }
    }

    private void on_phone_bluetooth_name(String btName) {
        LogUtil.d(TAG, "on_phone_bluetooth_name: " + btName);
        // Uses the same gate; the name is forwarded as received.
        if (mCarplayJniCallback != null && SolutionManager.getInstance().isSdCarplayBluetoothEventAllowed()) {
            mCarplayJniCallback.on_phone_bluetooth_name(btName);
        }
    }

    private void iap2WriteData(int datalen, byte[] data) {

        // datalen is logged and forwarded as given; it is never checked against data.length.
        Log.d("iap", "len: "+ datalen);
        Log.d("iap", "data: " + ByteTool.ByteToString(data));
        if (mCarplayJniCallback != null) {
            mCarplayJniCallback.iap2WriteData(datalen, data);
        }
    }
    /**
     * Private pass-throughs to the SpeedPlayManager singleton; they read no state of this class.
     */
    private boolean isUseAdapterBluetooth(){
       return SpeedPlayManager.getInstance().isUseAdapterBluetooth();
    }
    private boolean isControlOtgByOem(){
        return SpeedPlayManager.getInstance().isControlOtgByOem();
    }
    private int getCallDelayTimeMills() {
        return SpeedPlayManager.getInstance().getCallDelayTimeMills();
    }

    private void requestOemOtgControl(int control){
        SpeedPlayManager.getInstance().requestOemOtgControl(control);
    }

    // 设备GPS and SPEED 数据通知
    public void onReceiveGpsStatusCB(byte status, int value) {
        // Native GPS and speed notices reach the callback under the name appleGpsStatusCB.
        if (mCarplayJniCallback != null) {
            mCarplayJniCallback.appleGpsStatusCB(status, value);
        }
    }

    /**
     * Protected, so subclasses and code in this package can reach the callback that every
     * forwarder uses.
     */
    protected CarplayJni.CarplayJniCallback getJniCallback() {
        return mCarplayJniCallback;
    }

    /**
     * Its only caller is the constructor, so the callback is fixed for the object's lifetime.
     */
    private void setJniCallback(CarplayJni.CarplayJniCallback mCarplayJniCallback) {
        this.mCarplayJniCallback = mCarplayJniCallback;
    }

    /**
     * The only strong reference this class holds to the callback; every forwarder checks it for
     * null first.
     */
    private CarplayJniCallback mCarplayJniCallback;


}
