package org.cyveria.mirror.sdk;

/**
 * Mirror的控制和状态回调接口
 */
public interface IMirrorTool {
    /**
     * 系统连接状态改变
     * @param state
     */
    void onMirrorConnectStatusChange(int state);

    //region 全局音频音源
    /**
     * 请求音频焦点
     * @param audioType 音频流类型
     * @param durationHint 请求音频的持续时长
     * @param flag 其他选项标签
     * @return 是否获取到音频焦点
     */
    boolean onRequestAudioFocus(int audioType, int durationHint, int flag);

    /**
     * Takes the same three arguments as onRequestAudioFocus; MirrorObserver returns false for
     * both.
     */
    boolean onRequestAbandonAudioFocus(int audioType, int durationHint, int flag);

    /**
     * 音频焦点变更
     * @param focusChange 焦点变化
     */
    void onAudioFocusChange(int focusChange);
    //endregion

    //region Video Audio控制
    /**
     * 语音录音开始
     */
    void onVoiceRecordStart();

    /**
     * 语音录音结束
     */
    void onVoiceRecordStop();

    /**
     * CarPlay铃声开始
     */
    void onCarPlayRingStart();

    /**
     * CarPlay铃声结束
     */
    void onCarPlayRingStop();

    void onMusicPlayState(int state);

    /**
     * 替代语音状态
     * @param state 状态
     */
    void onAltVoiceState(int state);
    //endregion

    //region BT SRC SNK
    /**
     * 当请求配对指定手机蓝牙时触发
     * @param address 蓝牙地址
     * @param name
     */
    void onRequestPairedBluetooth(byte[] address, String name);

    /**
     * 当蓝牙状态改变时调用
     * @param state 蓝牙状态值
     */
    void onBluetoothConnectStatus(int state);

    /**
     * 当请求关闭蓝牙
     */
    void onRequestDisableBluetooth();

    void onCarPlayPhoneBluetoothName(String name);

    /**
     * 链接手机通话开始
     */
    void onLinkPhoneInTheCall();

    /**
     *  链接手机通话结束
     */
    void onLinkPhoneHangupTheCall();


    //endregion

    //region WIFI WLAC WLAN ADB
    /**
     * WIFI开关状态改变
     * @param state
     */
    void onWifiSwitchStateChange(int state);

    /**
     * WIFI热点开关状态
     * @param state
     */
    void onWifiAPSwitchState(int state);
    //endregion

    //region 产品激活
    /**
     * 当产品被激活成功后，返回
     */
    void onProductActivatedSuccess();

    /**
     * 当产品被激活失败后，返回
     */
    void onProductActivatedFailure(int code);
    /**
     * Belongs with onProductActivatedSuccess and onProductActivatedFailure in the activation
     * group.
     */
    void onProductUndoActivatedAuth();
    //endregion

    /**
     * 设备Id接收
     * @param id
     */
    void onReceiveDeviceId(String id);

    //region EXT1函数回调
    void onRequestSettingsWrite();
    /**
     * 请求运行时权限
     *
     * @param flag        请求码
     * @param permissions 要请求的权限集合
     */
    void onRequestRuntimePermissions(int flag, String... permissions);
    /**
     * IPhone设备插入OTG口
     * @param state
     */
    void onIPhonePluginOtgInterface(boolean state);
    //endregion

    //region 内存卡状态
    void sd_status_notify(int flag);
    //endregion

    //region Siri语音状态
    /**
     * 当Siri语音状态改变时触发
     * @param siriStatus
     */
    void onCarPlaySiriState(int siriStatus, int siriType);
    //endregion

    /**
     * CarPlay运行环境错误
     */
    void onCarplayRunningEnvironmentError(int errorCode);

    /**
     * 底层错误代码变更
     */
    void onHalLayerErrorCodeChange();

    void onRequestOemOtgControl(int control);

    /**
     * Network availability arrives as two separate calls rather than one state value.
     */
    void onNetworkUnavailable();
    void onNetworkAvailable();

    /**
     * Registration and unregistration are separate calls with no arguments.
     */
    void onRegisterHeadSet();
    void onUnregisterHeadSet();

    /**
     * Mirror核心连接/断开
     */
    void onMirrorSDKCoreConnected();
    /**
     * Counterpart of onMirrorSDKCoreConnected.
     */
    void onMirrorSDKCoreDisconnected();
}
