/*
 * Holds the fixed tag strings passed to Android logging calls, one for each area of the head unit:
 * media, audio, sensors, location, video, input, settings and each kind of connection. Every value
 * shares the AHU. prefix, so filtering the log on that prefix shows output from all areas at once.
 */
package com.cyveria.android.projection.protocol;

/**
 * 管理Android HU中使用的各种 Android logging标签。
 */
public class AndroidHeadUnitLogging {
    public static final String TAG_MAIN_ACTIVITY = "AHU.MAIN_ACTIVITY";
    public static final String TAG_MEDIA_PLAYBACK = "AHU.MEDIA_PLAYBACK";
    public static final String TAG_AUDIO_MIC = "AHU.AUDIO_MIC";
    public static final String TAG_AUDIO = "AHU.AUDIO";
    public static final String TAG_SENSOR = "AHU.SENSOR";
    public static final String TAG_LOCATION = "AHU.LOCATION";
    public static final String TAG_VIDEO = "AHU.VIDEO";
    public static final String TAG_VE = "AHU.VENDOR_EXTENSION";
    public static final String TAG_MEDIA_BROWSER = "AHU.MEDIA_BROWSER";
    public static final String TAG_PHONE_STATUS = "AHU.PHONE_STATUS";
    public static final String TAG_NATIVE_AUDIO = "AHU.NATIVE_AUDIO";
    public static final String TAG_INPUT = "AHU.INPUT";
    public static final String TAG_TRANSPORT = "AHU.TRANSPORT";
    /**
     * InputOutputThreads uses this as its TAG, so reader and writer thread errors and frame-length
     * logs appear under it.
     */
    public static final String TAG_GAL_RECEIVER = "AHU.GAL_RECEIVER";
    public static final String TAG_GVVE = "AHU.GVVE";
    public static final String TAG_DIAGNOSTICS_VE = "AHU.DIAGNOSTICS";
    public static final String TAG_NETWORK_SERVICE = "AHU.NETWORK_SERVICE";
    public static final String TAG_SETTINGS = "AHU.SETTINGS";
    public static final String TAG_DATA_CONNECTION = "AHU.DATA_CONNECTION";
    public static final String TAG_TCP_CONNECTION = "AHU.TCP_CONNECTION";
    public static final String TAG_WIFI_CONNECTION = "AHU.WIFI_CONNECTION";
    public static final String TAG_USB_ACC_CONNECTION = "AHU.USB_ACC_CONNECTION";
    public static final String TAG_USB_HOST_CONNECTION = "AHU.USB_HOST_CONNECTION";

}
