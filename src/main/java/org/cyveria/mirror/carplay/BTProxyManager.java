package org.cyveria.mirror.carplay;

import com.cyveria.android.auto.AndroidAutoManager;

import org.cyveria.adapter.sdk.bt.AdapterBluetoothEventListener;
import org.cyveria.adapter.sdk.bt.AdapterBluetoothManager;
import org.cyveria.mirror.ext.bt.ExtBluetoothEventListener;
import org.cyveria.mirror.ext.bt.ExtBluetoothManager;
import org.cyveria.mirror.message.MsgHandlerCenter;

/**
 * The phone that is paired over Bluetooth now: its MAC, whether it came for CarPlay (iAP) or
 * Android Auto, and the head unit's own MAC as whichever Bluetooth side reported it. The adapter's
 * and the external module's reports come here too, and lead to a session as the stacks' do.
 */
public class BTProxyManager implements HalBluetoothTool, AdapterBluetoothEventListener {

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
            AdapterBluetoothManager.getInstance().setListener(sInstance);
            ExtBluetoothManager.getInstance().setListener(sInstance.mExtBluetoothListener);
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

    /** A phone linked over a Bluetooth module: its MAC is kept and the session choice runs (4308). */
    private void onPhoneLinked(byte[] mac, String modeHint) {
        mBtMac = mac;
        MsgHandlerCenter.dispatchMessageDelay(4308, 0, 0, modeHint, 50);
    }

    @Override
    public void onAdapterLocalBluetoothMacAddress(byte[] address) {
        onLocalBluetoothMacAddressGet(address);
    }

    @Override
    public void onAdapterPairedPhoneMacAddress(byte[] address) {
        mAndroidAutoBluetooth = false;
        onPhoneLinked(address, null);
    }

    @Override
    public void onAndroidAutoAdapterPairedPhoneMacAddress(byte[] address) {
        mAndroidAutoBluetooth = true;
        onPhoneLinked(address, "auto_wireless");
    }

    @Override
    public void onAdapterBluetoothConnectState(int state) {
        MsgHandlerCenter.dispatchMessage(4306, state);
    }

    private final ExtBluetoothEventListener mExtBluetoothListener = new ExtBluetoothEventListener() {
        @Override
        public void onBluetoothConnectState(int btState) {
            MsgHandlerCenter.dispatchMessage(4306, btState);
        }

        @Override
        public void onBluetoothMacAddressChange(byte[] macAddress) {
            onPhoneLinked(macAddress, null);
        }
    };
}
