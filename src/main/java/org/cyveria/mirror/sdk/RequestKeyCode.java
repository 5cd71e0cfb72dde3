/*
 * Key codes for the mirror core. One group copies the Android KeyEvent constants, so callers can
 * pass platform codes unchanged. A car group adds custom codes from 1500 upward for Siri, turn
 * signals and screen-switch requests.
 */
package org.cyveria.mirror.sdk;

import android.view.KeyEvent;

/**
 * Mirror核心键控码
 */
public class RequestKeyCode {
    /**
     * -------------------------Android KeyEvent Group------------------------
     */
    public static final int KEYCODE_SOFT_LEFT = KeyEvent.KEYCODE_SOFT_LEFT;
    /**
     * Each Android-group constant is a compile-time copy of the KeyEvent value, so it equals the
     * platform code and is inlined into callers.
     */
    public static final int KEYCODE_SOFT_RIGHT = KeyEvent.KEYCODE_SOFT_RIGHT;
    /**
     * 主界面
     */
    public static final int KEYCODE_HOME = KeyEvent.KEYCODE_HOME;
    /**
     * 返回
     */
    public static final int KEYCODE_BACK = KeyEvent.KEYCODE_BACK;
    /**
     * 拨号键
     */
    public static final int KEYCODE_CALL = KeyEvent.KEYCODE_CALL;
    /**
     * 挂断键
     */
    public static final int KEYCODE_ENDCALL = KeyEvent.KEYCODE_ENDCALL;
    /**
     * 上移
     */
    public static final int KEYCODE_DPAD_UP = KeyEvent.KEYCODE_DPAD_UP;
    /**
     * 下移
     */
    public static final int KEYCODE_DPAD_DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
    /**
     * 确认
     */
    public static final int KEYCODE_ENTER = KeyEvent.KEYCODE_ENTER;
    /**
     * 媒体控制
     */
    public static final int KEYCODE_MEDIA_PLAY_PAUSE = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
    /**
     * Separate play and pause codes sit beside the toggle, so a caller can send an explicit state
     * instead of flipping the current one.
     */
    public static final int KEYCODE_MEDIA_PLAY = KeyEvent.KEYCODE_MEDIA_PLAY;
    public static final int KEYCODE_MEDIA_PAUSE = KeyEvent.KEYCODE_MEDIA_PAUSE;
    public static final int KEYCODE_MEDIA_NEXT = KeyEvent.KEYCODE_MEDIA_NEXT;
    public static final int KEYCODE_MEDIA_PREVIOUS = KeyEvent.KEYCODE_MEDIA_PREVIOUS;

    /**
     * -------------------------Car Group------------------------
     */
    /**
     * 触发Siri语音助手
     */
    public static final int KEYCODE_SIRI = 1500;
    /**
     * 左/右转
     */
    public static final int KEYCODE_LEFT_TURN = 1501;
    /**
     * Right turn takes 1502 and no constant uses 1503, so the screen-switch codes begin at 1504.
     */
    public static final int KEYCODE_RIGHT_TURN = 1502;
    /**
     * 请求切换界面
     */
    public static final int KEYCODE_REQUESTUI_MAP = 1504;
    public static final int KEYCODE_REQUESTUI_PHONECALL = 1505;
    public static final int KEYCODE_REQUESTUI_MUSIC = 1506;
    public static final int KEYCODE_REQUESTUI_NOWPLAYING = 1507;
}
