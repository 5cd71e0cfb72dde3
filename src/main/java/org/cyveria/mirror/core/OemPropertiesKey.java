/*
 * Holds the system property names for OEM options: automatic connection, driver position, hiding
 * on disconnect, mirror use, and automatic wireless connection.
 */
package org.cyveria.mirror.core;

public class OemPropertiesKey {
    public static final String OEM_AUTOMATIC_CONNECT = "sys.quatetec.oem.automatic.connect";
    public static final String OEM_DRIVER_POSITION = "sys.quatetec.oem.driver.position";
    public static final String OEM_AUTOMATIC_HIDE_WHEN_DISCONNECT = "sys.quatetec.oem.automatic.disconnect.whenhide";
    public static final String OEM_USE_MIRROR = "sys.quatetec.oem.use.mirror";
    public static final String OEM_AUTOMATIC_WIRELESS_CARPLAY_CONNECT = "sys.quatetec.oem.automatic.wirelesscp.connect";
}
