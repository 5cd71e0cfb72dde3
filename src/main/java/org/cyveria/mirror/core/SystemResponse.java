/*
 * Keeps the list of SDK client callbacks and sends one action to each registered client.
 * prepareCallBack brackets the loop with beginBroadcast and finishBroadcast.
 */
package org.cyveria.mirror.core;

import android.os.RemoteCallbackList;

import org.cyveria.mirror.aidl.IMirrorSdkSystemCallback;

public class SystemResponse {

    public interface DoCallBack {
        void executeCallback(IMirrorSdkSystemCallback callBack);
    }

    private RemoteCallbackList<IMirrorSdkSystemCallback> remoteCallbackList = new RemoteCallbackList<>();
    private volatile int clientsNum = 0;

    public RemoteCallbackList<IMirrorSdkSystemCallback> getRemoteCallbackList() {
        return remoteCallbackList;
    }

    /**
     * Synchronized because RemoteCallbackList does not allow a second beginBroadcast before
     * finishBroadcast.
     */
    public synchronized void prepareCallBack(DoCallBack doCallBack) {
        try {
            clientsNum = remoteCallbackList.beginBroadcast();
            for (int i = 0; i < clientsNum; i++) {
                IMirrorSdkSystemCallback temp = null;
                try {
                    temp = remoteCallbackList.getBroadcastItem(i);
                    doCallBack.executeCallback(temp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
        } finally {
            try {
                // Runs in finally so each beginBroadcast is paired with finishBroadcast even when
                // the loop throws.
                remoteCallbackList.finishBroadcast();
            } catch (Exception ex) {
            }
        }
    }
}
