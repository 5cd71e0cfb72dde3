/*
 * Role tags for discovery messages and the advertised TCP port.
 */
package com.cyveria.android.projection.udp;

public class UdpConstants {
    public static final String UDP_ROLE_MD = "MD";
    public static final String UDP_ROLE_HU = "HU";

    public static final int VIEWER_PORT = 7200;
}
