/*
 * Adapts the head unit's built-in Bluetooth service to ExtBluetoothManager. create binds to the
 * service and registers a broadcast receiver. Once the binder arrives, the module name and PIN are
 * copied to system properties and the connection state is pulled at once. Later connection-state
 * and report broadcasts query the binder again and push state, phone MAC and UUIDs into the
 * manager, which forwards them as commands. The connection callbacks, the receiver and the public
 * getters all share the bound flag and the interface field, and every query checks both first,
 * starting a new bind if either is missing.
 */
package org.cyveria.mirror.ext.bt;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.microntek.mtcser.BTServiceInf;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.cyveria.mirror.core.GlobalTool;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.util.ByteTool;
import org.cyveria.mirror.util.LogUtils;

/******
 *
 *         内置蓝牙模组
 */
public class ExtBluetoothHengChangTong implements IExtBluetooth {

    private static final String TAG = "ExtBluetoothHengChangTong";

    /**
     * Created lazily by getInstance with double-checked locking; volatile lets other threads see
     * the finished object.
     */
    private static volatile ExtBluetoothHengChangTong instance = null;

    private static final Object mLock = new Object();

    /**
     * Remote service proxy: set on connect and cleared to null on disconnect and destroy. Every
     * remote call checks it together with mBinded.
     */
    private BTServiceInf btInterface;

    private ExtHCTBluetoothReceiver mReceiver;

    /**
     * Local adapter address parsed from the hex string stored under "BTAddr"; it stays null when
     * that string is empty.
     */
    private byte[] localBtMac;

    /**
     * True from onServiceConnected until onServiceDisconnected or destroy. bindService itself does
     * not set it, so a bind still in progress reads false.
     */
    private boolean mBinded;

    /********面板内置收音机和蓝牙广播过滤**********/
    private static final String HCT_REPORT_EVENT = "com.microntek.report.event";
    private static final String HCT_VOLUME = "com.microntek.VOLUME_CHANGED";
    private static final String HCT_APPTITLE = "com.microntek.STATUS_BAR_CHANGED";
    private static final String HCT_BT_CONNECT_STATE = "com.microntek.btbarstatechange";
    public static final String PRO_CUSTOMER_BT_NAME = "persist.speedplay.customer.btname";
    public static final String PRO_CUSTOMER_BT_PIN_CODE = "persist.speedplay.customer.btpincode";
    public static final String PRO_CUSTOMER_DISABLE_SPEEDPLAY = "persist.speedplay.customer.disable";
    private static final String HCT_BT_PAIR = "bt_pair";
    //获取蓝牙更多状态的广播
    private static final String HCT_BT_REPORT = "com.microntek.bt.report";


