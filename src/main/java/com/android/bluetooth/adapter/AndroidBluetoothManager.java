/*
 * Bridges the Android Bluetooth stack to the AdapterBluetoothManager singleton. On initialize it
 * reports the local MAC address, the connection state and the connected phone's MAC address and
 * UUIDs, then keeps them current through a broadcast receiver for adapter, connection, bond and
 * UUID events. Requests from that side arrive through AdapterControlImpl, which the constructor
 * registers as the tool; they can open or close an RFCOMM socket to the connected device, write to
 * it, or route writes to AABluetoothServer instead. Opening runs on a short-lived thread that
 * creates the socket and posts to a main-looper handler, which sets the open flag and starts the
 * read thread. The open flag, socket and streams are shared by these threads, and
 * closeRfcommChannel tears all of them down together.
 */
package com.android.bluetooth.adapter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.cyveria.adapter.sdk.bt.AdapterBluetoothManager;
import org.cyveria.adapter.sdk.bt.IAdapterBluetoothTool;
import org.cyveria.mirror.headunit.SolutionManager;
import org.cyveria.mirror.support.bluetooth.MirrorBluetoothManager;
import org.cyveria.mirror.util.ByteTool;

/**
 * Process-wide singleton obtained through getInstance; receivers, reports and the server exist
 * only after initialize has been called with a Context.
 */
public class AndroidBluetoothManager {
    private static final String TAG = "AndroidBluetoothManager";
    /**
     * Guards both the lazy creation of the instance and the body of initialize.
     */
    private static final Object mLock = new Object();
    /**
     * Volatile so that the unlocked first check in getInstance never sees a partly constructed
     * object.
     */
    private static volatile AndroidBluetoothManager instance;

    /**
     * Callback object handed to AdapterBluetoothManager; each method answers a query or carries
     * out a request from that side using this manager's shared state.
     */
    private class AdapterControlImpl implements IAdapterBluetoothTool {

        @Override
        public void onRequestWriteRfcomm(byte[] data) {
            // The RFCOMM stream is used only when the open flag is set and the read thread has
            // already fetched the output stream; otherwise the data goes to AABluetoothServer, and
            // it is dropped if no server exists yet.
            if (isCarPlayRfcommOpen() && mOutputStream != null) {
                try {
                    mOutputStream.write(data);
                    Log.d(TAG, "write data succeed: " + ByteTool.ByteToString(data));
                } catch (IOException e) {
                    // A failed write is only logged; the open flag and socket are left as they
                    // are.
                    e.printStackTrace();
                    Log.d(TAG, "write data failed: " + e.getMessage());
                }
            } else {
                if (mAABluetoothServer != null) {
                    Log.d("rfauto", "sendData： " + ByteTool.ByteToString(data));
                    mAABluetoothServer.sendData(data, data.length);
                }
            }
        }

        @Override
        public void onRequestOpenRfcomm(byte[] mac, String uuidStr) {
            Log.d(TAG, "onRequestOpenRfcomm: " + uuidStr);
            // Does nothing if the channel is already open; uuidStr is parsed later on the
            // socket-creation thread.
            if (!isCarPlayRfcommOpen()) {
                openRfcommChannel(uuidStr);
            }
        }

        @Override
        public void onRequestCloseRfcomm() {
            if (isCarPlayRfcommOpen()) {
                closeRfcommChannel();
            }
        }

        @Override
        public void onRequestDisconnectBluetooth() {
            // Turns the whole local adapter off rather than a single link; the resulting state
            // broadcast is handled by BluetoothEventReceiver.
            bluetoothDisalbe();
        }

        @Override
        public int onRequestBluetoothConnectState() {
            // Encoded as 1 for connected and 0 otherwise, as judged by isBluetoothConnected.
            return isBluetoothConnected() ? 1 : 0;
        }

