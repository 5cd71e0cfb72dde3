/*
 * Bridges an external Bluetooth adapter to the mirroring stack. Registered IAdapterBluetoothTool
 * objects supply the local address, the paired UUIDs and the reversing status, and they open and
 * write RFCOMM. The report methods take the adapter's events and push them into SpeedPlayManager,
 * BTProxyManager, the AT helper and the optional listener. The paired-phone UUIDs choose the phone
 * mode: an iPhone UUID selects wireless CarPlay and asks the tools to open RFCOMM, and the Android
 * Auto UUID selects wireless Android Auto. Incoming RFCOMM bytes are routed by that mode, and
 * outgoing iAP2 bytes are written back through every tool.
 */
package org.cyveria.adapter.sdk.bt;

import android.annotation.SuppressLint;
import android.os.Message;
import android.util.Log;

import com.cyveria.android.auto.AndroidAutoCmdSender;
import com.cyveria.carplayjni.CarplayCmdSender;

import java.util.List;

import org.cyveria.mirror.carplay.BTProxyManager;
import org.cyveria.mirror.core.GlobalTool;
import org.cyveria.mirror.ext.bt.ATCommandHelper;
import org.cyveria.mirror.headunit.SolutionManager;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.message.MsgBaseHandler;
import org.cyveria.mirror.message.MsgHandlerCenter;
import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.cyveria.mirror.util.ByteTool;

/**
 * Singleton. The inherited tool list is the only path to the adapter, so every query or command
 * aimed at the adapter does nothing while no tool is registered.
 */
public class AdapterBluetoothManager extends BaseAdapterManager<IAdapterBluetoothTool> {
    private static final String TAG = "AdapterBluetoothManager";
    /**
     * Set by reportRfcommConnectState; while it is true, requestOpenRfcomm returns early.
     */
    private boolean mRfcommOpened;
    /**
     * Last connection state reported; only a change to 0 clears the cached UUIDs.
     */
    private int mBluetoothConnectState;
    /**
     * Volatile, so a value written by one thread is seen by getBackCarStatus callers on other
     * threads; 1 means reversing.
     */
    private volatile int mBackCarStatus;//后视倒车
    /**
     * Default local address kept until the adapter reports one; reportAdapterSdkBindState falls
     * back to the same bytes when a tool returns null.
     */
    private byte[] localBtMac = new byte[]{0x00, 0x00, 0x46, 0x3e, 0x13, (byte) 0xe6};
    private byte[] pairedPhoneBtMac;
    private AdapterBluetoothEventListener mListener;
    private ATCommandHelper atHelper;
    /**
     * Null means not yet fetched or cleared by a disconnect, and in that state
     * reportRfcommConnectState and requestOpenRfcomm ask the tools again.
     */
    private List<String> mUuids = null;
    /**
     * Either of these two UUIDs in the paired list marks the phone as an iPhone; only UUID_IPHONE
     * is passed when RFCOMM is opened.
     */
    private static final String UUID_IPHONE = "00000000-deca-fade-deca-deafdecacafe";
    private static final String UUID_IPHONE2 = "fecacade-afde-cade-defa-cade00000000";
    private int mFirstTimePaired;
    private boolean mAndroidAutoRfcommOpened;

    /**
     * Private, so only getInstance creates the object; the handler is registered here, so the
     * instance receives message 4532 from the moment it is built.
     */
    private AdapterBluetoothManager() {
        atHelper = new ATCommandHelper();
        MsgHandlerCenter.registerMessageHandler(new MsgAdaterBluetoothHandler());
    }

