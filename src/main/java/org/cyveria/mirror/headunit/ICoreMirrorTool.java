/*
 * Defines the callbacks a mirroring client implements to hear about head unit events:
 * running-environment errors, calls, audio focus, network, Bluetooth, Wi-Fi, voice and Siri
 * states, product activation and permission requests. Implementations are kept in
 * SpeedPlayManager's CopyOnWriteArrayList and called in turn by dispatchers such as
 * AudioFocusManager. That dispatcher calls them on its own caller's thread.
 */
package org.cyveria.mirror.headunit;

public abstract interface ICoreMirrorTool {
	public abstract void onCarplayRunningEnvironmentError(int errorCode);

	public abstract void onRegisterHeadSet();

	public abstract void onUnregisterHeadSet();

	public abstract void onLinkPhoneInTheCall();

	public abstract void onLinkPhoneHangupTheCall();

	/**
	 * Receives one of AudioFocusManager's mode constants (1 to 6) along with the caller's stream
	 * type and duration hint. That dispatcher does not look at the returned boolean.
	 */
	public abstract boolean onRequestAudioFocus(int mode,
			int streamType, int durationHint);

	public abstract boolean onRequestAbandonAudioFocus(int mode,
			int streamType, int durationHint);

	public abstract void onIPhonePluginOtgInterface(
			boolean pluggedIn);

	public abstract void onNetworkAvailable();

	public abstract void onNetworkUnavailable();

	public abstract void onVoiceRecordStart();

	public abstract void onVoiceRecordStop();

	public abstract void onCarPlayRingStart();

	public abstract void onCarPlayRingStop();

	public abstract void onRequestSettingsWrite();

	public abstract void onRequestPairedBluetooth(byte[] address,
			String name);

	public abstract void onBluetoothConnectStatus(int status);

	public abstract void onCarPlayPhoneBluetoothName(
			String name);

	public abstract void onReceiveDeviceId(String deviceId);

	public abstract void onProductActivatedSuccess();

	public abstract void onProductActivatedFailure(int errorCode);

	public abstract void onProductUndoActivatedAuth();

	public abstract void onRequestOemOtgControl(int mode);

	public abstract void onHalLayerErrorCodeChange();

	public abstract void onCarPlaySiriState(int state,
			int reason);

	public abstract void onAltVoiceState(int state);

	public abstract void onMusicPlayState(int state);

	public abstract void onWifiSwitchStateChange(int state);

	public abstract void onWifiAPSwitchState(int state);

	public abstract void onRequestDisableBluetooth();

	public abstract void onMirrorConnectStatusChange(int status);

	public abstract void sd_status_notify(int status);

	public abstract void onRequestRuntimePermissions(
			int requestCode, String... permissions);
}
