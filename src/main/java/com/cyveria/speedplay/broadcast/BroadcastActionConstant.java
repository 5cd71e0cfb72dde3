/*
 * Defines broadcast action strings: one fixed action and four built by appending suffixes to a
 * prefix read from MirrorSDKManager.
 */
package com.cyveria.speedplay.broadcast;

import org.cyveria.mirror.sdk.MirrorSDKManager;

public class BroadcastActionConstant {

    public static final String CARPLAY_SPEEDPLAY_ACTION = "com.quatetec.speedplay";
    /**
     * Set during static initialization, so the SDK singleton is queried the first time any
     * non-constant field here is read; with prefix p, the power-on action becomes
     * p.action.POWER_ON.
     */
    public static final String CARPLAY_COMMON_ACTION =
            MirrorSDKManager.getInstance().getProtocolActionPrefixName();
    public static final String CARPLAY_COMPETOR_ACTION_POWER_ON = CARPLAY_COMMON_ACTION + ".action.POWER_ON";
    public static final String CARPLAY_COMPETOR_ACTION_POWER_OFF = CARPLAY_COMMON_ACTION + ".action.POWER_OFF";
    public static final String CARPLAY_COMPETOR_ACTION_BACKCAR_START = CARPLAY_COMMON_ACTION +".action.BACKCAR_START";
    public static final String CARPLAY_COMPETOR_ACTION_BACKCAR_STOP = CARPLAY_COMMON_ACTION + ".action.BACKCAR_STOP";
}