    /**
     * The same callback object is passed to bindService and unbindService, so it must not be
     * replaced while a bind is active.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The remote process went away. Clearing both the flag and the proxy makes every later
            // query fall back to tryBindBluetooth.
            setBinded(false);
            setBtInterface(null);
        }


        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            // The flag and proxy are set before getBluetoothConnectState runs, because that method
            // only queries the service when both are present. setBtInterface also copies the
            // module name and PIN into system properties.
            setBinded(true);
            BTServiceInf btInterface = BTServiceInf.Stub.asInterface(service);
            setBtInterface(btInterface);

            // Pulls the current state at once so that a phone connected before the bind is picked
            // up. State 1 while the manager is still disconnected marks HFP connected and stores
            // the phone MAC, which the check below relies on.
            int btState = getBluetoothConnectState();
            byte[] btMacAddress = (byte[]) ExtBluetoothManager.getInstance().getPairedPhoneMacAddress();
            // UUIDs are fetched only when the manager considers HFP connected and already holds a
            // phone MAC, normally because the state pull above succeeded.
            if (ExtBluetoothManager.HFP_CONNECTED == ExtBluetoothManager.getInstance().getHfpConnectState()
                    && btMacAddress != null) {
                Log.d(TAG, "SpeedPlay startup,and found bt already connected");

                List<String> uuids = null;
                try {
                    // A failed remote call leaves uuids null, so nothing is pushed. A non-null
                    // list goes to setUuids, which sends commands only when the list is non-empty.
                    uuids = ExtBluetoothHengChangTong.this.btInterface.getNowDevUuids();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.d(TAG, "getNowDevUuids exception: " + e.getMessage());

                }
                LogUtils.tagLog(TAG, "onServiceConnected uuids is null?  " + uuids);
                if (uuids != null) {
                    LogUtils.tagLog(TAG, "onServiceConnected uuids is not null,the size:  " + uuids.size());
                    ExtBluetoothManager.getInstance().setUuids(uuids);
                }
            }

        }
    };

    private ExtBluetoothHengChangTong() {
        // Reads the stored local address as a hex string. When it is present and parses, it is
        // pushed to the manager, which at once sends it to the module as a "DB" command.
        String localAddress = GlobalTool.getInstance().getString("BTAddr");
        Log.d(TAG, "localAddress: " + localAddress);
        if (!TextUtils.isEmpty(localAddress)) {
            localBtMac = ByteTool.hexString2ByteArray(localAddress);
            Log.d(TAG, "localBtMac: " + ByteTool.ByteToString(localBtMac));

            if (localBtMac != null) {
                ExtBluetoothManager.getInstance().setLocalBtMac(localBtMac);
            }
        }

    }

    public static ExtBluetoothHengChangTong getInstance() {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new ExtBluetoothHengChangTong();
                }
            }
        }
        return instance;
    }

    @Override
    public void create() {
        Log.d(TAG, "create...");
        // 检测蓝牙链接
        if (isBinded() && btInterface != null) {
            Log.d(TAG, "already in binded state");
        } else {
            // Binding and receiver registration happen together. registerBroadcastReceiver ignores
            // a second call while a receiver exists, so calling create again before the service
            // connects does not register twice.
            tryBindBluetooth();

            // 注册广播Receiver
            registerBroadcastReceiver();
        }
    }


    @Override
    public void destroy() {
        // Unbinds first, then clears the flag and proxy directly, because onServiceDisconnected is
        // not delivered for an explicit unbind. unbindService throws IllegalArgumentException for
        // a connection that was never bound, so create must have run first.
        tryUnbindBluetooth();
        setBinded(false);
        setBtInterface(null);
        unregisterBroadcastReceiver();
    }

    @Override
    public byte getBluetoothConnectState() {
        // This value is returned unchanged when the service is not bound or the remote call fails,
        // so callers see 0, the disconnected value, in those cases.
        byte btState = 0;
        if (isBinded() && btInterface != null) {
            try {
                btState = btInterface.getBTState();
                Log.d(TAG, "btState: " + btState);
                // The listener hears every raw state value, including values other than 0 and 1,
                // before the manager is updated.
                ExtBluetoothEventListener mListener = ExtBluetoothManager.getInstance().getListener();
                if (mListener != null) {
                    mListener.onBluetoothConnectState(btState);
                }

                // State 0 resets everything tied to the phone. SPP goes to 1, sending "SS" if it
                // changed, and HFP goes to disconnected, sending "IA" if it changed. The stored
                // MAC and UUIDs are cleared without sending any command.
                if (btState == 0) {
                    // 断开了，状态复位
                    Log.d(TAG, "ExtBluetooth disconnect,reset spp state");
                    ExtBluetoothManager.getInstance().setSpp_state(1);
                    if (ExtBluetoothManager.HFP_DISCONNECTED != ExtBluetoothManager.getInstance().getHfpConnectState()) {
                        ExtBluetoothManager.getInstance().setHfpConnectState(btState);
                    }
                    ExtBluetoothManager.getInstance().setPairedPhoneMacAddress(null);
                    ExtBluetoothManager.getInstance().setUuids(null);
                } else if (btState == 1) {
                    // 连接上了
                    if (ExtBluetoothManager.HFP_CONNECTED != ExtBluetoothManager.getInstance().getHfpConnectState()
                            && ExtBluetoothManager.HFP_DISCONNECTED == ExtBluetoothManager.getInstance().getHfpConnectState()) {
                        // Only a change from disconnected reaches here, so a repeated state 1 does
                        // not read the MAC again. HFP is marked connected first, sending "IB". The
                        // MAC is then read and stored, which sends it as a "JH" command.
                        ExtBluetoothManager.getInstance().setHfpConnectState(ExtBluetoothManager.HFP_CONNECTED);

                        byte[] phoneMacAddress = getPairedBlutoothMacAddress();
                        Log.d(TAG, "蓝牙连接上了，phoneMacAddress: " + phoneMacAddress);
                        if (phoneMacAddress != null) {
                            Log.d(TAG, "蓝牙连接上了，phoneMacAddress: " + ByteTool.ByteToString(phoneMacAddress));
                            ExtBluetoothManager.getInstance().setPairedPhoneMacAddress(phoneMacAddress);
                        }
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            // Not bound: this starts a bind and returns 0. The state is pulled again from
            // onServiceConnected once the bind completes.
            tryBindBluetooth();
        }
        return btState;
    }

    @Override
    public byte[] getPairedBlutoothMacAddress() {
        byte[] phoneMacAddress = null;
        if (isBinded() && btInterface != null) {
            try {
                // The address arrives as a long. The name is read only for logging, and the state
                // only for the listener check below.
                long longMac = btInterface.getNowDevAddr();
                String phoneBtName = btInterface.getNowDevName();
                long btState = btInterface.getBTState();

                Log.d(TAG, "longMac: " + longMac);
                Log.d(TAG, "btState: " + btState);
                Log.d(TAG, "phoneBtName: " + phoneBtName);

                byte[] buf = ByteTool.long2Bytes(longMac);
                phoneMacAddress = new byte[6];
                // Keeps the six bytes at indexes 2 through 7 of the converted buffer as the MAC.
                // The array is returned even when all six bytes are zero.
                System.arraycopy(buf, 2, phoneMacAddress, 0, 6);

                ExtBluetoothEventListener mListener = ExtBluetoothManager.getInstance().getListener();
                // The listener hears about the MAC only while the phone is connected and the
                // address has a non-zero byte. The caller gets the array either way.
                if (mListener != null
                        && btState != 0 && isValidBtMacAddress(phoneMacAddress)) {
                    mListener.onBluetoothMacAddressChange(phoneMacAddress);
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            tryBindBluetooth();
        }

        return phoneMacAddress;
    }

    /**
     * Accepts exactly six bytes with at least one non-zero: {0,0,0,0,0,1} is valid, but six zeros,
     * a five-byte array or null are not.
     */
    private boolean isValidBtMacAddress(byte[] phoneMacAddress) {
        boolean valid = false;
        if (phoneMacAddress == null || phoneMacAddress.length != 6) {
            return false;
        }

        for (int i = 0; i < phoneMacAddress.length; i++) {
            if (phoneMacAddress[i] != 0) {
                valid = true;
                break;
            }
        }

        return valid;
    }

