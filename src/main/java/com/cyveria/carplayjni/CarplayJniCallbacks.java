/*
 * Declares a second set of native entry points with no Java bodies, covering MFi data, call state,
 * audio and video callbacks, time sync, USB mode switching and recording. JNI binds native code
 * per class and signature. These need their own native implementations even where names match
 * CarPlayCallbacks, and connect_carplay_wl here takes three arguments rather than one.
 */
package com.cyveria.carplayjni;

public class CarplayJniCallbacks {

    public native void onReceiveMfiUuid(String msb_msg_uuid);
    /**
     * Private applies only to Java callers; JNI calls ignore access modifiers, so native code can
     * still invoke these methods.
     */
    private native void audio_record_start(int sampleRate, int channel, int format, int mode);
    private native int audio_record_read(byte[] buffer, int size);
    private native void audio_record_stop();
    public native void disableBluetoothCB();
    public native void carplayExitCB();
    public native void onReceiveMfiRawData(byte[] raw_data);
    public native void onReceiveCallStateUpdateCB(String phone, String remoteId, int callId, int status, String name, String personType, String area, int num);
    public native void carplayAudioStartCB(int streamType, int format, int channelNum, int sampleRate, int codec_data);
    public native void carplayAudioStopCB(int steamType, int state);
    public native void carplayDuckAudioCB(double duckRate, double level);
    public native void carplayUnduckAudioCB(double level);
    /**
     * Takes the array before its size, the reverse of the order used by postVideoFromNative below.
     */
    public native int carplayVideoDataProcCB(byte[] data, int size);
    public native int carplayVideoStartCB();
    public native void carplayVideoStopCB();
    public native void appleTimeUpdateCB(long timeStamp);//同步车机时间
    public native void switchUsbModeCB(int usbMode);
    public native void returnNativeUICB();

    private native void postEventFromNative(int type, int arg1, int arg2, long obj);
    private native void postVideoFromNative(int size, byte[] data);
    private native void postAudioFromNative(int size, byte[] data);
    private native void carplayModesChangeCB(int iPodOut, int audioMode, int radioTags, int iPodChanged, int audioVolHandling);
    private native void on_phone_bluetooth_name(String name);
    private native void on_bluetooth_connect_state(int status);
    private native void connect_carplay_wl(byte[] raw_data, String pinCode, byte btType);
    private native int media_player_setvol(int streamType, float stereoVol);

}
