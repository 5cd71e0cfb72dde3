/*
 * A serializable, cloneable holder for an MFi chip's UUID and device path, set and read through
 * plain accessors.
 */
package com.cyveria.carplayjni;

import java.io.Serializable;

public class MfiChipSpec implements Serializable, Cloneable{
    private static final long serialVersionUID = 1L;
    private String uuid;
    private String devicePath;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDevicePath() {
        return devicePath;
    }

    public void setDevicePath(String devicePath) {
        this.devicePath = devicePath;
    }

    @Override
    protected MfiChipSpec clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, but both fields are immutable Strings, so the clone
        // can be changed without affecting the original.
        return (MfiChipSpec) super.clone();
    }
}
