/*
 * Groups shared integer constants: a fixed 1280 by 720 video size and a set of LINK_ codes for
 * connection, phone call, video, navigation and audio focus states. The codes are not one unbroken
 * run; the gaps at 7, 10 and 14 to 16 have no name.
 */
package com.cyveria.android.auto;

public class AndroidAutoConstants {
    /**
     * 1280 by 720 is a 16:9 frame size.
     */
    public static final int VIDEO_FIXED_WIDTH = 1280;
    public static final int VIDEO_FIXED_HEIGHT = 720;

    public static final int LINK_STARTING = 3;
    public static final int LINK_SUCCESS = 4;
    public static final int LINK_FAIL = 5;
    public static final int LINK_HOME = 6;

    public static final int LINK_REMOVED = 8;
    public static final int LINK_INSERTE = 9;

    public static final int LINK_NOT_INSTALL = 11;
    public static final int LINK_CALL_PHONE = 12;
    public static final int LINK_CALL_PHONE_EXITED_STATUS = 13;
    /**
     * 255 sits far above the other small codes, so it cannot overlap any of the numbered states.
     */
    public static final int LINK_UNSUPPORTED = 255;

    public static final int LINK_VIDEO_READY = 17;
    public static final int LINK_FAILED_VIDEO_SOLUTION_NOT_ALLOW = 24;

    public static final int LINK_NAVI_START = 25;
    public static final int LINK_NAVI_STOP = 26;

    //车机端媒体焦点
    public static final int LINK_AUDIO_FOCUS_GAIN = 27;
    /**
     * The four focus codes run 27 to 30, one step apart, right after the navigation pair.
     */
    public static final int LINK_AUDIO_FOCUS_GAIN_TRANSIENT = 28;
    public static final int LINK_AUDIO_FOCUS_GAIN_TRANSIENT_MAY_DUCK = 29;
    public static final int LINK_AUDIO_FOCUS_RELEASE = 30;

    public static final int LINK_FAILED_WIFI_AP_NO_PASSWORD = 100;
}
