/*
 * Holds two broadcast action strings that, by their comments, mute audio on entering the reversing
 * screen and unmute it on leaving.
 */
package com.cyveria.speedplay.broadcast;

public class DingWeiConstants {
    /**
     * 广播 倒车静音
     */
    public static final String CARPLAY_COMPETITOR_ACTION_BACKCAR_DO_MUTE = "com.unisound.intent.action.DO_MUTE";
    /**
     * 广播：退出倒车界面，取消静音。
     */
    public static final String CARPLAY_COMPETITOR_ACTION_BACKCAR_DO_UNMUTE = "com.unisound.intent.action.DO_UNMUTE";
}
