/*
 * Bridges Java and the native SdAuto library. The static block loads the library and runs
 * native_init before any instance exists. The constructor stores a callback and passes native code
 * a weak reference to it, and the declared native methods drive the session from Java. Each
 * callback that native code invokes is forwarded to the stored AndroidAutoJniCallback, or dropped,
 * answered with 0 or given a fixed address when none is set. Video arrives through
 * dataAvailableCallback, which by default cuts a frame that starts with an H.264 SPS into a
 * parameter-set frame and a payload frame before handing both to onProjectionUpdate.
 */
package com.cyveria.android.auto;

import android.util.Log;

import com.cyveria.apple.carplay.audio.BufferPool;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import org.cyveria.mirror.headunit.SolutionManager;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.sink.video.VideoFrame;
import org.cyveria.mirror.util.ByteTool;
import org.cyveria.mirror.util.LogUtil;

public class AndroidAutoJni implements AndroidAutoCallbacks {
    private static final String TAG = "AndroidAutoJni_Java";
    private AndroidAutoJniCallback jniCallback;
    /**
     * Cut point between the SPS/PPS prefix and the picture data; it is reassigned to the prefix
     * length before each split reads it.
     */
    private int barrier = 39;
    /**
     * While true, dataAvailableCallback sends every frame through splitSpsPpsFrame; when false,
     * frames pass straight to onProjectionUpdate.
     */
    private boolean splitFrame = true;
    /**
     * Holds the most recent SPS/PPS prefix found by getSpsPps; each successful search replaces it.
     */
    private byte[] mSpsPps;

    //C++ Message Callback
    private native final void native_setup(Object AndroidAutoJniCallback_this);

    private native final void native_finalize();

    private static final native void native_init();

    static {
        // The library must be loaded before native_init runs, because calling a native method with
        // no loaded implementation throws UnsatisfiedLinkError.
        System.loadLibrary("SdAuto");
        native_init();
    }

    /**
     * The field is set first so forwarding works as soon as native code calls back. Native code
     * gets only a WeakReference, so it does not keep the callback reachable by itself; the
     * jniCallback field is what holds it.
     */
    protected AndroidAutoJni(AndroidAutoJniCallback AndroidAutoJniCallback) {
        setJniCallback(AndroidAutoJniCallback);
        native_setup(new WeakReference<AndroidAutoJniCallback>(AndroidAutoJniCallback));
    }

    private void setJniCallback(AndroidAutoJniCallback AndroidAutoJniCallback) {
        jniCallback = AndroidAutoJniCallback;
    }

    private boolean isUseAdapterBluetooth() {
        return SpeedPlayManager.getInstance().isUseAdapterBluetooth();
    }


    //////////////////native语言函数，java虚拟层生成jni动态库/////////////////////

    public native int sd_auto_interface_init();

    public native void sd_auto_interface_uninit();

    public native void sd_auto_interface_release_video_focus();

    public native void sd_auto_interface_get_video_focus();

    public native void sd_auto_interface_wait();

    public native void sd_auto_interface_reswitch_aoa();

    /**
     * Returns an int result from native code to the caller.
     */
    public native int sd_auto_interface_set_link_type(int type);

    public native boolean sd_auto_interface_is_ready();

    public native void sd_auto_interface_send_touch_event(int type, int x, int y);

    public native void sd_auto_interface_send_key_event(int keyCode, int downUp);

    public native void sd_auto_interface_send_knob_event(int what, int command);

    public native void sd_auto_interface_get_audio_focus();

    public native void sd_auto_interface_release_audio_focus();

    public native void sd_auto_interface_read_rfcomm(byte[] buffer, int intLength);

    public native void sd_auto_interface_link_shutdown();

    public native void sd_auto_interface_set_night_mode(int night_mode);

    public native void sd_auto_interface_set_driver_position(int driver_position);

    public native void sd_auto_interface_start();

    public native void sd_auto_interface_stop();

    /**
     * Passes the wireless network details to native code as strings, with the band as an int.
     */
    public native void sd_auto_interface_set_wifi_info(String ssid, String bssid, String mac_address, String password, int band);

    public native void sd_auto_interface_set_bt_paring_status(boolean is_init, int bt_paring_mode);

    public native void sd_auto_interface_set_bt_paring_mode(int paring_mode);

    public native void sd_auto_interface_set_video_info(int fps, int width, int height, int dpi);

    public native void sd_auto_interface_set_bt_auth_data(byte[] auth_data);

    public native void sd_auto_interface_set_use_remote_mic(int use_remote_mic);

