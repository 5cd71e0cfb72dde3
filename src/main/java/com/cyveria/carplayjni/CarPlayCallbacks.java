/*
 * Declares the native entry points between the CarPlay library and the Java side: state setters,
 * delivery of events, video and audio data, audio and mode change notices, and microphone
 * recording. Every member is an instance native method with no Java body. A call links only after
 * a loaded native library registers these exact names and signatures; before that it throws
 * UnsatisfiedLinkError.
 */
package com.cyveria.carplayjni;

/**
 * CarPlay 本地库向 Android 层提供的 JNI 接口。
 */
public class CarPlayCallbacks {
    //在CarPlay工作时，该接口用于设置相关状态
    public native void connect_carplay_wl(byte[] flag);
    public native int media_player_setvol(int stream_type, float value);    //设置CarPlay的音频种类及音量
    public native void on_phone_bluetooth_name(String name);        //手机的蓝牙名称
    public native void on_bluetooth_connect_state(int state);       //蓝牙的连接状态

    //CarPlay工作时将音视频等内容的数据通过以下接口返回给java层
    public native void postEventFromNative(int type, int arg1, int arg2, long obj); //手机或者CarPlay相关的事件信息
    public native void postVideoFromNative(int size, byte[] data); //手机或者CarPlay的视频信息
    public native void postAudioFromNative(int size, byte[] data); //手机或者CarPlay的音频信息
    public native void onReceiveMfiUuid(String msb_msg_uuid);      //MFi UUID信息

    //CarPlay相关的连接状态和使用的音频等信息会通过以下接口返回
    public native void carplayModesChangeCB(int connect_mode, int mic_mode, int entity, int constraint, int priority);
    public native void carplayAudioStartCB(int streamType, int format, int channelNum, int sampleRate, int codec_data);    //CarPlay音频开始
    public native void carplayAudioStopCB(int streamType, int channels);     //CarPlay音频结束
    public native void carplayDuckAudioCB(double duckLevel, double appRate);   //CarPlay音频压低
    public native void carplayUnduckAudioCB(double unduckRate);              //CarPlay音频恢复

    //以下接口用于CarPlay录音
    public native void audio_record_start(int sampleRate, int channel, int format, int mode); //开始录音
    /**
     * Only the returned count tells how much of buffer holds recorded data, so callers should use
     * it rather than buffer.length.
     */
    public native int audio_record_read(byte[] buffer, int size);                    //录音数据，返回数据大小
    public native void audio_record_stop();                                          //停止录音

}
