package org.cyveria.mirror.support.wifi;

/**
 * One row of /proc/net/arp: a station on the hotspot.
 */
public class SolfApClient {

    private String ipAddress;
    private String hwType;
    private String hwAddress;
    private String device;

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setHwType(String hwType) {
        this.hwType = hwType;
    }

    public void setHwAddress(String hwAddress) {
        this.hwAddress = hwAddress;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