        @Override
        public byte[] onRequestLocalBluetoothMacAddress() {
            // Yields null when the adapter address does not split into six hex fields.
            String macStr = mBluetoothAdapter.getAddress();
            return stringMac2ByteArray(macStr);
        }

        @Override
        public byte[] onRequestPairedPhoneBluetoothMacAddress() {
            // Null until onBluetoothStart or initialize has recorded a remote device.
            if (mRemoteDevice != null) {
                return stringMac2ByteArray(mRemoteDevice.getAddress());
            }
            return null;
        }

        @Override
        public List<String> onRequestPairedBluetoothUuids() {
            // Always a list, empty when there is no remote device or it has no cached UUIDs.
            return getRemoteDeviceUuids();
        }

        @Override
        public int onRequestRfcommConnectState() {
            return isCarPlayRfcommOpen() ? 1 : 0;
        }

        @Override
        public int onRequestMpuBackCarStatus() {
            // Always 0.
            return 0;
        }

        @Override
        public void onSpeedPlayConnectState(int state, String deviceNname) {
        }
    }

    /**
     * Set on the first call even when the adapter turns out to be null, so every later call
     * returns at once.
     */
    private boolean isInitialize;
    /**
     * 蓝牙monitor
     */
    private BluetoothEventReceiver mBluetoothEventReceiver;
    /**
     * Snapshot taken in initialize and only used for a log line.
     */
    private Set<BluetoothDevice> mBondedDevices;

    /**
     * 异步的工作线程
     */
    private HandlerThread mWorkThread;
    /**
     * Handler on the background HandlerThread, exposed through getWorkHandler; nothing in this
     * class posts to it.
     */
    private Handler mWorkHandler;
    public Handler getWorkHandler(){
        return mWorkHandler;
    }

    /**
     * carplay对应的rfcomm通道是否打开
     */
    private volatile boolean mRfcommOpen;

    /**
     * 读取carplay rfcomm
     */
    private Thread mReadThread;

    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private ReadRfcommRunnable mReadRfcommRunnable;
    /**
     * Reused by every read; each chunk copies out only the bytes actually read.
     */
    private byte[] mBuffer = new byte[3072];

    /**
     * Caplay rfcomm对应的bluetoothSocket
     */
    private BluetoothSocket mBluetoothSocket;
    /**
     * Created at field initialisation so it already exists when the constructor registers it.
     */
    private AdapterControlImpl mAdapterControlImpl = new AdapterControlImpl();


    private BluetoothAdapter mBluetoothAdapter;
    private Context mContext;

    /**
     * True only when initialize started the server; while it is false, the receiver starts the
     * server on every turning-on to on transition of the adapter.
     */
    private boolean isStartServer;
    private AABluetoothServer mAABluetoothServer;
    /**
     * Device from the latest connected broadcast, cleared on disconnect; used when the adapter is
     * turned off.
     */
    private BluetoothDevice mCurrentConnectDevice;

    /**
     * Keeps a second socket-creation thread from starting; the worker clears it after posting to
     * mHandler or after an IOException.
     */
    private boolean mCreateCarplayRfcommThreadStart;

    /**
     * 当前连接的设备
     */
    private BluetoothDevice mRemoteDevice;

