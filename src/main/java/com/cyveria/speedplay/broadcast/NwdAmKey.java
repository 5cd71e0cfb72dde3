/*
 * Defines the byte codes for key events that the head unit sends, as named constants that receiver
 * code compares with the byte read from a key broadcast. The class holds only constants, so
 * nothing is created or shared at run time. Most codes run upward from 0 in declaration order. The
 * block from 101 to 112 is declared out of numeric order, and three codes are negative.
 */
package com.cyveria.speedplay.broadcast;

/**
 * @class describe 中控发出的按键事件
 */
public class NwdAmKey {
    /**
     * NwdAmKeyReceiver matches only NEXT and PREVIOUS. It compares the received byte with these
     * constants by ==, so a code must equal the sent byte exactly, sign included.
     */
    public static final byte POWER = 0;
    public static final byte TONE = 1;
    public static final byte MUTE = 2;
    public static final byte DVD = 3;
    public static final byte RADIO = 4;
    /**
     * NwdAmKeyReceiver turns NEXT (5) into media keycode 87 and PREVIOUS (6) into keycode 88, so
     * changing either value changes which incoming byte skips tracks.
     */
    public static final byte NEXT = 5;
    public static final byte PREVIOUS = 6;
    public static final byte PLAY = 7;
    public static final byte SETUP = 8;
    public static final byte MENU = 9;
    public static final byte PHONE = 10;
    public static final byte NAVI = 11;
    public static final byte EJECT = 12;
    public static final byte LOUD = 13;
    public static final byte VOL_UP = 14;
    public static final byte VOL_DOWN = 15;
    public static final byte SEEK_INCREASE = 16;
    public static final byte SEEK_DECREASE = 17;
    public static final byte ANDROID_BACK = 18;
    public static final byte ANDROID_MENU = 19;
    public static final byte ANDROID_HOME = 20;
    public static final byte ACCEPT_CALL = 21;
    public static final byte CANCEL_CALL = 22;
    public static final byte MODE = 23;
    public static final byte ANDROID_UP = 24;
    public static final byte ANDROID_DOWN = 25;
    public static final byte ANDROID_LEFT = 26;
    public static final byte ANDROID_RIGHT = 27;
    public static final byte ANDROID_OK = 28;
    public final static byte ZOOM = 29;
    public static final byte EQ = 30;
    public static final byte STOP = 31;
    public static final byte RANDOM = 32;
    public static final byte REPEAT = 33;
    /**
     * The digit keys form one contiguous run, so digit d has code 34 + d. For example, NUM7 is 34
     * + 7 = 41 and NUM9 is 43, which lets a digit be recovered as code - 34.
     */
    public static final byte NUM0 = 34;
    public static final byte NUM1 = 35;
    public static final byte NUM2 = 36;
    public static final byte NUM3 = 37;
    public static final byte NUM4 = 38;
    public static final byte NUM5 = 39;
    public static final byte NUM6 = 40;
    public static final byte NUM7 = 41;
    public static final byte NUM8 = 42;
    public static final byte NUM9 = 43;

    public static final byte ST = 44;
    public final static byte LOC = 45;
    public final static byte AMS = 46;
    public static final byte DVD_AUDIO = 47;
    public static final byte DVD_TITLE = 48;
    public static final byte DVD_MENU = 49;
    public static final byte DVD_SUB_TITLE = 50;

    public static final byte DVD_ANGLE = 51;
    public static final byte DVD_PTN = 52;  // 上下章
    public static final byte DVD_PROG = 53;
    public static final byte DVD_GOTO = 54;
    public static final byte DVD_OSD = 55;
    public static final byte DVD_STEP = 56;
    public static final byte DVD_SETTING = 56;

    public static final byte DISPLAY = 58;
    public static final byte SEARCH_DECREASE = 59;
    public static final byte SEARCH_INCREASE = 60;
    public static final byte INTRO = 61;

    public static final byte PREFEB_INCREASE = 62;
    public static final byte PREFEB_DECREASE = 63;

    /**
     * 进入 / 退出校准界面
     */
    public static final byte CALIBRATION = 64;

    public static final byte CLOUD_NAVI = 65;
    public static final byte LIGHT = 66;
    public static final byte DVD_SD = 67;
    public static final byte DVD_USB = 68;

