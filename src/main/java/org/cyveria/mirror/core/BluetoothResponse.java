/*
 * Answers AdapterBluetoothManager's outgoing Bluetooth requests by fanning each one out to every
 * client in its RemoteCallbackList, which BluetoothBinder fills. Notifications such as RFCOMM
 * open, close or write just pass their arguments to each client. Queries reset a result field to 0
 * or null, let each client overwrite it in turn, and return whatever the last successful client
 * wrote. All traffic goes through prepareCallBack, which runs one broadcast at a time on this
 * object.
 */
package org.cyveria.mirror.core;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

import org.cyveria.adapter.sdk.bt.AdapterBluetoothManager;
import org.cyveria.adapter.sdk.bt.IAdapterBluetoothTool;
import org.cyveria.mirror.aidl.IMirrorAdapterBluetoothCallback;

public class BluetoothResponse implements IAdapterBluetoothTool {
    /**
     * Clients are registered and removed in BluetoothBinder; this class only reads the list while
     * broadcasting.
     */
    private RemoteCallbackList<IMirrorAdapterBluetoothCallback> remoteCallbackList = new RemoteCallbackList<IMirrorAdapterBluetoothCallback>();

    public BluetoothResponse() {
        // Registers this instance as the manager's tool at construction, which is how the
        // manager's requests reach the methods below.
        AdapterBluetoothManager.getInstance().setTool(this);
    }

    public RemoteCallbackList<IMirrorAdapterBluetoothCallback> getRemoteCallbackList() {
        return remoteCallbackList;
    }

    /**
     * Holds the client count from the latest beginBroadcast; it is written only inside
     * prepareCallBack.
     */
    private volatile int clientsNum = 0;

    /**
     * Synchronized because RemoteCallbackList allows only one broadcast in progress at a time.
     * Each client runs inside its own try, so an exception from one client does not stop the loop
     * for the rest.
     */
    public synchronized void prepareCallBack(DoCallBack doCallBack) {
        try {
            clientsNum = remoteCallbackList.beginBroadcast();
            for (int i = 0; i < clientsNum; ++i) {
                IMirrorAdapterBluetoothCallback remoteCallback = remoteCallbackList.getBroadcastItem(i);
                try {
                    doCallBack.executeCallback(remoteCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {

        } finally {
            try {
                // finishBroadcast runs in finally so that the next beginBroadcast is allowed even
                // when the loop threw.
                remoteCallbackList.finishBroadcast();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onRequestOpenRfcomm(final byte[] mac, final String uuid) {
        prepareCallBack(new DoCallBack() {
            @Override
            public void executeCallback(IMirrorAdapterBluetoothCallback remoteCallback) {
                try {
                    remoteCallback.onRequestOpenRfcomm(mac, uuid);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRequestCloseRfcomm() {
        prepareCallBack(new DoCallBack() {
            @Override
            public void executeCallback(IMirrorAdapterBluetoothCallback remoteCallback) {
                try {
                    remoteCallback.onRequestCloseRfcomm();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRequestWriteRfcomm(final byte[] data) {
        prepareCallBack(new DoCallBack() {
            @Override
            public void executeCallback(IMirrorAdapterBluetoothCallback remoteCallback) {
                Log.d("iap","BluetoothResponse onRequestWriteRfcomm");
                try {
                    remoteCallback.onRequestWriteRfcomm(data);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRequestDisconnectBluetooth() {
        prepareCallBack(new DoCallBack() {
            @Override
            public void executeCallback(IMirrorAdapterBluetoothCallback remoteCallback) {
                try {
                    remoteCallback.onRequestDisconnectBluetooth();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    int btConnectState = 0;

    /**
     * Synchronized on this object like prepareCallBack, so the nested call re-enters the same lock
     * and no other broadcast can overwrite btConnectState between the reset and the return.
     * Example: with two clients answering 2 and then 1, the method returns 1. With no clients, or
     * if every call throws, it returns 0.
     */
    @Override
    public synchronized int onRequestBluetoothConnectState() {
        btConnectState = 0;
        prepareCallBack(new DoCallBack() {
            @Override
            public void executeCallback(IMirrorAdapterBluetoothCallback remoteCallback) {
                try {
                    btConnectState = remoteCallback.onRequestBluetoothConnectState();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return btConnectState;
    }

    private byte[] localBtMac = null;

    @Override
    public byte[] onRequestLocalBluetoothMacAddress() {
        // Reset before the broadcast so that a query with no clients returns null instead of an
        // earlier result.
        localBtMac = null;
        prepareCallBack(new DoCallBack() {
            @Override
            public void executeCallback(IMirrorAdapterBluetoothCallback remoteCallback) {
                try {
                    localBtMac = remoteCallback.onRequestLocalBluetoothMacAddress();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return localBtMac;
    }

    private byte[] pairedPhoneBtMac = null;

    @Override
    public byte[] onRequestPairedPhoneBluetoothMacAddress() {
        // As with the local address, null comes back when no client answers; otherwise the last
        // client's array is returned.
        pairedPhoneBtMac = null;
        prepareCallBack(new DoCallBack() {
            @Override
            public void executeCallback(IMirrorAdapterBluetoothCallback remoteCallback) {
                try {
                    pairedPhoneBtMac = remoteCallback.onRequestPairedPhoneBluetoothMacAddress();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return pairedPhoneBtMac;
    }

    private List<String> uuids;

    @Override
    public List<String> onRequestPairedBluetoothUuids() {
        // Returns null, not an empty list, when no client answers.
        uuids = null;
        prepareCallBack(new DoCallBack() {
            @Override
            public void executeCallback(IMirrorAdapterBluetoothCallback remoteCallback) {
                try {
                    uuids = remoteCallback.onRequestPairedBluetoothUuids();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return uuids;
    }

    private int rfcommConnectState = 0;

    @Override
    public int onRequestRfcommConnectState() {
        // 0 is also the result when no client answers.
        rfcommConnectState = 0;
        prepareCallBack(new DoCallBack() {
            @Override
            public void executeCallback(IMirrorAdapterBluetoothCallback remoteCallback) {
                try {
                    rfcommConnectState = remoteCallback.onRequestRfcommConnectState();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return rfcommConnectState;
    }

    private int backCarStatus = 0;

    @Override
    public int onRequestMpuBackCarStatus() {
        // Uses the same reset-then-overwrite pattern; with no clients the status is 0.
        backCarStatus = 0;
        prepareCallBack(new DoCallBack() {
            @Override
            public void executeCallback(IMirrorAdapterBluetoothCallback remoteCallback) {
                try {
                    backCarStatus = remoteCallback.onRequestMpuBackCarStatus();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return backCarStatus;
    }

    @Override
    public void onSpeedPlayConnectState(final int state, final String mode) {
        // This is a notification, so nothing is collected; each client simply receives state and
        // mode.
        prepareCallBack(new DoCallBack() {
            @Override
            public void executeCallback(IMirrorAdapterBluetoothCallback remoteCallback) {
                try {
                    remoteCallback.onSpeedPlayConnectState(state, mode);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Lets each public method supply the per-client call, while prepareCallBack owns the
     * begin/finish bracketing and the error handling.
     */
    public interface DoCallBack {
        public void executeCallback(IMirrorAdapterBluetoothCallback clientCallback);
    }
}
