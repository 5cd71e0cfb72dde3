package org.cyveria.adapter.sdk.bt;

/**
 * Set through AdapterBluetoothManager.setListener. The connect-state callback fires on every
 * report, even when the state is unchanged.
 */
public interface AdapterBluetoothEventListener {

    /**
     * mpu上报本机蓝牙地址回调
     *
     * @param address 例如:"de:ad:01:1f:6b:6a"
     */
    void onAdapterLocalBluetoothMacAddress(byte[] address);

    /**
     * 手机蓝牙地址回调
     *
     * @param address 例如:"de:ad:01:1f:6b:6a"
     */
    void onAdapterPairedPhoneMacAddress(byte[] address);

    /**
     * Android Auto rfcomm 连接成功时调用
     *
     * @param address 手机蓝牙地址
     */
    void onAndroidAutoAdapterPairedPhoneMacAddress(byte[] address);

    /**
     * 上报蓝牙连接状态回调
     *
     * @param state 0:断开,1:连接
     */
    void onAdapterBluetoothConnectState(int state);
}
