/*
 * Reads the system property ro.board.reverse.custom to tell which board customisation is running.
 * Each check reads the property again, and the "" default makes all three return false when it is
 * unset.
 */
package com.cyveria.speedplay.util;

import org.cyveria.mirror.support.tool.MirrorSystemProperties;

public class ReverseCustomUtils {
    private static final String KEY_CUSTOM = "ro.board.reverse.custom";
    
    /**
     * The three checks match differently: this one matches the text anywhere in the value, isXsk
     * matches only a prefix and isNuode needs the exact value.
     */
    public static boolean isDongcheng() {
        return MirrorSystemProperties.getSystemProperty(KEY_CUSTOM,"").contains("dongcheng");
    }
    
    public static boolean isXsk() {
        return MirrorSystemProperties.getSystemProperty(KEY_CUSTOM,"").startsWith("xsk");
    }
    
    public static boolean isNuode() {
        return MirrorSystemProperties.getSystemProperty(KEY_CUSTOM,"").equals("nuode");
    }
}