    public native void sd_auto_interface_register_usb_dev_backlist(int vid, int pid, int status);

    /**
     * Each has* flag tells whether the value before it carries data; accuracy has no such flag.
     * All values are ints.
     */
    public native int reportLocationData(long timestamp,
                                         int latitude, int longitude, boolean hasLatitude,
                                         int altitude, boolean hasAltitude,
                                         int speed, boolean hasSpeed,
                                         int bearing, boolean hasBearing,
                                         int accuracy);

    public final native int androidAutoInit(int w,
                                            int h, int fps, int dpi);
//////////////////native语言函数，java虚拟层生成jni动态库/////////////////////


    //////////////////C++回调JAVA层函数/////////////////////
    @Override
    public int local_rfcomm_write(int length, byte[] data) {
        // With no callback set, native code is told 0.
        if (jniCallback != null) {
            return jniCallback.local_rfcomm_write(length, data);
        }
        return 0;
    }

    @Override
    public int local_rfcomm_read(int length, byte[] data) {
        // Same fallback as the write path: native code gets 0 when nothing is registered.
        if (jniCallback != null) {
            return jniCallback.local_rfcomm_read(length, data);
        }
        return 0;
    }

    @Override
    public void sd_video_init(int w, int h,
                              int x, int y) {

        // The log shows x and y before w and h, but the values are forwarded in the parameter
        // order w, h, x, y.
        String content = "x = " + x + ", y = " + y + " | w = " + w + ", h = " + h;
        Log.d("autoVideoInit", "sd_video_init,  " + content);
        if (jniCallback != null) {
            jniCallback.sd_video_init(w, h,
                    x, y);
        }
    }

    @Override
    public void sd_video_uninit() {
        if (jniCallback != null) {
            jniCallback.sd_video_uninit();
        }
    }

    @Override
    public void sd_video_play(byte[] data, int size) {
        if (jniCallback != null) {
            jniCallback.sd_video_play(data, size);
        }
    }

    @Override
    public void sd_audio_init(int audio_type,
                              int sample_rate, int channel, int bits) {
        if (jniCallback != null) {
            jniCallback.sd_audio_init(audio_type,
                    sample_rate, channel, bits);
        }
    }

    @Override
    public void sd_audio_uninit(int audio_type) {
        if (jniCallback != null) {
            jniCallback.sd_audio_uninit(audio_type);
        }
    }

    @Override
    public void sd_audio_play(int audio_type, byte[] data, int size) {
        if (jniCallback != null) {
            jniCallback.sd_audio_play(audio_type, data, size);
        }
    }

    @Override
    public void audioDataAvailableCallback(int audio_type, long ts, ByteBuffer buffer) {
        if (jniCallback != null) {
            jniCallback.audioDataAvailableCallback(audio_type, ts, buffer);
        }
    }

    @Override
    public void sd_mic_init(int sample_rate, int channel, int bits) {
        if (jniCallback != null) {
            jniCallback.sd_mic_init(sample_rate, channel, bits);
        }
    }

    @Override
    public void sd_mic_uninit() {
        if (jniCallback != null) {
            jniCallback.sd_mic_uninit();
        }
    }

    @Override
    public void sd_mic_capture(byte[] data, int size) {
        if (jniCallback != null) {
            jniCallback.sd_mic_capture(data, size);
        }
    }

    @Override
    public void sd_status_notify(int status) {
        // Status is logged before the null check, so it appears even when no callback is set.
        Log.d("autoVideoInit", "sd_status_notify: " + status);

        if (jniCallback != null) {
            jniCallback.sd_status_notify(status);
        }
    }

    @Override
    public void sd_bt_paring_request(String ptr, int len) {
        if (jniCallback != null) {
            jniCallback.sd_bt_paring_request(ptr, len);
        }
    }

    @Override
    public String sd_get_local_bt_addr() {
        // With no callback, native code still gets a non-null string: the fixed test address
        // below.
        if (jniCallback != null) {
            return jniCallback.sd_get_local_bt_addr();
        } else {
            //test mac address
            return "00:0d:18:a1:48:e8";
        }
    }

