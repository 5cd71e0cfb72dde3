package org.cyveria.mirror.aidl;

interface IMirrorSdkMediaFocusCallback {
    void onAudioFocusChange(int focusChange);
}