    /**
     * Double-checked locking. The volatile field lets the unlocked first check see a fully built
     * object, and the second check inside mLock stops two threads from both constructing one.
     */
    public static AdapterBluetoothManager getInstance() {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new AdapterBluetoothManager();
                }
            }
        }
        return instance;
    }

    //SDK绑定状态回调 state 1:成功
    public void reportAdapterSdkBindState(int state) {
        Log.d(TAG, "reportAdapterSdkBindState: " + state);
        // Only a successful bind (1) with at least one tool starts the address query. Each tool's
        // answer is reported in turn, so with several tools the last one ends up in localBtMac.
        if (state == 1 && toolList != null && toolList.size() != 0) {
            for (IAdapterBluetoothTool tool : toolList) {
                byte[] localMac = tool.onRequestLocalBluetoothMacAddress();
                if (localMac == null) localMac = new byte[]{0x00, 0x00, 0x46, 0x3e, 0x13, (byte) 0xe6};
                reportLocalBluetoothMacAddress(localMac);
            }
        }
    }

    //上报蓝牙连接状态回调 state 0:断开,1:连接
    public void reportBluetoothConnectState(int state) {
        Log.d(TAG, "reportBluetoothConnectState: " + state);
        if (mListener != null) mListener.onAdapterBluetoothConnectState(state);
        // The listener hears every report, but the cached state moves only on a real change; a
        // move to 0 drops the UUID cache so the next phone is queried afresh.
        if (mBluetoothConnectState != state) {
            mBluetoothConnectState = state;
            if(state ==0){
                mUuids = null;
            }
        }
    }

    // android是aa苹果是carplay rfcomm数据回调
    public void reportRfcommReadData(byte[] data) {
        // The phone mode is set by reportPairedBluetoothUuids; any value other than auto_wireless,
        // null included, sends the bytes to the CarPlay iAP2 parser.
        String phoneMode = SpeedPlayManager.getInstance().getPhoneMode();
        Log.d("AndroidBluetoothManager", "reportRfcommReadData phoneMode:" + phoneMode);
        Log.d("AndroidBluetoothManager", "reportRfcommReadData: " + ByteTool.ByteToString(data));
        if ("auto_wireless".equals(phoneMode)) {
            reportAndroidAutoRfcommReadData(data);
        } else {
            CarplayCmdSender.getInstance().readIap2DataProc(data, data.length);
        }
    }

    public void reportAndroidAutoRfcommReadData(byte[] data) {
        Log.d(TAG, "reportAndroidAutoRfcommReadData: " + ByteTool.ByteToString(data));
        AndroidAutoCmdSender.getInstance().sd_auto_interface_read_rfcomm(data, data.length);
    }

    //上报本机蓝牙地址回调
    public void reportLocalBluetoothMacAddress(byte[] address) {
        Log.d(TAG, "reportLocalBluetoothMacAddress: " + ByteTool.ByteToString(address));
        // Stores the address, marks the adapter's Bluetooth as in use and sends the address to the
        // AT helper, then refreshes the reversing status from each tool.
        setLocalBtMac(address);
        SpeedPlayManager.getInstance().setUseAdapterBluetooth(true);
        atHelper.sendBluetoothLocalAddress(address);
        if (mListener != null) mListener.onAdapterLocalBluetoothMacAddress(address);
        if (toolList != null && toolList.size() != 0) {
            for (IAdapterBluetoothTool tool : toolList) {
                setBackCarStatus(tool.onRequestMpuBackCarStatus());
            }
        }
    }

    //手机蓝牙地址回调
    public void reportPhoneBluetoothMacAddress(byte[] address,int firstPaired) {
        // The phone address is only stored here; it is used later when RFCOMM is opened for an
        // iPhone and when an RFCOMM open is reported to the listener.
        setFirstTimePaired(firstPaired);
        Log.d(TAG, "reportPhoneBluetoothMacAddress: " + ByteTool.ByteToString(address)+"  firstTimePaired: "+firstPaired);
        BTProxyManager.getInstance().setBt_iap(firstPaired);
        BTProxyManager.getInstance().setBtMac(address);
        setPairedPhoneBtMac(address);
    }

    //查询已配对蓝牙UUID回调 例如:{"00000000-deca-fade-deca-deafdecacafe"}
    public void reportPairedBluetoothUuids(List<String> uuids) {
        // The list is cached before any check, even when empty, so an empty non-null list stops
        // further tool queries until a disconnect clears it.
        mUuids = uuids;
        Log.d(TAG, "reportPairedBluetoothUuids: " + uuids);
        if (uuids != null && uuids.size() > 0) {
            // The iPhone UUIDs win over the Android Auto UUID; a list holding both selects
            // carplay_wireless. RFCOMM is opened with pairedPhoneBtMac, which is null if no phone
            // address was reported yet.
            if (uuids.contains(UUID_IPHONE) || uuids.contains(UUID_IPHONE2)) {
                Log.d(TAG, "reportPairedBluetoothUuids,and found iPhone uuids ");
                SpeedPlayManager.getInstance().setPhoneMode("carplay_wireless");
                BTProxyManager.getInstance().setAndroidAutoBluetooth(false);
                if (toolList != null && toolList.size() != 0) {
                    for (IAdapterBluetoothTool tool : toolList) {
                        tool.onRequestOpenRfcomm(pairedPhoneBtMac, UUID_IPHONE);
                    }
                }
            } else if (uuids.contains("4de17a00-52cb-11e6-bdf4-0800200c9a66")) {
                Log.d(TAG, "reportPairedBluetoothUuids,and found android auto uuids ");
                SpeedPlayManager.getInstance().setPhoneMode("auto_wireless");
                BTProxyManager.getInstance().setAndroidAutoBluetooth(true);
            }else {
                // With neither UUID, one sub-customer setting still forces Android Auto mode; for
                // any other value the phone mode is left as it was.
                String subCustomer = SolutionManager.getSubCustomer(GlobalTool.getInstance().getContext());
                Log.d(TAG, "reportPairedBluetoothUuids subCustomer="+subCustomer);
                if(subCustomer!=null && subCustomer.equals("qicheng")){
                    Log.d(TAG, "sampleco reportPairedBluetoothUuids,and found android auto uuids ");
                    SpeedPlayManager.getInstance().setPhoneMode("auto_wireless");
                    BTProxyManager.getInstance().setAndroidAutoBluetooth(true);
                }
            }
        }
    }

    //上报rfcomm连接状态 0->close 1->open
    public void reportRfcommConnectState(int state) {
        Log.d(TAG, "reportRfcommConnectState: " + state);
        // Any state other than 1 counts as closed.
        setRfcommOpened(state == 1);
        // Fetching again can run mode selection again and, for an iPhone, ask the tools to open
        // RFCOMM once more.
        if (mUuids == null) {
            Log.d(TAG, "reportRfcommConnectState uuid=null onRequestPairedBluetoothUuids");
            requestAndReportBluetoothUUIDS();
        }
        // Only an open report passes the stored phone address, which may be null, to the listener.
        if (state == 1 && mListener != null) mListener.onAdapterPairedPhoneMacAddress(getPairedPhoneBtMac());
    }


    // android auto rfcomm连接状态 0->close 1->open
    public void reportAndroidAutoRfcommConnectState(int state) {
        Log.d(TAG, "reportAndroidAutoRfcommConnectState: " + state);
        // Tracked apart from the CarPlay RFCOMM flag; requestOpenRfcomm does not read it.
        this.setAndroidAutoRfcommOpened(state == 1);
        if (state == 1 && mListener != null) mListener.onAndroidAutoAdapterPairedPhoneMacAddress(getPairedPhoneBtMac());
    }

    //上报倒车状态 1:倒车
    public void reportMpuBackCarStatus(int state) {
        // Repeated values are filtered out in setBackCarStatus.
        setBackCarStatus(state);
    }

    //SpeedPlay连接状态变化时通知各工具，arg1为状态，obj为设备
    @SuppressLint("HandlerLeak")
    private class MsgAdaterBluetoothHandler extends MsgBaseHandler {
        @Override
        public void handleMessage(Message msg) {
            try {
                Log.d(TAG, "handleMessage get msg: " + msg.what);
                switch (msg.what) {
                    case 4532:
                        if (toolList != null && toolList.size() != 0) {
                            for (IAdapterBluetoothTool tool : toolList) {
                                // Each tool is called inside its own try, so a tool that throws,
                                // or an obj that is not a String, is logged and the loop goes on
                                // to the next tool.
                                try {
                                    tool.onSpeedPlayConnectState(msg.arg1, (msg.obj == null ? null : (String) msg.obj));
                                } catch (Exception e) {
                                    Log.e(TAG, "onSpeedPlayConnectState failed", e);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                Log.e(TAG, "handleMessage failed", ex);
            }
        }

        @Override
        public void careAbout() {
            // Subscribes only to 4532; any other code that reaches handleMessage falls into the
            // empty default.
            addMsg(4532);
        }
    }

    //查询SpeedPlay连接状态
    public int getSpeedPlayConnectState() {
        return SpeedPlayManager.getInstance().getConnectState();
    }

    //是否已连接
    public boolean isConnected(String device) {
        return SpeedPlayManager.getInstance().isConnected(device);
    }

    //发送是否夜间模式，true:是，false:否
    public void setNightMode(boolean isNightMode) {
        Log.d(TAG, "setNightMode: " + isNightMode);
        MirrorSDKManager.getInstance().setNightMode(isNightMode);

    }

    //发送MPU服务端按键事件 例如:KEYCODE_BACK:4、KEYCODE_HOME:3、KEYCODE_0:7~KEYCODE_9:16等
    public void sendKeyEventRequest(int keyCode) {
        Log.d(TAG, "sendKeyEventRequest: " + keyCode);
        MirrorSDKManager.getInstance().sendKeyEventRequest(keyCode);
    }

    /**
     * Returns the stored array itself, so the caller shares it with this manager.
     */
    public byte[] getLocalBtMac() {
        return localBtMac;
    }

    private void setLocalBtMac(byte[] localBtMac) {
        this.localBtMac = localBtMac;
    }

    public byte[] getPairedPhoneBtMac() {
        return pairedPhoneBtMac;
    }

    public void setPairedPhoneBtMac(byte[] pairedPhoneBtMac) {
        this.pairedPhoneBtMac = pairedPhoneBtMac;
    }

    /**
     * Outgoing iAP2 bytes go to every tool's RFCOMM write; datasLen is only logged, and the whole
     * array is written.
     */
    public void native_iap2WriteData(int datasLen, byte[] datas){
        Log.d("iap","cb len: "+datasLen);
        Log.d("iap","cb data.len: "+datas.length);
        Log.d("iap","cb data: "+ByteTool.ByteToString(datas));
        if (toolList != null && toolList.size() != 0) {
            for (IAdapterBluetoothTool tool : toolList)
                tool.onRequestWriteRfcomm(datas);
        }
    }

    /**
     * Holds a single listener: a new call replaces the old one, and null turns the callbacks off.
     */
    public void setListener(AdapterBluetoothEventListener listener) {
        this.mListener = listener;
    }

    public boolean isRfcommOpened() {
        return mRfcommOpened;
    }

    private void setRfcommOpened(boolean rfcommOpened) {
        mRfcommOpened = rfcommOpened;
    }

    public int getBackCarStatus() {
        return mBackCarStatus;
    }

    //请求打开rfcomm通信通道
    public void requestOpenRfcomm() {
        // Only the CarPlay RFCOMM flag is checked.
        Log.d(TAG, "isRfcommOpened: " + isRfcommOpened());
        if(isRfcommOpened()){
            Log.d(TAG, "reportPairedBluetoothUuids,already opend rfcomm,ignore");
            return;
        }
        requestAndReportBluetoothUUIDS();
    }

    /**
     * The tools are asked only while nothing is cached. Each tool is asked in turn and the last
     * answer is kept, so a later tool that returns null replaces an earlier list. Any non-null
     * list, newly fetched or cached, then runs through reportPairedBluetoothUuids.
     */
    private void requestAndReportBluetoothUUIDS() {
        if (mUuids == null && toolList != null && toolList.size() != 0) {
            for (IAdapterBluetoothTool tool : toolList) {
                mUuids = tool.onRequestPairedBluetoothUuids();
            }
        }
        if (mUuids != null) reportPairedBluetoothUuids(mUuids);
    }

    //倒车状态
    private void setBackCarStatus(int backCarStatus) {
        // Only changes are applied, so SpeedPlayManager is told once per transition; 1 means
        // reversing, and any other value means not reversing.
        if (mBackCarStatus != backCarStatus) {
            Log.d(TAG, "setBackCarStatus: " + backCarStatus);
            this.mBackCarStatus = backCarStatus;
            SpeedPlayManager.getInstance().setMpuCarBacking(mBackCarStatus == 1);
        }
    }
//手机蓝牙第一次配对
    public int getFirstTimePaired() {
        return mFirstTimePaired;
    }

    public void setFirstTimePaired(int firstTimePaired) {
        mFirstTimePaired = firstTimePaired;
    }

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile AdapterBluetoothManager instance;
    private static final Object mLock = new Object();

    public boolean isAndroidAutoRfcommOpened() {
        return mAndroidAutoRfcommOpened;
    }

    public void setAndroidAutoRfcommOpened(boolean androidAutoRfcommOpened) {
        mAndroidAutoRfcommOpened = androidAutoRfcommOpened;
    }
}
