package org.cyveria.mirror.carplay;

import com.cyveria.android.auto.AndroidAutoManager;

import org.cyveria.adapter.sdk.bt.AdapterBluetoothManager;
import org.cyveria.mirror.ext.bt.ExtBluetoothManager;

/**
 * The phone that is paired over Bluetooth now: its MAC, whether it came for CarPlay (iAP) or
 * Android Auto, and the head unit's own MAC as whichever Bluetooth side reported it.
 */
public class BTProxyManager implements HalBluetoothTool {

    private static BTProxyManager sInstance;
    private volatile byte[] mBtMac;
    private volatile byte[] mHalLocalBtMac;
    private volatile String mFakeLocalBtMac;
    private volatile int mBtIap;
    private volatile boolean mAndroidAutoBluetooth;

    public static synchronized BTProxyManager getInstance() {
        if (sInstance == null) {
            sInstance = new BTProxyManager();
            AndroidAutoManager.getInstance().setHalBluetoothTool(sInstance);
        }
        return sInstance;
    }

    public boolean isCarPlayBluetoothConnected() {
        return mBtMac != null && !mAndroidAutoBluetooth;
    }

    public boolean isAndroidAutoBluetoothConnected() {
        return mBtMac != null && mAndroidAutoBluetooth;
    }

    public void setAndroidAutoBluetooth(boolean androidAuto) {
        mAndroidAutoBluetooth = androidAuto;
    }

    public int getBt_iap() {
        return mBtIap;
    }

    public void setBt_iap(int btIap) {
        mBtIap = btIap;
    }

    public byte[] getBtMacAddress() {
        return mBtMac;
    }

    public void setBtMac(byte[] mac) {
        mBtMac = mac;
    }

    public void setIsSetPhoneType(boolean isSet) {
        // The adapter app set the phone type; nothing here reads it back.
    }

    public byte[] getLocalBtMac() {
        if (mHalLocalBtMac != null) {
            return mHalLocalBtMac;
        }
        byte[] mac = AdapterBluetoothManager.getInstance().getLocalBtMac();
        return mac != null ? mac : ExtBluetoothManager.getInstance().getLocalBtMac();
    }

    public String getFakeLocalBtMac() {
        return mFakeLocalBtMac;
    }

    public void setFakeLocalBtMac(String mac) {
        mFakeLocalBtMac = mac;
    }

    @Override
    public void onLocalBluetoothMacAddressGet(byte[] mac) {
        mHalLocalBtMac = mac;
    }

    @Override
    public void onBluetoothMacAddressChange(byte[] mac) {
        mBtMac = mac;
    }

    @Override
    public void onBluetoothIapState(int state) {
        mBtIap = state;
    }
}
