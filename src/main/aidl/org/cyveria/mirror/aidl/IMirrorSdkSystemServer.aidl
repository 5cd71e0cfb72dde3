package org.cyveria.mirror.aidl;

import org.cyveria.mirror.aidl.IMirrorSdkSystemCallback;

interface IMirrorSdkSystemServer {
    void onCreate();
    void onDestroy();
    void onPause();
    void onResume();
    void onStop();
    void surfaceCreated();
    void surfaceChanged(int format, int width, int height);
    void surfaceDestroyed();
    void registerCallBack(IMirrorSdkSystemCallback callBack);
    void unregisterCallBack(IMirrorSdkSystemCallback callBack);
    String getPhoneMode();
    boolean isMirroring();
    int getConnectState();
}
