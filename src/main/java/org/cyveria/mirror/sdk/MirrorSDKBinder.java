/*
 * Process-wide holder of the remote binder for the mirror main process and of the two sub-services
 * taken from it: system and audio focus. Setting the main interface for registration fetches each
 * sub-service by name, wraps it in a proxy and registers a local callback stub on it. Setting it
 * with forRegister false clears both sub-services, and each one's callback is unregistered first.
 * The callback stubs forward connection-status and audio-focus events to every listener in
 * MirrorSDKManager's list; the media callbacks on the system stub receive their data and drop it.
 */
package org.cyveria.mirror.sdk;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

import org.cyveria.mirror.aidl.IMirrorMainAidlInterface;
import org.cyveria.mirror.aidl.IMirrorSdkMediaFocusCallback;
import org.cyveria.mirror.aidl.IMirrorSdkMediaFocusServer;
import org.cyveria.mirror.aidl.IMirrorSdkSystemCallback;
import org.cyveria.mirror.aidl.IMirrorSdkSystemServer;

public class MirrorSDKBinder {
    private static final String TAG = "MirrorSDKBinder";

    /**
     * Mirror主进程的aidl实例对象
     */
    private IMirrorMainAidlInterface mIMirrorMainAidlInterface;

    private IMirrorSdkMediaFocusServer mIMirrorSdkMediaFocusServer;

    private IMirrorSdkSystemServer mIMirrorSdkSystemServer;

    /**
     * volatile, so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile MirrorSDKBinder instance;
    /**
     * This one lock guards singleton creation and also serialises registering and clearing in
     * setIMirrorMainAidlInterface.
     */
    private static final Object mLock = new Object();

    private MirrorSDKBinder() {

    }