    /**
     * 是否首次配对的标志
     */
    private boolean firstTimePaired;

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static AndroidBluetoothManager getInstance() {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new AndroidBluetoothManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creating the instance already starts the worker thread and registers the callbacks, so
     * requests can arrive before initialize, while mContext and mAABluetoothServer are still null.
     */
    private AndroidBluetoothManager() {
        mReadRfcommRunnable = new ReadRfcommRunnable();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        mWorkThread = new HandlerThread("AndroidBluetoothWorkThread");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        AdapterBluetoothManager.getInstance().setTool(mAdapterControlImpl);
    }

    /**
     * Any message marks the channel open and starts the reader, both on the main thread, only
     * after the socket-creation thread has produced mBluetoothSocket.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            setCarPlayRfcommOpen(true);
            startReadCarPlayRfcomm();
        }
    };

    /**
     * 初始化蓝牙服务，上报本地蓝牙信息并注册蓝牙状态监听
     */
    public void initialize(Context cxt) {
        // This check and the flag update sit outside mLock, so only the work below is serialised.
        if (isInitialize) {
            return;
        }
        isInitialize = true;
        synchronized (mLock) {
            mContext = cxt;

            // Without an adapter no server, receiver or reports are set up.
            if (mBluetoothAdapter == null) {
                return;
            }
            // The server is created even when Bluetooth is off; it is then started later by the
            // receiver, because isStartServer stays false.
            if (mAABluetoothServer == null) {
                boolean isEnable = isBluetoothEnable();
                Log.d("DesonWait", "initialize isBluetoothEnable=" + isEnable);
                mAABluetoothServer = new AABluetoothServer();
                if (isEnable) {
                    mAABluetoothServer.startServer();
                    isStartServer = true;
                }
            }

            mLocalBtMac = mBluetoothAdapter.getAddress();
            Log.d(TAG, "local bt mac: " + mLocalBtMac);
            // If the address cannot be parsed, null is reported.
            AdapterBluetoothManager.getInstance().reportLocalBluetoothMacAddress(stringMac2ByteArray(mLocalBtMac));
            if (mBluetoothEventReceiver == null) {
                IntentFilter mFilter = new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
                mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                mFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                mFilter.addAction(BluetoothDevice.ACTION_UUID);
                mBluetoothEventReceiver = new BluetoothEventReceiver();
                // Registered only once; the broadcasts below drive onBluetoothStart,
                // onBluetoothStop and the first-pairing tracking.
                mContext.registerReceiver(mBluetoothEventReceiver, mFilter);
            }
            mBondedDevices = mBluetoothAdapter.getBondedDevices();
            if (mBondedDevices != null) {
                Log.d(TAG, "Bluetooth Bonded devices: " + mBondedDevices.size());
            }

            // Catches up with a connection that existed before the receiver was registered, since
            // no connected broadcast will arrive for it.
            if (isBluetoothConnected()) {
                AdapterBluetoothManager.getInstance().reportBluetoothConnectState(1);
                // The remote device comes from MirrorBluetoothManager, not from the adapter's
                // bonded set.
                mRemoteDevice = MirrorBluetoothManager.getInstance().inqureRemoteDevice();
                if (mRemoteDevice != null) {
                    Log.d(TAG, "already connected remote device: " + mRemoteDevice);
                    // The second argument is fixed at 1 here, while onBluetoothStart passes the
                    // first-time-paired flag in that position.
                    AdapterBluetoothManager.getInstance().reportPhoneBluetoothMacAddress(stringMac2ByteArray(mRemoteDevice.getAddress()), 1);
                    AdapterBluetoothManager.getInstance().reportPairedBluetoothUuids(getRemoteDeviceUuids());
                }
            }
        }

    }

    public boolean isBluetoothEnable() {
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.isEnabled();
        }
        return false;
    }

