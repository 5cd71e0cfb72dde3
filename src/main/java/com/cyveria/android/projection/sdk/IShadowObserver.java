/*
 * Gives an empty body for every IShadowTool callback, so a listener can extend it and override
 * only the events it needs before registering through CarShadowLauncher.setShadowTool.
 */
package com.cyveria.android.projection.sdk;

/**
 * Every new IShadowTool method needs an empty body here too, or this class stops compiling.
 */
public class IShadowObserver implements IShadowTool {

    @Override
    public void phone_onRequestVideoStart() {

    }

    @Override
    public void phone_onRequestVideoStop() {

    }

    @Override
    public void phone_onRequestEmulateTouchEvent(float x, float y, int event, int displayWidth, int displayHeight) {

    }

    @Override
    public void onReceiveHeartBeatSignal(int USBorWIFI, byte[] mACCMac) {

    }

    @Override
    public void onReceiveHandShake(int USBorWIFI, byte[] time) {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onVideoStarted() {

    }


    @Override
    public void onVideoDataReceived(byte[] data, int length) {

    }

    @Override
    public void onVideoStoped() {

    }

    @Override
    public void onDisconnected() {

    }
}
