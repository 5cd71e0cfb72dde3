/*
 * Implements every CarplayTool method with an empty body, and the four int-returning ones return
 * 0, so the class works as a do-nothing listener. Because it is concrete, it can be used as is. It
 * can also be subclassed so that only the needed callbacks are overridden while the rest stay
 * silent.
 */
package com.cyveria.carplayjni;

public class CarplayToolObserver implements CarplayTool{

    @Override
    public void carplayDisableBluetoothCB() {

    }

    @Override
    public void carplayExitCB() {

    }

    @Override
    public void carplaySessionStart() {

    }

    @Override
    public void onReceiveMfiRawData(byte[] raw_data) {

    }

    @Override
    public void onReceiveMfiUuid(String msb_msg_uuid) {

    }

    @Override
    public void switchUsbModeCB(int usbMode) {

    }

    @Override
    public void returnNativeUICB() {

    }

    @Override
    public void carplayModesChangeCB(int appState, int speechMode, int entity, int constraint, int priority, int transferType) {

    }

    @Override
    public int carplayAudioDataProcCB(int type, byte[] raw_data) {
        // Returns 0 for any input and ignores raw_data, so audio passed here is dropped unless a
        // subclass overrides this method.
        return 0;
    }

    @Override
    public void carplayAudioStartCB(int streamType, int formatTag, int channelTag, int sampleRate, int bitsPerSample) {

    }

    @Override
    public void carplayAudioStopCB(int streamType, int channelTag) {

    }

    @Override
    public void caplayDuckAudioCB(double duck, double appRate) {

    }

    @Override
    public void caplayUnduckAudioCB(double setVoiceRate) {

    }

    @Override
    public int carplayVideoDataProcCB(int type, byte[] raw_data) {
        // As with audio, video data is dropped and 0 is returned whatever the type.
        return 0;
    }

    @Override
    public int carplayVideoStartCB() {
        // Reports 0 without starting anything.
        return 0;
    }

    @Override
    public void carplayVideoStopCB() {

    }

    @Override
    public void carplayReturnNativeHomeCB() {

    }

    @Override
    public void onCarplayStatusNotify(int event) {

    }

    @Override
    public void onCarplayRunningEnvironmentError(int error) {

    }

    @Override
    public void on_phone_bluetooth_name(String pairName) {

    }

    @Override
    public void on_bluetooth_connect_state(int state) {

    }

    @Override
    public void connect_carplay_wl(byte[] pinCode) {

    }

    @Override
    public void appleTimeUpdateCB(long timeStamp) {

    }

    @Override
    public void appleGpsStatusCB(byte status, int timeStamp) {

    }
}
