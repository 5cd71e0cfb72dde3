/*
 * Defines the Java-side listener for CarPlay events: session start and exit, MFi data, USB mode,
 * mode changes, audio and video start, stop and data, ducking, status and error codes, time and
 * GPS updates, and Bluetooth details.
 */
package com.cyveria.carplayjni;

public interface CarplayTool {
    void carplayDisableBluetoothCB();

    void carplayExitCB();

    void carplaySessionStart();

    void onReceiveMfiRawData(byte[] raw_data);

    void onReceiveMfiUuid(String msb_msg_uuid);

    void switchUsbModeCB(int usbMode);

    /**
     * Carries six values, while the native carplayModesChangeCB declarations pass five, so this
     * listener is not a direct mirror of the native signature.
     */
    void carplayModesChangeCB(int appState, int speechMode, int entity, int constraint, int priority, int transferType);

    int carplayAudioDataProcCB(int type, byte[] raw_data);

    void carplayAudioStartCB(int streamType, int formatTag, int channelTag, int sampleRate, int bitsPerSample);

    void carplayAudioStopCB(int streamType, int channelTag);

    void caplayDuckAudioCB(double duck, double appRate);

    void caplayUnduckAudioCB(double setVoiceRate);

    int carplayVideoDataProcCB(int type, byte[] raw_data);

    int carplayVideoStartCB();

    void carplayVideoStopCB();

    void carplayReturnNativeHomeCB();

    void returnNativeUICB();

    void onCarplayStatusNotify(int event);

    void onCarplayRunningEnvironmentError(int error);

    void appleTimeUpdateCB(long timeStamp);

    void appleGpsStatusCB(byte status, int timeStamp);

    void on_phone_bluetooth_name(String pairName);

    void on_bluetooth_connect_state(int state);

    void connect_carplay_wl(byte[] pinCode);
}