    /**
     * The unsynchronised check skips the lock once the instance exists; the second check inside
     * the lock stops two racing threads from each creating one.
     */
    protected static MirrorSDKBinder getInstance() {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new MirrorSDKBinder();
                }
            }
        }
        return instance;
    }

    protected IMirrorMainAidlInterface getIMirrorMainAidlInterface() {
        return mIMirrorMainAidlInterface;
    }

    /**
     * With forRegister true the argument must be non-null, since getBinder is called on it. With
     * false, only the sub-services are cleared and the passed value, for example null, is simply
     * stored.
     */
    protected void setIMirrorMainAidlInterface(IMirrorMainAidlInterface iMirrorMainAidlInterface, boolean forRegister) {
        this.mIMirrorMainAidlInterface = iMirrorMainAidlInterface;
        synchronized (mLock) {
            if (forRegister) {
                // Each sub-service has its own try block, so a RemoteException from the system
                // service still lets the audio-focus service be fetched and registered.
                try {
                    IBinder binder = iMirrorMainAidlInterface.getBinder("system");
                    // A null binder means the main process returned no such service; the field is
                    // then left as it was and no callback is registered.
                    if (binder != null) {
                        setIMirrorSdkSystemServer(IMirrorSdkSystemServer.Stub.asInterface(binder));
                        Log.d(TAG, "success achieve system server remote");
                        getIMirrorSdkSystemServer().registerCallBack(mMirrorSdkSystemCallback);
                        Log.d(TAG, "success register system server callback");
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                try {
                    IBinder binder = iMirrorMainAidlInterface.getBinder("audio_focus");
                    if (binder != null) {
                        setIMirrorSdkMediaFocusServer(IMirrorSdkMediaFocusServer.Stub.asInterface(binder));
                        Log.d(TAG, "success achieve audio focus remote");
                        getIMirrorSdkMediaFocusServer().registerCallBack(mAudioFocusCallback);
                        Log.d(TAG, "success register audio focus callback");
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                // Passing null makes each setter unregister the current callback before it drops
                // the reference.
                setIMirrorSdkSystemServer(null);
                setIMirrorSdkMediaFocusServer(null);
            }
        }
    }

    private IMirrorSdkMediaFocusServer getIMirrorSdkMediaFocusServer() {
        return mIMirrorSdkMediaFocusServer;
    }

    private void setIMirrorSdkMediaFocusServer(IMirrorSdkMediaFocusServer iMirrorSdkMediaFocusServer) {
        // Unregisters only when clearing a server that is currently set; setting a new non-null
        // server just replaces the reference.
        if (null == iMirrorSdkMediaFocusServer && null != mIMirrorSdkMediaFocusServer) {
            try {
                mIMirrorSdkMediaFocusServer.unregisterCallBack(mAudioFocusCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        this.mIMirrorSdkMediaFocusServer = iMirrorSdkMediaFocusServer;
    }

    private IMirrorSdkSystemServer getIMirrorSdkSystemServer() {
        return mIMirrorSdkSystemServer;
    }

    private void setIMirrorSdkSystemServer(IMirrorSdkSystemServer iMirrorSdkSystemServer) {
        if (null == iMirrorSdkSystemServer && null != mIMirrorSdkSystemServer) {
            try {
                mIMirrorSdkSystemServer.unregisterCallBack(mMirrorSdkSystemCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        this.mIMirrorSdkSystemServer = iMirrorSdkSystemServer;
    }

    /**
     * Binder stub that the remote process calls on a binder thread; it reads the listener list
     * again on every event.
     */
    private IMirrorSdkMediaFocusCallback.Stub mAudioFocusCallback = new IMirrorSdkMediaFocusCallback.Stub() {
        @Override
        public void onAudioFocusChange(int statusCode) throws RemoteException {
            CopyOnWriteArrayList<IMirrorTool> iCarbitMirrorList = MirrorSDKManager.getInstance().getMirrorToolList();

            // CopyOnWriteArrayList iteration walks a snapshot, so listeners can be added or
            // removed during delivery; a null or empty list skips delivery.
            if (null != iCarbitMirrorList && iCarbitMirrorList.size() > 0) {
                for (IMirrorTool iMirror : iCarbitMirrorList) {
                    iMirror.onAudioFocusChange(statusCode);
                }
            }
        }
    };

    /**
     * Only the connection-status event reaches listeners; every audio, video and microphone
     * callback below has an empty body.
     */
    private IMirrorSdkSystemCallback.Stub mMirrorSdkSystemCallback = new IMirrorSdkSystemCallback.Stub() {
        @Override
        public void onMirrorConnectStatusChange(int status) throws RemoteException {
            CopyOnWriteArrayList<IMirrorTool> iCarbitMirrorList = MirrorSDKManager.getInstance().getMirrorToolList();
            if (null != iCarbitMirrorList && iCarbitMirrorList.size() > 0) {
                for (IMirrorTool iMirror : iCarbitMirrorList) {
                    iMirror.onMirrorConnectStatusChange(status);
                }
            }
        }

        @Override
        public void onMirrorCoreAudioStart(int carplaySampleRate, int carplayBit, int carplayChannel, int decodeType) throws RemoteException {
        }

        @Override
        public void onMirrorCoreAudioPlay(byte[] data) throws RemoteException {
        }

        @Override
        public void onMirrorCoreAudioStop(int stopMusic) throws RemoteException {
        }

        @Override
        public void onMirrorCoreVideoStart(int width, int height, int fps, int flag) throws RemoteException {
        }

        @Override
        public void onMirrorCoreVideoPlay(byte[] data, int length) throws RemoteException {
        }

        @Override
        public void onMirrorCoreVideoStop() throws RemoteException {
        }

        @Override
        public void onMirrorCoreMicrophoneStart(int sampleRate, int byteLength, int channelCount, int audioFormat) throws RemoteException {
        }

        // Returns 0 to the caller in the remote process, since no capture handling happens here.
        @Override
        public int onMirrorCoreMicrophoneStopCapture(byte[] pcm, int channelCount) throws RemoteException {
            return 0;
        }

        @Override
        public void onMirrorCoreMicrophoneStop() throws RemoteException {
        }
    };
}
