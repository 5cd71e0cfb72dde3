package org.cyveria.mirror.ext.bt;

/******
 *
 *         外部蓝牙功能模组接口
 */

public interface IExtBluetooth {

    /**
     * 蓝牙模组创建
     */
    void create();

    /**
     * 蓝牙模组销毁
     */
    void destroy();

    /**
     * 获取蓝牙的连接状态值
     * @return
     */
    byte getBluetoothConnectState();

    /**
     * 获取手机蓝牙MAC地址信息
     * @return
     */
    byte[] getPairedBlutoothMacAddress();
}
