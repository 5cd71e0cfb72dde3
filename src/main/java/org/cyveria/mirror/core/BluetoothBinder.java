/*
 * Receives Bluetooth state and requests from a bound client over AIDL and relays each one to the
 * AdapterBluetoothManager singleton; the phone-address report also sets a flag on BTProxyManager
 * first. The paired BluetoothResponse carries traffic the other way. It installs itself as the
 * manager's tool and broadcasts to the clients this binder registers, because both share one
 * callback list.
 */
package org.cyveria.mirror.core;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.util.List;

import org.cyveria.adapter.sdk.bt.AdapterBluetoothManager;
import org.cyveria.mirror.aidl.IMirrorAdapterBluetoothCallback;
import org.cyveria.mirror.aidl.IMirrorAdapterBluetoothServer;
import org.cyveria.mirror.carplay.BTProxyManager;

public class BluetoothBinder extends IMirrorAdapterBluetoothServer.Stub {
    private static final String TAG = "BluetoothBinder";
    /**
     * Constructing BluetoothResponse installs it as AdapterBluetoothManager's tool. This field
     * must be initialized before remoteCallbackList, which reads its list.
     */
    private BluetoothResponse bluetoothResponse = new BluetoothResponse();
    /**
     * This is the same list object BluetoothResponse broadcasts on, so a client registered here
     * receives that class's onRequest calls.
     */
    private RemoteCallbackList<IMirrorAdapterBluetoothCallback> remoteCallbackList = bluetoothResponse.getRemoteCallbackList();

    @Override
    public void registerCallBack(IMirrorAdapterBluetoothCallback callback) throws RemoteException {
        if (callback != null) remoteCallbackList.register(callback);
        // Bind state 1 is reported on every call, even when the callback is null and nothing was
        // registered.
        AdapterBluetoothManager.getInstance().reportAdapterSdkBindState(1);
    }

    @Override
    public void unregisterCallBack(IMirrorAdapterBluetoothCallback callback) throws RemoteException {
        if (callback != null) remoteCallbackList.unregister(callback);
    }

    @Override
    public void reportBluetoothConnectState(int state) throws RemoteException {
        AdapterBluetoothManager.getInstance().reportBluetoothConnectState(state);
    }

    @Override
    public void reportRfcommReadData(byte[] data) throws RemoteException {
        AdapterBluetoothManager.getInstance().reportRfcommReadData(data);
    }

    @Override
    public void reportLocalBluetoothMacAddress(byte[] mac) throws RemoteException {
        AdapterBluetoothManager.getInstance().reportLocalBluetoothMacAddress(mac);
    }

    @Override
    public void reportPhoneBluetoothMacAddress(byte[] mac, int businessType) throws RemoteException {
        // The proxy flag is set before the address is forwarded, so it is already true while the
        // manager handles the report.
        BTProxyManager.getInstance().setIsSetPhoneType(true);
        AdapterBluetoothManager.getInstance().reportPhoneBluetoothMacAddress(mac, businessType);
    }

    @Override
    public void reportPairedBluetoothUuids(List<String> uuids) throws RemoteException {
        AdapterBluetoothManager.getInstance().reportPairedBluetoothUuids(uuids);
    }

    @Override
    public void reportRfcommConnectState(int connectState) throws RemoteException {
        AdapterBluetoothManager.getInstance().reportRfcommConnectState(connectState);
    }

    @Override
    public void reportMpuBackCarStatus(int status) throws RemoteException {
        AdapterBluetoothManager.getInstance().reportMpuBackCarStatus(status);
    }

    @Override
    public int getSpeedPlayConnectState() throws RemoteException {
        return AdapterBluetoothManager.getInstance().getSpeedPlayConnectState();
    }

    @Override
    public boolean isConnected(String phoneMode) throws RemoteException {
        return AdapterBluetoothManager.getInstance().isConnected(phoneMode);
    }

    @Override
    public void setNightMode(boolean isDayMode) throws RemoteException {
        AdapterBluetoothManager.getInstance().setNightMode(isDayMode);
    }

    @Override
    public void sendKeyEventRequest(int event) throws RemoteException {
        AdapterBluetoothManager.getInstance().sendKeyEventRequest(event);
    }
}
