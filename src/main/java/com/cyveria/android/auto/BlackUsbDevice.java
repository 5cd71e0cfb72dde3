package com.cyveria.android.auto;

/**
 * A USB device, by vendor and product id, that Android Auto must not try to open.
 */
public class BlackUsbDevice {

    private final int vid;
    private final int pid;

    public BlackUsbDevice(int vid, int pid) {
        this.vid = vid;
        this.pid = pid;
    }

    public int getVid() {
        return vid;
    }

    public int getPid() {
        return pid;
    }
}