    /**
     * 中控配置内置TV 显示进入TV 主界面
     */
    public static final byte TV = 69;
    public static final byte AUX = 70;

    /**
     * 高通车机 进入canbus 相关设置
     */
    public static final byte CAN_SETTING = 71;
    public static final byte FM = 72;
    public static final byte AM = 73;
    public static final byte TIME = 74;

    /**
     * SOFTKEY_1 to SOFTKEY_4 are also contiguous, 75 to 78, so soft key n has code 74 + n.
     */
    public static final byte SOFTKEY_1 = 75;
    public static final byte SOFTKEY_2 = 76;
    public static final byte SOFTKEY_3 = 77;
    public static final byte SOFTKEY_4 = 78;

    public static final byte HOUR = 79;
    public static final byte MINUTE = 80;

    /**
     * 背光调节
     */
    public static final byte BACK_LIGHT_ADJUST = 81;
    /**
     * 锁屏，左音量键长按
     */
    public static final byte SCREEN_PROTECT = 82;
    /**
     * 音乐，左音量键短按
     */
    public static final byte MUSIC = 83;
    /**
     * 视频，右音量键长按
     */
    public static final byte VIDEO = 84;
    public static final byte TPMS = 85;
    public static final byte VIDEO_SURVEILLANCE = 86;

    public static final byte MHL = 87;
    //getScreenMessage 请求导航信息（高德部分支持）
    public static final byte MESSAGE = 88;

    public static final byte SPEECH = 89;
    public static final byte TA = 90;
    public static final byte AF = 91;
    public static final byte TURN_LEFT = 92;
    public static final byte TURN_RIGHT = 93;
    public static final byte AUX2 = 94;
    //检测到两次切换视频通道
    public static final byte CHANGE_VIDEO_CHANNEL = 95;

    //打开最近应用
    public static final byte ANDROID_RECENT = 96;
    public static final byte MEDIA = 97;
    public static final byte IPOD = 98;
    public static final byte BT_MUSIC = 99;
    /**
     * Java bytes are signed, from -128 to 127. Read as an unsigned byte, -14 is 242, -15 is 241
     * and START_SIRI's -105 is 151. A byte extra must carry exactly these signed values for == to
     * match.
     */
    public static final byte SWITCH_CAN = -14;
    public static final byte SWITCH_ARM = -15;

    /**
     * 语音助手键
     */
    public static final byte START_SIRI = -105;


    // 通过蓝牙电话录音
    public static final byte REC = 108;
    /**
     * NUM_POUND, NUM_STAR and NUM_PLUS are 106, 107 and 109, with REC at 108 between them, so
     * these keypad symbols do not continue the NUM0 to NUM9 run.
     */
    public static final byte NUM_POUND = 106;
    public static final byte NUM_STAR = 107;
    public static final byte NUM_PLUS = 109;
    // 显示所有最近使用app的列表
    public static final byte ALL_APP = 110;

    // 打开泊车辅助
    public static final byte OPEN_RIGHT_VIDEO_CHANNEL_AT_BACKCAR_CHANNEL = 111;
    // 关闭泊车辅助
    public static final byte CLOSE_RIGHT_VIDEO_CHANNEL_AT_BACKCAR_CHANNEL = 112;
    // 打开右摄像头视频
    public static final byte OPEN_RIGHT_VIDEO_CHANNEL = 103;
    // 关闭右摄像头视频
    public static final byte CLOSE_RIGHT_VIDEO_CHANNEL = 104;

    public static final byte PTY = 105;
    public static final byte SYNC = 102;
    // 切换蓝牙源
    public static final byte BT_CHANNEL_CHANGE = 101;

    /**
     * 请求打开关闭空调
     */
    public static final byte CAN_AC = 113;
    /**
     * The CAN_ codes from 113 to 116 and OS_GSENSOR_CRASH at 117 continue upward and stay below
     * the byte limit of 127.
     */
    public static final byte CAN_WARM_SEAT = 114;
    /**
     * 车机请求增加风量
     */
    public static final byte CAN_FAN_INCREASE = 115;
    /**
     * 车机请求减少风量
     */
    public static final byte CAN_FAN_DECREASE = 116;
    /**
     * A10 车机配置的重力感应值触发
     */
    public static final byte OS_GSENSOR_CRASH = 117;

}
