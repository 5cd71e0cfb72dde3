/*
 * Serves system-level calls from SDK clients over binder. Callback registration goes into the
 * RemoteCallbackList owned by its own SystemResponse, which that object's broadcasts walk. The
 * state queries delegate to the SpeedPlayManager singleton, and the lifecycle and surface calls do
 * nothing.
 */
package org.cyveria.mirror.core;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import org.cyveria.mirror.aidl.IMirrorSdkSystemCallback;
import org.cyveria.mirror.aidl.IMirrorSdkSystemServer;
import org.cyveria.mirror.headunit.SpeedPlayManager;

public class SystemBinder extends IMirrorSdkSystemServer.Stub {
    private static final String TAG = "SystemBinder";

    /**
     * Owns the callback list used below, so broadcasts made through this instance reach clients
     * registered here.
     */
    private SystemResponse systemResponse = new SystemResponse();

    private RemoteCallbackList<IMirrorSdkSystemCallback> remoteCallbackList = systemResponse.getRemoteCallbackList();

    @Override
    public void onCreate() throws RemoteException {

    }

    @Override
    public void onDestroy() throws RemoteException {

    }

    @Override
    public void onPause() throws RemoteException {

    }

    @Override
    public void onResume() throws RemoteException {

    }

    @Override
    public void onStop() throws RemoteException {

    }

    @Override
    public void surfaceCreated() throws RemoteException {

    }

    @Override
    public void surfaceChanged(int format, int width, int height) throws RemoteException {

    }

    @Override
    public void surfaceDestroyed() throws RemoteException {

    }

    @Override
    public void registerCallBack(IMirrorSdkSystemCallback callBack) throws RemoteException {
        // A null callback is ignored instead of being passed to the list.
        if (null != callBack) {
            remoteCallbackList.register(callBack);
        }
    }

    @Override
    public void unregisterCallBack(IMirrorSdkSystemCallback callBack) throws RemoteException {
        if (null != callBack) {
            remoteCallbackList.unregister(callBack);
        }
    }

    /**
     * Each query returns SpeedPlayManager's current value as is.
     */
    @Override
    public String getPhoneMode() throws RemoteException {
        return SpeedPlayManager.getInstance().getPhoneMode();
    }

    @Override
    public boolean isMirroring() throws RemoteException {
        return SpeedPlayManager.getInstance().isMirroring();
    }

    @Override
    public int getConnectState() throws RemoteException {
        return SpeedPlayManager.getInstance().getConnectState();
    }



}
