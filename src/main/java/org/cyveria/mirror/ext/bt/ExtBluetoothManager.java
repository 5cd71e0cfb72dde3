/*
 * Holds the external module's state and turns each relevant change into a command through one
 * ATCommandHelper. The built-in adapter writes connection state, phone MAC, UUIDs, pairing and SPP
 * state here. The HFP and SPP setters send only on a real change, while the local-MAC, UUID and
 * pairing setters send on every call that has data. The listener and the external-module flag are
 * kept here too.
 */
package org.cyveria.mirror.ext.bt;

import android.util.Log;

import java.util.List;

import org.cyveria.mirror.headunit.MirrorCoreMessage;
import com.cyveria.speedplay.util.ObserverManager;
import org.cyveria.mirror.headunit.PlatformName;
import org.cyveria.mirror.headunit.SolutionManager;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;

/******
 *
 *         外部蓝牙管理模组
 */

public class ExtBluetoothManager {
    private static final String TAG = "ExtBluetoothManager";

    private static volatile ExtBluetoothManager instance = null;

    private static final Object mLock = new Object();

    public static final int HFP_CONNECTED = 1;

    public static final int HFP_DISCONNECTED = 0;

    /**
     * Starts at 0, which equals HFP_DISCONNECTED, so a first disconnect report sends nothing.
     */
    private int mHfpConnectState;

    private byte[] localBtMac;

    private byte[] pairedPhoneMacAddress;

    private List<String> uuids;

    private ExtBluetoothEventListener mListener;

    private boolean btPair;

    private int spp_state;

    private ATCommandHelper atHelper = new ATCommandHelper();

    //是否配置支持外部蓝牙模组
    private boolean canLinkExtBluetooth;

    private ExtBluetoothManager() {
    }

    public static ExtBluetoothManager getInstance() {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new ExtBluetoothManager();

                }
            }
        }
        return instance;
    }

    public ExtBluetoothEventListener getListener() {
        return mListener;
    }

    public void setListener(ExtBluetoothEventListener mListener) {
        this.mListener = mListener;
    }

    public int getHfpConnectState() {
        return mHfpConnectState;
    }

    public void setHfpConnectState(int mHfpConnectState) {
        // Commands go out only on change: 0 to 1 sends "IB" and 1 to 0 sends "IA". Any other value
        // is stored without a command.
        if (this.mHfpConnectState != mHfpConnectState) {
            this.mHfpConnectState = mHfpConnectState;
            Log.d(TAG, "hfp connect state: " + mHfpConnectState);
            switch (mHfpConnectState) {
                case HFP_DISCONNECTED:
                    atHelper.sendATCommand("IA");
                    break;
                case HFP_CONNECTED:
                    atHelper.sendATCommand("IB");
                    break;
            }
        }
    }

    public byte[] getLocalBtMac() {
        return localBtMac;
    }

    public void setLocalBtMac(byte[] localBtMac) {
        // Stored and sent on every call. The helper drops null or empty arrays, so only a real
        // address produces a "DB" command.
        this.localBtMac = localBtMac;
        atHelper.sendBluetoothLocalAddress(localBtMac);
    }

    public byte[] getPairedPhoneMacAddress() {
        return pairedPhoneMacAddress;
    }

    public void setPairedPhoneMacAddress(byte[] pairedPhoneMacAddress) {
        this.pairedPhoneMacAddress = pairedPhoneMacAddress;
        // Null clears the stored address without telling the module.
        if (pairedPhoneMacAddress != null) {
            atHelper.sendPairedBluetoothMacAddress(pairedPhoneMacAddress);
        }
    }

    public List<String> getUuids() {
        return uuids;
    }

    public void setUuids(List<String> uuids) {
        this.uuids = uuids;
        // A non-empty list goes out as the US/UU/UE block, and an extra "AA" command follows when
        // the list holds the marked UUID string. Null or empty lists are stored but only logged.
        if (uuids != null && uuids.size() > 0) {
            atHelper.sendPairedBluetoothUuids(uuids);
            if (uuids.contains("WIRELESS-ANDROID-AUTO-AA")){
                atHelper.sendATCommand("AA");
            }
        } else {
            Log.d(TAG, "uuids is null?  " + uuids);
            if (uuids != null) {
                Log.d(TAG, "uuids is not null,the size:  " + uuids.size());
            }
        }
    }

    public boolean isBtPair() {
        return btPair;
    }

    public void setBtPair(boolean btPair) {
        this.btPair = btPair;
        atHelper.sendATCommand("P1");

    }

    public int getSpp_state() {
        return spp_state;
    }

    public void setSpp_state(int spp_state) {
        // spp_state starts at 0, so the first call with 1 sends "SS". A value other than 1 or 2 is
        // stored without a command.
        if (this.spp_state != spp_state) {
            this.spp_state = spp_state;
            if (this.spp_state == 2) {
                atHelper.sendATCommand("SV");
            } else if (this.spp_state == 1) {
                atHelper.sendATCommand("SS");
            }
        }
    }

    //是否配置支持外部蓝牙模组
    public boolean isCanLinkExtBluetooth() {
        String platformName = PlatformName.getPlatformName();
        // For one customer id on one named platform, the answer comes from the system property
        // "hct.bt.org" and is true only when it reads "false", its default. On every other setup
        // the flag stored by setCanLinkExtBluetooth is returned.
        if ("hengchangtong".equals(SolutionManager.getInstance().getCustomerId())
                && platformName.contains("msm8937")) {
            String bt_module = MirrorSystemProperties.getSystemProperty("hct.bt.org", "false");
            Log.d("init", "hct bt_module: " + bt_module);
            return "false".equals(bt_module);
        } else {
            return canLinkExtBluetooth;
        }
    }

    public void setCanLinkExtBluetooth(boolean canLinkExtBluetooth) {
        this.canLinkExtBluetooth = canLinkExtBluetooth;

        // Publishes the flag to the shared observer as a type 1 message. On the special platform
        // above, isCanLinkExtBluetooth ignores the stored value.
        MirrorCoreMessage message = new MirrorCoreMessage();
        message.setType(1);
        message.setCanLinkExtBluetooth(canLinkExtBluetooth);
        ObserverManager.getObserver().setMessage(message);
    }
}