    @Override
    public void sd_get_nowplaying_update(int playback_status, int elapsed_time, byte[] title, byte[] album, byte[] artist, int song_length_ms) {
        if (jniCallback != null) {
            // Decodes with the platform default charset, which is UTF-8 on Android. Title, album
            // and artist must be non-null here or new String throws NullPointerException.
            String strTitle = new String(title);
            String strAlbum = new String(album);
            String strArtist = new String(artist);

            LogUtil.d(TAG, "sd_get_nowplaying_update: playback_status=" + playback_status + "  elapsed_time=" + elapsed_time + "  song_length_ms=" + song_length_ms + "  title=" + strTitle + "  album=" + strAlbum + "  artist=" + strArtist);
            jniCallback.sd_get_nowplaying_update(playback_status, elapsed_time, strTitle, strAlbum, strArtist, song_length_ms);
        }
    }

    /**
     * Works on the whole backing array of data, ignoring its position and limit. Example: an SPS
     * NAL unit of 20 bytes, then a PPS of 8, each with a 4-byte start code. getSpsPps returns a
     * 28-byte prefix, so one frame becomes a 28-byte frame and a frame holding the rest.
     */
    private void splitSpsPpsFrame(int channel, long ts, ByteBuffer data) {
        if (jniCallback != null) {


            VideoFrame videoFrame = new VideoFrame(channel, ts, data);
            // Only a frame that ByteTool classes as an SPS frame is searched; any other frame goes
            // through untouched below.
            if (ByteTool.isH264SpsFrame(videoFrame)) {
                byte[] spspps = getSpsPps(data.array(), data.array().length);
                if (spspps != null) {

                    barrier = spspps.length;
                    byte[] newSpsPps = new byte[barrier];
                    // The payload is whatever follows the prefix, so its length is the total minus
                    // barrier.
                    byte[] newData = new byte[videoFrame.data.array().length - barrier];
                    System.arraycopy(videoFrame.data.array(), 0, newSpsPps, 0, barrier);
                    System.arraycopy(videoFrame.data.array(), barrier, newData, 0, videoFrame.data.array().length - barrier);

                    ByteBuffer spsPpsBuffer = ByteBuffer.allocate(newSpsPps.length);
                    spsPpsBuffer.put(newSpsPps);
                    ByteBuffer dataBuffer = ByteBuffer.allocate(newData.length);
                    dataBuffer.put(newData);
                    VideoFrame spsPpsFrame = new VideoFrame(channel, ts, spsPpsBuffer);
                    spsPpsFrame.setCache(true);
                    jniCallback.onProjectionUpdate(spsPpsFrame);
                    VideoFrame newDataFrame = new VideoFrame(channel, ts, dataBuffer);
                    newDataFrame.setCache(true);
                    jniCallback.onProjectionUpdate(newDataFrame);

                    // Both parts now live in new arrays, so the pooled original goes back to
                    // BufferPool and the frame drops its reference. This happens only on a split;
                    // frames passed whole keep their pooled buffer.
                    BufferPool.returnBuffer(videoFrame.data);
                    videoFrame.data = null;
                } else {
                    // No complete SPS+PPS prefix was found, so the frame is forwarded as received.
                    jniCallback.onProjectionUpdate(videoFrame);
                }
            } else {
                jniCallback.onProjectionUpdate(videoFrame);
            }
        }
    }

    /**
     * Expects a 4-byte start code, so data[4] is the NAL header; a low five bits value of 7 marks
     * an SPS. Returns null when the frame does not begin with an SPS or when either of the two
     * following start codes is missing.
     */
    private byte[] getSpsPps(byte[] data, int size) {
        int byteCount = 0;

        if ((data[4] & 0x1F) == 7) {


            // The first pass finds the start code after the SPS, the second the one after the PPS.
            // In the earlier example the first search from 5 returns 20, and the second from 25
            // returns 28, the prefix length.
            for (int i = 0; i < 2; i++) {
                // Adding 5 steps past a 4-byte start code and its header byte, so the search
                // cannot match the start code it just found.
                byteCount += 5;
                byteCount = findFlag2(data, byteCount);

                LogUtil.i("H264", "findFlag2 byteCount = " + byteCount);
            }

        }
        LogUtil.d("H264", "byteCount = " + byteCount);
        if (byteCount == 0) {
            return null;
        }
        // The result is also kept in mSpsPps.
        mSpsPps = new byte[byteCount];
        System.arraycopy(data, 0, mSpsPps, 0, byteCount);
        //打印需要放在后面否则空指针异常
        Log.d("H264", "mSpsPps: " + ByteTool.ByteToString(mSpsPps));
        return mSpsPps;
    }

