/*
 * Serializable set of start-up options for the mirror SDK, filled through setters and read back
 * through getters. It holds two boolean switches, a device id, a path to an offline licence and an
 * integration flag.
 */
package org.cyveria.mirror.sdk;

import java.io.Serializable;

public class MirrorInitParams implements Serializable {
    /**
     * A fixed serial version means serialized copies stay readable as long as the field types are
     * kept compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 是否使用适配器蓝牙SDK
     */
    private boolean useAdapterBluetoothSdk;

    /**
     * 是否关闭音频增益控制
     */
    private boolean disableAudioAgc;

    /**
     * deviceId
     */
    private String carbitDeviceId;

    /**
     * sdk的离线凭证路径
     */
    private String sdkOfflineLicensePath;

    /**
     * Every field starts at the Java default until a setter runs: false for the booleans and null
     * for the two strings.
     */
    public boolean isUseAdapterBluetoothSdk() {
        return useAdapterBluetoothSdk;
    }

    public void setUseAdapterBluetoothSdk(boolean useAdapterBluetoothSdk) {
        this.useAdapterBluetoothSdk = useAdapterBluetoothSdk;
    }

    public boolean isDisableAudioAgc() {
        return disableAudioAgc;
    }

    public void setDisableAudioAgc(boolean disableAudioAgc) {
        this.disableAudioAgc = disableAudioAgc;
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

    /**
     * Declared after the other accessors but serialized like every other non-transient field; it
     * is false until set.
     */
    private boolean integratedByCarbit;

    public boolean isIntegratedByCarbit() {
        return integratedByCarbit;
    }

    public void setIntegratedByCarbit(boolean integratedByCarbit) {
        this.integratedByCarbit = integratedByCarbit;
    }
}
