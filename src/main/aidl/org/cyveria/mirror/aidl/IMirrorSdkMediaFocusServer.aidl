package org.cyveria.mirror.aidl;

import org.cyveria.mirror.aidl.IMirrorSdkMediaFocusCallback;

interface IMirrorSdkMediaFocusServer {
    int requestAudioFocus(int streamType, int durationHint);
    int abandonAudioFocus(int streamType, int durationHint);
    void registerCallBack(IMirrorSdkMediaFocusCallback cb);
    void unregisterCallBack(IMirrorSdkMediaFocusCallback cb);
}
