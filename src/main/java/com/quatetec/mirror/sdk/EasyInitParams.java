/*
 * Carries the device id and offline license file path that EasyMirrorManager.initialize copies
 * into the SDK's MirrorInitParams; both fields start null and change only through their setters.
 */
package com.quatetec.mirror.sdk;

import java.io.Serializable;

/**
 * 对外暴露的SDK初始化参数配置项，当集成EasyConnect者集成SDK时进行类似初始化操作
 */
public class EasyInitParams implements Serializable {

    /**
     * Fixed serialization version id, so serialized instances keep matching while the fields stay
     * the same.
     */
    private static final long serialVersionUID = 1L;

    private String carbitDeviceId;// Carbit设备号

    private String sdkOfflineLicensePath;

    public  EasyInitParams(){

    }

    public String getCarbitDeviceId() {
        return carbitDeviceId;
    }

    public void setCarbitDeviceId(String carbitDeviceId) {
        this.carbitDeviceId = carbitDeviceId;
    }

    public String getSdkOfflineLicensePath() {
        return sdkOfflineLicensePath;
    }

    public void setSdkOfflineLicensePath(String sdkOfflineLicensePath) {
        this.sdkOfflineLicensePath = sdkOfflineLicensePath;
    }
}
