/*
 * Collects the system property names the app reads or writes for package, resources, service
 * choice, auto-connect, Wi-Fi, audio processing and debug switches. On Android, names starting
 * with "persist." survive a reboot, while "sys." names are lost at restart.
 */
package org.cyveria.mirror.core;

public class PropertiesKey {
    public static final String APK_PACKAGE_NAME = "sys.quatetec.package";

    /**
     * Persisted, so the setting outlasts a reboot, unlike the "sys." keys.
     */
    public static final String SPEEDPLAY_OEM_CONTROL_SETTINGS_ITEM = "persist.sys.apk.onbreak.hide";

    public static final String SPEEDPLAY_EXIT_PNG = "sys.quatetec.exit.png";

    /**
     * OEM apk res dir
     */
    public static final String APK_RES_PATH = "sys.quatetec.res.path";

    public static final String SPEEDPLAY_INIT = "sys.quatetec.speedplay.init";

    /**
     * make the fennora provide service
     */
    public static final String SPEEDPLAY_PROVIDE_SERVICE_FENNORA = "persist.sys.provider.fennora";

    public static final String SPEEDPLAY_USE_EASY_SERVICE = "persist.sys.use.easy.service";

    public static final String SPEEDPLAY_COMPATIBLE_FENNORA = "persist.sys.compatible.fennora";

    public static final String SPEEDPLAY_USE_PHONE_MIRROR = "persist.sys.use.phone.mirror";

    public static final String SPEEDPLAY_FORCE_USE_FENNORA = "persist.sys.force.use.fennora";

    public static final String SPEEDPLAY_WIRED_AUTO_CONNECT = "persist.sys.wired.auto.connect";

    public static final String SPEEDPLAY_WIRELESS_AUTO_CONNECT = "persist.sys.wireless.auto.connect";

    public static final String SPEEDPLAY_USE_MUTEX_FENNORA = "persist.sys.use.mutex.fennora";

    public static final String SPEEDPLAY_PRODUCT_PURCHASE_SELECTED = "persist.sys.speedplay.mode.selected";

    /**
     * The access point's MAC address and channel, both persisted across reboots.
     */
    public static final String WIFI_AP_MAC = "persist.wifi.apmac";
    public static final String WIFI_AP_CHANNEL = "persist.wifi.apchannel";

    public static final String SPEEDPLAY_MODULE_CARLIFE_ENABLE =  "sys.speedplay.module.carlife.enable";
    public static final String SPEEDPLAY_UI_FOREGROUND = "sys.quatetec.speedplay.ui.foreground";

    /**
     * icon label
     */
    public static final String OEM_ICON_LABEL = "persist.oem.icon.label";

    /**
     * Audio Record channel
     *
     */
    public static final String AUDIORECORD_CHANNELS = "sys.quatetec.speedplay.audiorecord.channels";
    /**
     * Keys for microphone position and audio processing delay, gain, target level, automatic gain
     * control and microphone gain level.
     */
    public static final String AUDIORECORD_MIC_POSITION = "sys.quatetec.speedplay.audiorecord.mic.pos";
    public static final String AUDIO_APM_DELAY = "sys.quatetec.speedplay.audio.apm.delay";
    public static final String AUDIO_APM_DB = "sys.quatetec.speedplay.audio.apm.gain.db";
    public static final String AUDIO_APM_DBFS = "sys.quatetec.speedplay.audio.apm.target.dbfs";
    public static final String AUDIO_DISABLE_AGC = "sys.quatetec.speedplay.audio.apm.agc.disable";
    public static final String SPEEDPLAY_MICROPHONE_GAIN_LEVEL = "sys.quatetec.speedplay.audio.apm.agc.gain";

    /**
     * Debug switches for H.264 recording and for projection.
     */
    public static final String SPEEDPLAY_H264_RECORD_DEBUG = "sys.speedplay.h264record.debug.enable";
    public static final String SPEEDPLAY_PROJECTION_DEBUG = "sys.speedplay.projection.debug.enable";
}
