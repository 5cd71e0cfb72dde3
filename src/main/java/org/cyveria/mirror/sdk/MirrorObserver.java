/*
 * No-op implementation of the mirror tool callback interface, so a listener can subclass it and
 * override only the events it needs. Every void callback does nothing, and both audio-focus
 * requests return false.
 */
package org.cyveria.mirror.sdk;

/**
 * MirrorSDK核心接口监听的空实现
 */
public class MirrorObserver implements IMirrorTool {
    @Override
    public void onMirrorConnectStatusChange(int state) {

    }

    /**
     * Returns false, so a subclass that does not override this reports that focus was not granted.
     */
    @Override
    public boolean onRequestAudioFocus(int audioType, int durationHint, int flag) {
        return false;
    }

    /**
     * Also false by default; override it to report the abandon request as handled.
     */
    @Override
    public boolean onRequestAbandonAudioFocus(int audioType, int durationHint, int flag) {
        return false;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    @Override
    public void onVoiceRecordStart() {

    }

    @Override
    public void onVoiceRecordStop() {

    }

    @Override
    public void onCarPlayRingStart() {

    }

    @Override
    public void onCarPlayRingStop() {

    }

    @Override
    public void onMusicPlayState(int state) {

    }

    @Override
    public void onAltVoiceState(int state) {

    }

    /**
     * Ignores the raw address bytes and the name; an override gets the array exactly as passed,
     * with no length check here.
     */
    @Override
    public void onRequestPairedBluetooth(byte[] address, String name) {

    }

    @Override
    public void onBluetoothConnectStatus(int state) {

    }

    @Override
    public void onRequestDisableBluetooth() {

    }

    @Override
    public void onCarPlayPhoneBluetoothName(String name) {

    }

    @Override
    public void onLinkPhoneInTheCall() {

    }

    @Override
    public void onLinkPhoneHangupTheCall() {

    }

    /**
     * The parameter is named currentState here while the interface calls it state; only its
     * position matters for the override.
     */
    @Override
    public void onWifiSwitchStateChange(int currentState) {

    }

    @Override
    public void onWifiAPSwitchState(int currentState) {

    }

    @Override
    public void onProductActivatedSuccess() {

    }

    @Override
    public void onProductActivatedFailure(int code) {

    }

    @Override
    public void onProductUndoActivatedAuth() {

    }

    @Override
    public void onReceiveDeviceId(String deviceId) {

    }

    /**
     * The varargs permissions arrive as an empty array when the caller passes none.
     */
    @Override
    public void onRequestRuntimePermissions(int flag, String... permissions) {

    }

    @Override
    public void onIPhonePluginOtgInterface(boolean state) {

    }

    @Override
    public void onRequestSettingsWrite() {

    }

    @Override
    public void sd_status_notify(int status) {

    }

    @Override
    public void onCarPlaySiriState(int siriStatus, int siriType) {

    }

    @Override
    public void onCarplayRunningEnvironmentError(int code) {

    }

    @Override
    public void onHalLayerErrorCodeChange() {

    }

    @Override
    public void onRequestOemOtgControl(int enable) {

    }

    @Override
    public void onNetworkUnavailable() {

    }

    @Override
    public void onNetworkAvailable() {

    }

    @Override
    public void onUnregisterHeadSet() {

    }

    @Override
    public void onRegisterHeadSet() {

    }

    /**
     * The core connect and disconnect callbacks are empty as well; a subclass that tracks whether
     * the core is available should override both together.
     */
    @Override
    public void onMirrorSDKCoreConnected() {

    }

    @Override
    public void onMirrorSDKCoreDisconnected() {

    }
}