    /**
     * Returns the index of the first 00 in the next 00 00 00 01 start code at or after offset, or
     * 0 if none. 0 never clashes with a real hit, because getSpsPps always starts at 5 or later.
     */
    private int findFlag2(byte[] data, int offset) {
        int byteCount = 0;
        int crruntValue = 0;
        int newoffset = offset;

        int leng = data.length;

        while (newoffset < leng) {
            // Bytes are signed in Java, but comparing only with 0 and 1 keeps that from mattering.
            crruntValue = data[newoffset];
            if (crruntValue == 0) {
                byteCount += 1;
                // Counts the whole zero run plus the byte that ends it. For 00 00 00 01 byteCount
                // reaches 4, and newoffset stops on the 01.
                while ((crruntValue == 0) && (newoffset < (leng - 1))) {
                    newoffset += 1;
                    crruntValue = data[newoffset];
                    byteCount += 1;
                }
                // A 3-byte start code 00 00 01 gives only 3 and is skipped. A longer zero run
                // returns the position of the last four bytes before the 01.
                if ((crruntValue == 1) && (byteCount >= 4)) {
                    // offset of the 00 00 00 01 start code
                    return newoffset - 3;
                } else {
                    // The run failed, so the count restarts and scanning goes on past the nonzero
                    // byte.
                    byteCount = 0;
                }
            }
            newoffset += 1;
        }
        return 0;
    }

    @Override
    public void dataAvailableCallback(int channel, long ts, ByteBuffer data) {

        if (jniCallback != null) {
            // The split is done only while splitFrame is set.
            if (splitFrame) {
                splitSpsPpsFrame(channel, ts, data);
            } else {
                VideoFrame videoFrame = new VideoFrame(channel, ts, data);
                jniCallback.onProjectionUpdate(videoFrame);
            }
        }
    }

    @Override
    public void connect_androidauto_wl(byte[] bt_mac_address, String local_bt_address, byte usb_link_trigger) {
        // Both addresses are logged before the checks, so the log shows calls that are then
        // dropped.
        LogUtil.d(TAG, "connect_androidauto_wl,bt mac address: " + ByteTool.ByteToString(bt_mac_address));
        LogUtil.d(TAG, "connect_androidauto_wl,local bt mac address: " + local_bt_address);

        // Forwarding also needs SolutionManager to allow the Bluetooth event; if it does not, or
        // the address is null, the request is dropped silently.
        if (jniCallback != null && SolutionManager.getInstance().isSdCarplayBluetoothEventAllowed()) {
            if (bt_mac_address != null) {
                // The callback gets its own copy, so it never holds the array that native code
                // passed in.
                byte[] bt_MacAddress_temp = new byte[bt_mac_address.length];
                System.arraycopy(bt_mac_address, 0, bt_MacAddress_temp, 0, bt_MacAddress_temp.length);

                jniCallback.connect_androidauto_wl(bt_MacAddress_temp, local_bt_address, usb_link_trigger);
            }
        }
    }

    /**
     * Callbacks the owner of this bridge must implement. Unlike the native-facing interface,
     * sd_get_nowplaying_update takes decoded Strings here, and onProjectionUpdate receives the
     * frames that the video path builds.
     */
    protected interface AndroidAutoJniCallback {
        //视频回显
        void sd_video_init(int w, int h,
                           int x, int y);

        void sd_video_uninit();

        void sd_video_play(byte[] data, int size);

        //音频处理
        void sd_audio_init(int audio_type, int sample_rate, int channel, int bits);

        void sd_audio_uninit(int audio_type);

        void sd_audio_play(int audio_type, byte[] data, int size);

        void audioDataAvailableCallback(int audio_type, long ts, ByteBuffer buffer);

        //麦克风
        void sd_mic_init(int sample_rate, int channel, int bits);

        void sd_mic_uninit();

        void sd_mic_capture(byte[] data, int size);

        void sd_status_notify(int status);

        //内置蓝牙Paring Request
        void sd_bt_paring_request(String ptr, int len);

        //内置蓝牙获取本机MAC地址
        String sd_get_local_bt_addr();

        /**
         * The three texts arrive already decoded from the native byte arrays.
         */
        void sd_get_nowplaying_update(int playback_status, int elapsed_time, String title, String album, String artist, int song_length_ms);


        //投屏画面自定义处理
        void onProjectionUpdate(VideoFrame frame);


        //C++ tty rfcomm
        int local_rfcomm_write(int length, byte[] data);

        /**
         * The return value is passed back to native code unchanged.
         */
        int local_rfcomm_read(int length, byte[] data);

        //无线连接车机 USB 连接检测
        void connect_androidauto_wl(byte[] bt_mac_address, String local_bt_address, byte usb_link_trigger);


    }
}