    /**
     * Only disables when currently enabled, so repeated calls are harmless.
     */
    public void bluetoothDisalbe() {
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {
                Log.d(TAG, "disable android bluetooth");
                mBluetoothAdapter.disable();
            }
        }
    }

    public void bluetoothEnable() {
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Log.d(TAG, "enable android bluetooth");
                mBluetoothAdapter.enable();
            }
        }
    }

    public boolean isBluetoothConnected() {
        // The HFP and A2DP states are only logged; the result depends only on
        // MirrorBluetoothManager's connection state while the adapter is on.
        if (mBluetoothAdapter.isEnabled()) {
            int hfpState = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            int a2dpState = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
            Log.d(TAG, "profile, hfpState: " + hfpState);
            Log.d(TAG, "profile, a2dpState: " + a2dpState);

            int state = MirrorBluetoothManager.getInstance().getConnectionState();
            Log.d(TAG, "getConnectionState: " + state);
            return (BluetoothProfile.STATE_CONNECTED == state);
        }
        return false;
    }

    public BluetoothDevice getRemoteDevice() {
        return mRemoteDevice;
    }

    private void setRemoteDevice(BluetoothDevice d) {
        mRemoteDevice = d;
    }

    /**
     * Example: "00:1A:7D:DA:71:13" splits into six fields, each parsed as hex, giving
     * {0x00,0x1A,0x7D,0xDA,0x71,0x13}; byteValue keeps the low 8 bits, so "DA" (218) is stored as
     * -38. Empty input or any count other than six yields null, and a non-hex field throws
     * NumberFormatException.
     */
    private byte[] stringMac2ByteArray(String macStr) {
        if (!TextUtils.isEmpty(macStr)) {
            Log.d(TAG, "bluetooth mac address: " + macStr);
            String[] macArray = macStr.trim().split(":");

            if (macArray != null && macArray.length == 6) {
                byte[] mac = new byte[6];
                for (int i = 0; i < macArray.length; i++) {
                    mac[i] = Integer.valueOf(macArray[i], 16).byteValue();
                }
                Log.d(TAG, "final  mac address: " + ByteTool.ByteToString(mac));
                return mac;
            }
        }
        return null;
    }

    /**
     * Reads the UUIDs cached on the remote device and converts each to its string form, in array
     * order.
     */
    private List<String> getRemoteDeviceUuids() {
        List<String> uuidsList = new ArrayList<String>();
        if (mRemoteDevice != null) {
            ParcelUuid[] ids = mRemoteDevice.getUuids();
            if (ids != null && ids.length > 0) {
                for (ParcelUuid p : ids) {
                    Log.d(TAG, "each uuid: " + p.getUuid().toString());
                    uuidsList.add(p.getUuid().toString());
                }
            }
        }
        return uuidsList;
    }

    /**
     * Same conversion as getRemoteDeviceUuids but over the UUID array taken from an ACTION_UUID
     * broadcast.
     */
    private List<String> formatRemoteDeviceUuids(ParcelUuid[] ids) {
        List<String> uuidsList = new ArrayList<String>();
        if (ids != null && ids.length > 0) {
            for (ParcelUuid p : ids) {
                Log.d(TAG, "format each uuid: " + p.getUuid().toString());
                uuidsList.add(p.getUuid().toString());
            }
        }
        return uuidsList;
    }

    ////////////////////////////////////////////////////CARPLAY RFCOMM相关方法////////////////////////
    public void requestCloseRfcomm() {
        // Only notifies AABluetoothServer; a socket opened by openRfcommChannel is not touched
        // here.
        if (mAABluetoothServer != null) {
            mAABluetoothServer.onBluetoothSocketDisconnected();
        }
    }

    public boolean isCarPlayRfcommOpen() {
        return mRfcommOpen;
    }

    private void setCarPlayRfcommOpen(boolean isOpen) {
        mRfcommOpen = isOpen;
    }

    /**
     * Records the device, reports the connection, works out the first-pairing flag, reports the
     * MAC address with that flag and then clears it, so only one report can carry 1.
     */
    private void onBluetoothStart(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        setRemoteDevice(device);
        AdapterBluetoothManager.getInstance().reportBluetoothConnectState(1);
        if (device != null) {
            // A match means this device entered bonding earlier and has now connected, so it
            // counts as a first pairing.
            if (mWaitingBondRemoteDevice != null && !TextUtils.isEmpty(mWaitingBondRemoteDevice.getAddress())
                    && mWaitingBondRemoteDevice.getAddress().equals(device.getAddress())) {
                Log.d(TAG, "蓝牙连接上了 first time paired: " + device);
                setFirstTimePaired(true);
                setWaitingBondRemoteDevice(null);
            }
            AdapterBluetoothManager.getInstance().reportPhoneBluetoothMacAddress(stringMac2ByteArray(device.getAddress())
                    , isFirstTimePaired() ? 1 : 0);
            // Reset so that later connections report 0 unless a new bond is observed.
            setFirstTimePaired(false);
        }
        AdapterBluetoothManager.getInstance().reportPairedBluetoothUuids(getRemoteDeviceUuids());
        String customer = SolutionManager.getInstance().getCustomerId();
        String subCustomer=SolutionManager.getSubCustomer(mContext);

        // The server is restarted on connection only for one sub-customer value; the null check
        // keeps equals from failing.
        boolean isStart=(subCustomer!=null)&&(subCustomer.equals("qicheng"));

        Log.d(TAG,"customer="+customer+"  subCustomer="+subCustomer+"  isStart="+isStart);
        if (isStart) {
            if (mAABluetoothServer != null) {
                mAABluetoothServer.startServer();
            }
        }
    }

    /**
     * Stops reading and closes any open socket for every disconnect, but clears the remote device
     * and reports state 0 only when the broadcast device has the recorded address.
     */
    private void onBluetoothStop(BluetoothDevice device) {
        Log.d(TAG,"onBluetoothStop device="+device);
        if (device == null) {
            return;
        }
        // Clears the flag first so the read loops stop at their next check.
        mReadRfcommRunnable.setKeepRun(false);
        if (isCarPlayRfcommOpen()) {
            closeRfcommChannel();
        }
        Log.d(TAG, "onBluetoothStop device=" + device);
        if (mAABluetoothServer != null) {
            mAABluetoothServer.onBluetoothSocketDisconnected();
        }
        BluetoothDevice remoteDevice = getRemoteDevice();
        Log.d(TAG,"onBluetoothStop remoteDevice="+remoteDevice+"  device="+device);
        if (remoteDevice != null && device != null) {
            String address = remoteDevice.getAddress();
            Log.d(TAG,"onBluetoothStop address="+address+"  deviceAddress="+device.getAddress());
            if (address != null && address.equals(device.getAddress())) {
                // If the channel was already closed above, the socket is null and this call only
                // stops the reader again and returns false.
                closeRfcommChannel();
                setRemoteDevice(null);
                AdapterBluetoothManager.getInstance().reportBluetoothConnectState(0);
            }
        }
    }

    /**
     * 在后台线程中为当前连接的设备创建carplay rfcomm socket，创建成功后通知主线程开始读取
     */
    private void openRfcommChannel(final String iphoneUuid) {
        // The request is dropped without a report if no connection or remote device is known.
        boolean isConnected = isBluetoothConnected();
        Log.d(TAG, "openRfcommChannel, isBluetoothConnected: " + isConnected);
        Log.d(TAG, "openRfcommChannel, mRemoteDevice: " + mRemoteDevice + "  mCreateCarplayRfcommThreadStart=" + mCreateCarplayRfcommThreadStart);
        if (isConnected && mRemoteDevice != null) {
            if (!mCreateCarplayRfcommThreadStart) {
                mCreateCarplayRfcommThreadStart = true;
                final Thread carplayRfcommThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d(TAG, "openRfcommChannel, start createRfcommSocketToServiceRecord iphoneUuid=" + iphoneUuid);
                            // This only creates the socket; connect is called later by
                            // ReadRfcommRunnable, which retries until it succeeds.
                            mBluetoothSocket = mRemoteDevice.createRfcommSocketToServiceRecord(UUID.fromString(iphoneUuid));
                            Log.d(TAG, "openRfcommChannel, end createRfcommSocketToServiceRecord iphoneUuid=" + iphoneUuid);
                            // Removing first keeps at most one pending open message in the queue.
                            mHandler.removeMessages(0);
                            mHandler.sendEmptyMessage(0);
                            mCreateCarplayRfcommThreadStart = false;
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.d(TAG, "open rfcomm failed: " + e.getMessage());
                            mCreateCarplayRfcommThreadStart = false;
                        }
                    }
                });
                carplayRfcommThread.start();
            }
        }
    }

    /**
     * Returns true only if a socket existed and closed without an exception; state 0 is reported
     * only then, while a failed close still clears the open flag but leaves the socket field set.
     */
    private boolean closeRfcommChannel() {
        // The reader and streams are shut down before the socket is closed.
        stopReadCarPlayRfcomm();
        Log.d(TAG, "closeRfcommChannel: ");
        if (mBluetoothSocket != null) {
            try {
                Log.d(TAG, "closeRfcommChannel,mBluetoothSocket.close() ");
                mBluetoothSocket.close();
                mBluetoothSocket = null;
                setCarPlayRfcommOpen(false);
                AdapterBluetoothManager.getInstance().reportRfcommConnectState(0);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                setCarPlayRfcommOpen(false);
                Log.d(TAG, "close rfcomm failed: " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * A new runnable and thread are created only when no thread is recorded, and
     * stopReadCarPlayRfcomm clears it.
     */
    private void startReadCarPlayRfcomm() {
        // A fresh runnable gives a new thread its own keepRun flag, so a thread that was told to
        // stop cannot be revived; if a thread is still recorded, its existing runnable is simply
        // flagged to run again.
        if (mReadThread == null) {
            mReadRfcommRunnable = new ReadRfcommRunnable();
        }
        mReadRfcommRunnable.setKeepRun(true);
        if (mReadThread == null) {
            mReadThread = new Thread(mReadRfcommRunnable);
            mReadThread.start();
        }
    }

    /**
     * The interrupt wakes the 20 ms sleeps and the cleared flag ends both loops; the streams are
     * then closed and nulled so the next open fetches new ones.
     */
    private void stopReadCarPlayRfcomm() {
        mReadRfcommRunnable.setKeepRun(false);
        if (mReadThread != null) {
            try {
                mReadThread.interrupt();
                mReadThread = null;
            } catch (Exception e) {
            }
        }
        if (mOutputStream != null) {
            try {
                mOutputStream.close();
                mOutputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mInputStream != null) {
            try {
                mInputStream.close();
                mInputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The outer loop polls every 20 ms until the open flag and socket are set, connects the socket
     * if needed, then fetches the streams, reports state 1 and stays in the inner read loop.
     */
    private class ReadRfcommRunnable implements Runnable {
        /**
         * Volatile because it is set from the main and receiver threads and read on the reader
         * thread.
         */
        private volatile boolean keepRun;

        @Override
        public void run() {
            while (isKeepRun()) {
                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                }

                if (isCarPlayRfcommOpen()) {
                    // A local copy keeps this pass stable if closeRfcommChannel nulls the field
                    // meanwhile.
                    BluetoothSocket socket = mBluetoothSocket;
                    if (socket != null) {
                        // 可能出现的情况：给手机开了RFCOMM，手机这边确认了，但是mBluetoothSocket并未连接上
                        if (socket.isConnected()) {
                            try {
                                mInputStream = socket.getInputStream();
                                mOutputStream = socket.getOutputStream();

                                if (mInputStream != null && mOutputStream != null) {
                                    AdapterBluetoothManager.getInstance().reportRfcommConnectState(1);
                                    // 重复读数据......
                                    while (isKeepRun()) {
                                        try {
                                            Thread.sleep(20);
                                        } catch (Exception e) {
                                        }
                                        if (mInputStream != null) {
                                            // Blocks until data arrives; a return of -1 or 0
                                            // reports nothing and the loop continues.
                                            int len = mInputStream.read(mBuffer);
                                            if (len > 0) {
                                                byte[] data = new byte[len];
                                                System.arraycopy(mBuffer, 0, data, 0, len);

                                                // Each chunk is a fresh array of exactly len bytes;
                                                // for example, 12 bytes read give a 12-byte array.
                                                AdapterBluetoothManager.getInstance().reportRfcommReadData(data);
                                            }
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Closing the channel also clears this runnable's keepRun flag, so
                                // after any read or stream failure the outer loop ends and the
                                // thread exits.
                                AdapterBluetoothManager.getInstance().reportRfcommConnectState(0);
                                closeRfcommChannel();
                            }
                        } else {
                            try {
                                // A failed connect is only logged; the outer loop tries again
                                // after the next 20 ms sleep while the flag stays set.
                                socket.connect();
                                Log.d(TAG, "connect carplay rfcomm success");
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                Log.d(TAG, "can't connect rfcomm: " + e1.getMessage());
                            }
                        }

                    }

                }
            }
        }

        public boolean isKeepRun() {
            return keepRun;
        }

        public void setKeepRun(boolean keepRun) {
            this.keepRun = keepRun;
        }
    }

    /**
     * Device seen entering bonding; compared by address to decide whether a connection or bond
     * counts as a first pairing, and cleared once matched or unbonded.
     */
    private BluetoothDevice mWaitingBondRemoteDevice;

    private void setWaitingBondRemoteDevice(BluetoothDevice device) {
        mWaitingBondRemoteDevice = device;
    }

    /**
     * Dispatches on the broadcast action; runs on the main thread of the registering context.
     */
    private class BluetoothEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive,action: " + action);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // 本地蓝牙状态改变
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                int preState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF);
                Log.d(TAG, "ACTION_STATE_CHANGED preState=" + preState + "  state=" + state + "  isStartServer=" + isStartServer);

                // isStartServer is never set here, so each turning-on to on transition calls
                // startServer again.
                if (!isStartServer) {
                    if (mAABluetoothServer != null) {
                        if (preState == BluetoothAdapter.STATE_TURNING_ON && state == BluetoothAdapter.STATE_ON) {
                            mAABluetoothServer.startServer();
                        }
                    }
                }
                // For one customer id, the adapter reaching off is handled as a disconnect of the
                // last connected device.
                if (mAABluetoothServer != null && SolutionManager.getInstance().getCustomerId().equals("xinchi")) {
                    if (preState == BluetoothAdapter.STATE_TURNING_OFF && state == BluetoothAdapter.STATE_OFF) {
                        onBluetoothStop(mCurrentConnectDevice);
                        mCurrentConnectDevice = null;
                    }
                }

            } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // 蓝牙连接状态改变
                int preState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED);
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED);
                Log.d(TAG, "ACTION_CONNECTION_STATE_CHANGED preState:" + preState + "  newState:" + state);
                // Only transitions into connected from disconnected or connecting start a session,
                // and only connected or disconnecting to disconnected ends one.
                if ((preState == BluetoothAdapter.STATE_DISCONNECTED || preState == BluetoothAdapter.STATE_CONNECTING) && state == BluetoothAdapter.STATE_CONNECTED) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    mCurrentConnectDevice = device;
                    Log.d(TAG, "蓝牙连接上了: " + mCurrentConnectDevice);
                    onBluetoothStart(mCurrentConnectDevice);
                } else if ((preState == BluetoothAdapter.STATE_CONNECTED || preState == BluetoothAdapter.STATE_DISCONNECTING) && state == BluetoothAdapter.STATE_DISCONNECTED) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Log.d(TAG, "蓝牙断开了: " + device);
                    onBluetoothStop(device);
                    mCurrentConnectDevice = null;
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                //绑定状态改变
                int preState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);
                int newState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);

                Log.d("bond", "preState: " + preState);
                Log.d("bond", "newState: " + newState);
                // The bonding start is recorded so that the later bonded or connected event can be
                // matched to it.
                if (preState == BluetoothDevice.BOND_NONE && newState == BluetoothDevice.BOND_BONDING) {
                    // 开始配对，记录正在配对的设备
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    setWaitingBondRemoteDevice(device);
                } else if (preState == BluetoothDevice.BOND_BONDING && newState == BluetoothDevice.BOND_BONDED) {
                    // 已经配对上了
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        // If a bonding start was recorded, only a bonded device with the same
                        // address counts as first-time paired.
                        if (mWaitingBondRemoteDevice != null && !TextUtils.isEmpty(mWaitingBondRemoteDevice.getAddress())) {
                            if (mWaitingBondRemoteDevice.getAddress().equals(device.getAddress())) {
                                Log.d(TAG, "first time paired: " + device);
                                setFirstTimePaired(true);
                                setWaitingBondRemoteDevice(null);
                            }
                        } else {
                            // With no recorded bonding start, a bond completed while nothing is
                            // connected is still treated as a first pairing, and the device is
                            // stored so onBluetoothStart can match it.
                            if (!isBluetoothConnected()) {
                                // 未连接，则作为此手机首次配对
                                setFirstTimePaired(true);
                                setWaitingBondRemoteDevice(device);
                            }
                        }
                    }
                } else if (preState == BluetoothDevice.BOND_BONDED && newState == BluetoothDevice.BOND_NONE) {
                    // 配对关系被解除了
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Log.d(TAG, "remove from paired list: " + device);
                    if (device != null) {
                        // Unbonding clears the pending record only when it belongs to the same
                        // device.
                        if (mWaitingBondRemoteDevice != null && !TextUtils.isEmpty(mWaitingBondRemoteDevice.getAddress())) {
                            if (mWaitingBondRemoteDevice.getAddress().equals(device.getAddress())) {
                                setWaitingBondRemoteDevice(null);
                            }
                        }
                    }

                }
            } else if (BluetoothDevice.ACTION_UUID.equals(action)) {
                Log.d(TAG, "ACTION_UUID,uuid: " + intent.getExtras().toString());
                Log.d(TAG, "ACTION_UUID,device: " + (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
                if (intent.hasExtra(BluetoothDevice.EXTRA_UUID)) {
                    Parcelable[] uuids = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
                    Log.d(TAG, "ACTION_UUID,uuid has: " + (uuids != null ? uuids.length : 0));
                    // UUIDs are reported only while connected, and they are not checked against
                    // the recorded remote device.
                    if (uuids != null && uuids.length > 0 && isBluetoothConnected()) {
                        ParcelUuid[] pUuids = new ParcelUuid[uuids.length];
                        for (int i = 0; i < uuids.length; i++) {
                            if (uuids[i] instanceof ParcelUuid) {
                                pUuids[i] = (ParcelUuid) uuids[i];
                                Log.d(TAG, "ACTION_UUID,uuid has p: " + pUuids[i].getUuid().toString());
                            }
                        }

                        AdapterBluetoothManager.getInstance().reportPairedBluetoothUuids(formatRemoteDeviceUuids(pUuids));
                    }
                }
            }
        }
    }

    /**
     * Read by onBluetoothStart to pick the flag passed with the phone's MAC address.
     */
    public boolean isFirstTimePaired() {
        return firstTimePaired;
    }

    /**
     * Besides storing the flag, logs every frame of the current call stack under the traceLogbt
     * tag.
     */
    public void setFirstTimePaired(boolean firstTimePaired) {
        this.firstTimePaired = firstTimePaired;


        Log.d("traceLogbt", "setFirstTimePaired: " + firstTimePaired);

        StackTraceElement[] elements = new Throwable().getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            StackTraceElement element = elements[i];
            Log.d("traceLogbt", i + "--" + element.getFileName() + ",line:" + element.getLineNumber() + "-" + element.getClassName() + "." + element.getMethodName());
        }
    }

    /**
     * Cached in initialize; only logged and reported there.
     */
    private String mLocalBtMac;
}
