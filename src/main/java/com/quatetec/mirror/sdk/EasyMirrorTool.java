package com.quatetec.mirror.sdk;

/**
 * 对外暴露的手机镜像工具回调接口，集成者必须提供实现来处理对应的各项操作
 */
public interface EasyMirrorTool {

    /**
     * 当连接时，service绑定上了，此时可对其进行一些操作
     */
    void onMirrorSDKCoreConnected();

    /**
     * 当断开时
     */
    void onMirrorSDKCoreDisconnected();

    /**
     * 当手机未激活成功
     */
    void onProductActivatedFailure(int mirrorType);

    /**
     * 当手机激活成功
     */
    void onProductActivatedSuccess();

    /**
     * 当已完成连接但手机未激活
     */
    void onProductUndoActivatedAuth();

    /**
     * 手机连接车机状态变化
     */
    void onMirrorConnectStatusChange(int mirrorType);

    /**
     * 当收到设备号码的时候通知此回调方法
     */
    void onReceiveDeviceId(String deviceType);

    /**
     * 获取音频焦点
     */
    boolean onRequestAudioFocus(int usage, int contentType, int streamType);

    /**
     * 释放音频焦点
     */
    boolean onRequestAbandonAudioFocus(int usage, int contentType, int streamType);

    /**
     * 当headSet 需要注册监听
     */
    void onRegisterHeadSet();

    /**
     * 当headset 需要取消监听
     */
    void onUnregisterHeadSet();

    /**
     * 当需要写入权限时
     */
    void onRequestSettingsWrite();

    /**
     * 当需要开始录音的时候
     */
    void onVoiceRecordStart();

    /**
     * 当需要结束声音录制时
     */
    void onVoiceRecordStop();

    /**
     * iphone 加入插件时
     */
    void onIPhonePluginOtgInterface(boolean state);

    /**
     * Carplay 电话进来
     */
    void onLinkPhoneInTheCall();

    /**
     * Carplay 电话取消
     */
    void onLinkPhoneHangupTheCall();

    /**
     * 是否需要控制OTG
     */
    void onRequestOemOtgControl(int type);

    /**
     * 当需要运行时权限请求时
     */
    void onRequestRuntimePermissions(int type, String... permissions);

    /**
     * 当carplay获取到手机发过来的siri的命令
     *
     * @param siriStatus  siri网络获取状态
     */
    void onCarPlaySiriState(int siriKeyCode, int siriStatus);

    /**
     * 当CarPlay 连接上了获取到手机蓝牙名称或地址
     */
    void onCarPlayPhoneBluetoothName(String phoneBlueNameOrAddress);


    /**
     * 语音状态
     */
    void onAltVoiceState(int state);

    /**
     * CarPlay环境出错
     */
    void onCarplayRunningEnvironmentError(int errorCode);

    /**
     * 音频变化回调
     */
    void onAudioFocusChange(int focusChange);

    /**
     * 当Hal 收到手机错误时
     */
    void onHalLayerErrorCodeChange();

    /**
     * 蓝牙操作
     */
    void onRequestDisableBluetooth();

    /**
     * wifi 开关状态变化
     */
    void onWifiSwitchStateChange(int type);

    /**
     * wifi AP 热点切换状态
     */
    void onWifiAPSwitchState(int type);

    /**
     * 音乐播放状态
     */
    void  onMusicPlayState(int type);
}
