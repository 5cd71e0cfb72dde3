/*
 * String constants naming the modes the mirror core can run in: wired and wireless CarPlay, wired
 * Android Auto, a Siri mode and an in-call phone mode.
 */
package org.cyveria.mirror.sdk;

/**
 * Holds only static final constants and no instance state, so callers refer to its fields
 * directly.
 */
public class LaunchMode {
    /**
     * Carplay有线模式
     */
    public static final String MODE_USB_CARPLAY = "usb_carplay";
    /**
     * Carplay无线模式
     */
    public static final String MODE_WL_CARPLAY = "wl_carplay";
    /**
     * Carplay无线普通模式
     */
    public static final String MODE_WL_CARPLAY_NORMAL = "wl_carplay_normal";
    /**
     * AndroidAuto有线模式
     */
    public static final String MODE_USB_AAUTO = "usb_android_auto";
    /**
     * CarPlay Siri模式
     */
    public static final String MODE_SIRI = "Carplay_Siri";
    /**
     * 手机通话模式
     */
    public static final String MODE_PHONE = "phone_in_call";
}