    public boolean isBinded() {
        return mBinded;
    }

    public void setBinded(boolean mBinded) {
        this.mBinded = mBinded;
    }


    /**
     * Binds by explicit component with BIND_AUTO_CREATE, so the service is started if needed.
     * Success shows only through onServiceConnected, not through this call.
     */
    private void tryBindBluetooth() {
        Intent intent = new Intent();
        intent.setPackage("android.microntek.mtcser");
        intent.setComponent(new ComponentName("android.microntek.mtcser", "android.microntek.mtcser.BlueToothService"));
        Context mContext = GlobalTool.getInstance().getContext();
        mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        Log.d(TAG, "tryBindBluetooth");
    }

    private void tryUnbindBluetooth() {
        Context mContext = GlobalTool.getInstance().getContext();
        mContext.unbindService(mServiceConnection);
        Log.d(TAG, "tryUnbindBluetooth");
    }

    public BTServiceInf getBtInterface() {
        return btInterface;
    }

    /**
     * Called with a live proxy on connect and with null on disconnect and destroy. The name and
     * PIN are written to the two customer system properties before the field is assigned. A
     * RemoteException skips that write, but the proxy is still stored.
     */
    public void setBtInterface(BTServiceInf btInterface) {
        // 设置蓝牙名称和PinCode
        if (btInterface != null) {
            try {
                String btName = btInterface.getModuleName();
                String btPincode = btInterface.getModulePassword();
                Log.d(TAG, "setBtInterface" + " btName=" + btName);
                //写进系统属性
                MirrorSystemProperties.setSystemProperty(PRO_CUSTOMER_BT_NAME, btName);
                MirrorSystemProperties.setSystemProperty(PRO_CUSTOMER_BT_PIN_CODE, btPincode);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        this.btInterface = btInterface;
    }

    private void registerBroadcastReceiver() {
        // This guard keeps one receiver at a time. unregisterBroadcastReceiver nulls the field, so
        // a later create can register again.
        if (mReceiver != null) {
            return;
        }
        Context mContext = GlobalTool.getInstance().getContext();
        mReceiver = new ExtHCTBluetoothReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(HCT_REPORT_EVENT);
        intentFilter.addAction(HCT_VOLUME);
        intentFilter.addAction(HCT_APPTITLE);
        intentFilter.addAction(HCT_BT_CONNECT_STATE);
        intentFilter.addAction(HCT_BT_PAIR);
        intentFilter.addAction(HCT_BT_REPORT);
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    private void unregisterBroadcastReceiver() {
        if (mReceiver != null) {
            Context mContext = GlobalTool.getInstance().getContext();
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Receives the registered broadcasts; only the connection-state and report actions lead to
     * state changes, and both go through the binder.
     */
    private class ExtHCTBluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "receive action: " + action);

            // Broadcasts that arrive before the bind completes or after destroy are dropped here,
            // not queued.
            if (!isBinded() || btInterface == null) {
                Log.d(TAG, "receive action: " + action + " ,but binder not tether");
                return;
            }

            if (action.equals(HCT_REPORT_EVENT)) {
                String type = intent.getStringExtra("type");
                if (type.equals("headlight")) {
                    boolean light = intent.getBooleanExtra("value", false);
                } else if (type.equals("handbrake")) {
                    boolean handbrake = intent.getBooleanExtra("value", false);
                } else if (type.equals("backview")) {
                    boolean backview = intent.getBooleanExtra("value", false);
                } else if (type.equals("power")) {
                    int power = intent.getIntExtra("value", -1);
                }
            } else if (action.equals(HCT_VOLUME)) {
                int volume = intent.getIntExtra("volume", -1);
                int maxVolume = intent.getIntExtra("volumemax", -1);
            } else if (action.equals(HCT_APPTITLE)) {
                String pkname = intent.getStringExtra("pkname");
                String title = intent.getStringExtra("title");
            } else if (HCT_BT_CONNECT_STATE.equals(action)) {
                // 接收蓝牙的连接状态
                getBluetoothConnectState();

                // After the state is synced again above, UUIDs are fetched only if HFP ended up
                // connected with a known MAC, the same rule as in onServiceConnected.
                byte[] btMacAddress = (byte[]) ExtBluetoothManager.getInstance().getPairedPhoneMacAddress();
                if (ExtBluetoothManager.HFP_CONNECTED == ExtBluetoothManager.getInstance().getHfpConnectState()
                        && btMacAddress != null) {
                    Log.d(TAG, "SpeedPlay onReceive bt connected");

                    List<String> uuids = null;
                    try {
                        uuids = btInterface.getNowDevUuids();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        Log.d(TAG, "onReceive getNowDevUuids exception: " + e.getMessage());

                    }
                    LogUtils.tagLog(TAG, "onReceive uuids is null?  " + uuids);
                    if (uuids != null) {
                        LogUtils.tagLog(TAG, "onReceive uuids is not null,the size:  " + uuids.size());
                        ExtBluetoothManager.getInstance().setUuids(uuids);
                    }
                }
            } else if (HCT_BT_REPORT.equals(action)) {
                // A report broadcast may carry several keys. Each known key is handled in bundle
                // order, and unknown keys are only logged.
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Set<String> keys = bundle.keySet();
                    Iterator<String> it = keys.iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        Log.d(TAG, "key: " + key);
                        if (HCT_BT_PAIR.equals(key)) {
                            //接收蓝牙配对状态
                            boolean btPair = intent.getBooleanExtra("bt_pair", true);
                            Log.d(TAG, action + " , boolen btPair: " + btPair);
                            ExtBluetoothManager.getInstance().setBtPair(btPair);
                        } else if ("spp_state".equals(key)) {
                            //接收SPP状态
                            int spp_state = intent.getIntExtra("spp_state", 0);
                            Log.d(TAG, action + " , spp_state: " + spp_state);
                            // setSpp_state sends "SV" for 2 and "SS" for 1, and only when the
                            // value changes. A missing extra reads as 0, which is stored without a
                            // command.
                            ExtBluetoothManager.getInstance().setSpp_state(spp_state);
                        } else if ("phone_uuids".equals(key)) {
                            //接收手机UUIDs信息
                            Log.d(TAG, action + " , phone_uuids");
                            List<String> uuids = null;
                            try {
                                uuids = btInterface.getNowDevUuids();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            LogUtils.tagLog(TAG, "uuids is null?  " + uuids);
                            if (uuids != null) {
                                LogUtils.tagLog(TAG, "uuids is not null,the size:  " + uuids.size());

                                // An empty list is skipped here, which keeps the list stored
                                // before. Passing it to setUuids would replace that list with the
                                // empty one without sending commands.
                                if (uuids.size() > 0) {
                                    //将uuids传过去
                                    ExtBluetoothManager.getInstance().setUuids(uuids);
                                }
                            }
                        } else if ("phone_mac".equals(key)) {
                            //接收手机mac地址信息
                            Log.d(TAG, action + " , phone_mac");
                        }
                    }
                }
            }
        }
    }
}
