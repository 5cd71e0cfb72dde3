/*
 * Callback contract for session listeners. CarShadowLauncher calls onConnected once a connection
 * is up and, when it ends, calls onVideoStoped and then onDisconnected.
 */
package com.cyveria.android.projection.sdk;

public interface IShadowTool {

    void phone_onRequestVideoStart();

    void phone_onRequestVideoStop();

    /**
     * The arguments follow the field order of the packet built by
     * requestSendTouchEvent2MobilePhone.
     */
    void phone_onRequestEmulateTouchEvent(float x, float y, int event, int displayWidth, int displayHeight);

    void onReceiveHeartBeatSignal(int USBorWIFI, byte[] mACCMac);

    void onReceiveHandShake(int USBorWIFI, byte[] time);

    void onConnected();

    void onVideoStarted();

    void onVideoDataReceived(byte[] data, int length);

    void onVideoStoped();

    void onDisconnected();

}
