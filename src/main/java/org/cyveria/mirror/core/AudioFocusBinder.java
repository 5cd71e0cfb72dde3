/*
 * Implements the server side of the media-focus AIDL interface that MainBinderManager hands out
 * under the name "audio_focus". Both focus calls answer 0 and have no other effect, and registered
 * callbacks are not stored.
 */
package org.cyveria.mirror.core;

import android.os.RemoteException;

import org.cyveria.mirror.aidl.IMirrorSdkMediaFocusCallback;
import org.cyveria.mirror.aidl.IMirrorSdkMediaFocusServer;

public class AudioFocusBinder extends IMirrorSdkMediaFocusServer.Stub {

    @Override
    public int requestAudioFocus(int streamType, int durationHint) throws RemoteException {
        return 0;
    }

    @Override
    public int abandonAudioFocus(int streamType, int durationHint) throws RemoteException {
        return 0;
    }

    @Override
    public void registerCallBack(IMirrorSdkMediaFocusCallback cb) throws RemoteException {

    }

    @Override
    public void unregisterCallBack(IMirrorSdkMediaFocusCallback cb) throws RemoteException {

    }
}
