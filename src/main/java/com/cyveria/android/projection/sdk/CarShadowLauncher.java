/*
 * Sets up and drives one projection session between a phone and a car head unit. Callers get the
 * singleton, call setContext, then call one of the start...Mode methods, which wraps a socket, a
 * USB accessory or a USB host device in a DataConnection and starts it with this object as the
 * callback. When onConnected arrives, the Transport goes to an IGalReceiver chosen by
 * ShadowInitParams, and the registered IShadowTool listeners are told. The request... methods
 * build short command packets, and sendData adds a four-byte length prefix and queues them on that
 * receiver. A disconnect reported by the connection, or by the receiver through mHandler, stops
 * the receiver and transport and notifies the listeners, while display rotation is tracked
 * separately under mLock.
 */
package com.cyveria.android.projection.sdk;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.IRotationWatcher;
import android.view.WindowManager;

import com.ixdelin.scrcpy.DisplayInfo;
import com.ixdelin.scrcpy.InvalidDisplayIdException;
import com.ixdelin.scrcpy.ScreenInfo;
import com.ixdelin.scrcpy.wrappers.ServiceManager;
import com.cyveria.android.projection.protocol.CarSideGalReceiver;
import com.cyveria.android.projection.protocol.IGalReceiver;
import com.cyveria.android.projection.protocol.PhoneSideGalReceiver;
import com.cyveria.android.projection.protocol.Transport;
import com.cyveria.android.projection.sink.transport.usb.MirrorUsbHostSetup;
import com.cyveria.android.projection.transport.DataConnection;
import com.cyveria.android.projection.transport.usb.UsbAccessoryConnection;
import com.cyveria.android.projection.transport.wifi.WifiClientConnection;
import com.cyveria.android.projection.transport.wifi.WifiServerConnection;
import com.cyveria.android.projection.transport.wifip2p.WifiP2pClientConnection;
import com.cyveria.android.projection.transport.wifip2p.WifiP2pServerConnection;
import com.cyveria.android.projection.util.ByteConvert;
import org.cyveria.mirror.util.PreferenceUtil;
import com.cyveria.carplayjni.CarplayCmdSender;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;

public class CarShadowLauncher implements DataConnection.Callback {
    /**
     * Broadcast action carried by the PendingIntent of the accessory permission request. Nothing
     * here connects after the grant, so startAccessoryMode must be called again.
     */
    public final static String ACTION_USB_ACCESSORY_PERMISSION = "com.google.android.projection.sink.transport.usb.ACTION_USB_ACCESSORY_PERMISSION";
    /**
     * Broadcast action used by checkUsbHostPermission; after the grant, startHostMode has to be
     * called again.
     */
    public final static String ACTION_USB_DEVICE_PERMISSION = "com.google.android.projection.sink.transport.usb.ACTION_USB_DEVICE_PERMISSION";

    private static final String TAG = "CarShadowLauncher";
    private Context mContext;
    /**
     * Copy-on-write, so onConnected and onDisconnected can iterate while tools are added or
     * removed on other threads without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<IShadowTool> mShadowToolList;
    private DataConnection mConnection;
    /**
     * Set in onConnected and cleared in onDisconnected; sendData returns -1 while it is null.
     */
    private Transport mTransport;
    private RotationListener rotationListener;
    /**
     * Describes display 0 and is replaced on every rotation under mLock.
     */
    private ScreenInfo screenInfo;

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed object.
     */
    private static volatile CarShadowLauncher mInstance;

    private boolean mConnected;
    private WindowManager mWindowManager;
    /**
     * Guards singleton creation as well as the rotation listener and screenInfo updates.
     */
    private static final Object mLock = new Object();

    /**
     * Read by onConnected, so setContext with non-null params must run before any connection
     * completes.
     */
    private ShadowInitParams mShadowInitParams;

    private IGalReceiver mGalReceiver;

    private CarShadowLauncher() {
        mShadowToolList = new CopyOnWriteArrayList<>();
    }

    //单例模式
    public static CarShadowLauncher getInstance() {
        // The unlocked check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from creating two instances.
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new CarShadowLauncher();
                }
            }
        }
        return mInstance;
    }

    /**
     * Must run before any start...Mode method, because they pass mContext to the USB manager and
     * connections. Each call reads display 0 again and registers another rotation watcher.
     */
    public void setContext(Context context, ShadowInitParams shadowInitParams) {
        this.mContext = context;
        this.mShadowInitParams = shadowInitParams;

        //初始化 preference
        PreferenceUtil.getInstance().init(mContext);

        ServiceManager serviceManager = new ServiceManager();
        DisplayInfo displayInfo = serviceManager.getDisplayManager().getDisplayInfo(0);
        if (displayInfo == null) {
            int[] displayIds = serviceManager.getDisplayManager().getDisplayIds();
            // Display 0 is missing, so the exception carries the ids that do exist. mContext and
            // mShadowInitParams are already set at this point.
            throw new InvalidDisplayIdException(0, displayIds);
        }
        // Only the initial value; after this, screenInfo changes only through withDeviceRotation.
        screenInfo = ScreenInfo.computeScreenInfo(displayInfo, null, 0, -1);


        //屏幕方向回调
        IRotationWatcher mRotationWatcher = new IRotationWatcher.Stub() {
            @Override
            public void onRotationChanged(int rotation) {
                Log.d("Marlo", "onRotationChanged： " + rotation);
                // The watcher runs on a binder thread, and the lock keeps the screenInfo update
                // and the listener read consistent with setRotationListener.
                synchronized (mLock) {
                    screenInfo = screenInfo.withDeviceRotation(rotation);
                    if (rotationListener != null) {
                        rotationListener.onRotationChanged(rotation);
                    }
                }
            }
        };

        //注册屏幕方向监听
        serviceManager.getWindowManager().registerRotationWatcher(mRotationWatcher, 0);

    }

    public void setRotationListener(RotationListener rotationListener) {
        synchronized (mLock) {
            this.rotationListener = rotationListener;
        }
    }

    /**
     * Each socket mode follows the same pattern: a null socket is logged and ignored, otherwise
     * the socket is wrapped in the matching DataConnection.
     */
    public void startWifiP2pServerMode(Socket socket) {
        Log.i(TAG, "Starting in wifi p2p Server mode");
        sendMsg("Starting in wifi p2p Server mode");

        if (socket == null) {
            Log.e(TAG, "wifi p2p Server is null");
            sendMsg("wifi p2p Server is null");
            return;
        }
        sendMsg("startConnectionEstablishing");
        startConnectionEstablishing(new WifiP2pServerConnection(mContext, socket));
    }

    public void startWifiP2pClientMode(Socket socket) {
        Log.i(TAG, "Starting in wifi p2p Client mode");
        sendMsg("Starting in wifi p2p Client mode");

        if (socket == null) {
            Log.e(TAG, "wifi p2p Client is null");
            sendMsg("wifi p2p Client is null");
            return;
        }
        sendMsg("startConnectionEstablishing");
        startConnectionEstablishing(new WifiP2pClientConnection(mContext, socket));
    }

    public void startWifiServerMode(Socket socket) {
        Log.i(TAG, "Starting in wifi Server mode");
        sendMsg("Starting in wifi Server mode");

        if (socket == null) {
            Log.e(TAG, "wifi Server is null");
            sendMsg("wifi Server is null");
            return;
        }
        sendMsg("startConnectionEstablishing");
        startConnectionEstablishing(new WifiServerConnection(mContext, socket));
    }

    public void startWifiClientMode(Socket socket) {
        Log.i(TAG, "Starting in wifi Client mode");
        sendMsg("Starting in wifi Client mode");
        if (socket == null) {
            Log.e(TAG, "wifi Client is null");
            sendMsg("wifi Client is null");
            return;
        }
        sendMsg("startConnectionEstablishing");
        startConnectionEstablishing(new WifiClientConnection(mContext, socket));
    }

    /**
     * Ignored if already connected. Without permission, this only fires an asynchronous request
     * and returns; a connection starts only on a call where hasPermission is already true.
     */
    public void startAccessoryMode(UsbAccessory accessory) {
        if (isConnected()) {
            Log.i(TAG, "Starting in accessory mode,but already connected");
            return;
        }
        Log.i(TAG, "Starting in accessory mode");
        sendMsg("Starting in accessory mode");
        if (accessory == null) {
            Log.e(TAG, "accessory is null");
            sendMsg("accessory is null");
            return;
        }
        UsbManager manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        if (!manager.hasPermission(accessory)) {
            Log.i(TAG, "Prompting the user for access to the accessory.");
            sendMsg("Prompting the user for access to the accessory.");

            Intent intent = new Intent(ACTION_USB_ACCESSORY_PERMISSION);
            // Limits the permission broadcast to this app's own receivers.
            intent.setPackage(mContext.getPackageName());
            manager.requestPermission(accessory,
                    PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT));
        } else {
            sendMsg("startConnectionEstablishing");
            startConnectionEstablishing(new UsbAccessoryConnection(mContext, accessory));
        }
    }

    /**
     * A null device, an existing connection or missing permission each make this return without
     * connecting. Otherwise MirrorUsbHostSetup.processDevice builds the connection.
     */
    public void startHostMode(UsbDevice usbDevice) {
        if (usbDevice == null) return;
        if (isConnected()) {
            Log.i(TAG, "Starting in host mode,but already connected");
            return;
        }

        Log.i(TAG, "Starting in host mode: " + usbDevice.getDeviceName());
        if (!checkUsbHostPermission(usbDevice)) {
            Log.i(TAG, "no permission, startHostMode 000");
            return;
        }

        // Runs only after the permission check has passed for this device.
        CarplayCmdSender.getInstance().chmod777Usb(usbDevice.getDeviceName());
        Log.i(TAG, "Starting in host mode chmod777: " + usbDevice.getDeviceName());

        Log.d(TAG, "startHostMode 000 yes");
        DataConnection dataConnection =
                MirrorUsbHostSetup.processDevice(usbDevice, mContext);
        // A null result means nothing is started; a later call has to retry.
        if (dataConnection != null) {
            Log.i(TAG, "startHostMode 001");
            startConnectionEstablishing(dataConnection);
        } else {
            Log.i(TAG, "Not attached to accessory yet");
        }
    }

    /**
     * Sent only while connected, otherwise dropped silently. The packet is the three bytes 01 02
     * 01, which sendData frames as seven bytes.
     */
    public void requestMobileDeviceVideoStart() {
        if (isConnected()) {
            byte[] data = {0x01, 0x02, 0x01};
            sendData(data, data.length);
        }
    }

    /**
     * Same as the start request except that the last byte is 00 instead of 01.
     */
    public void requestMobileDeviceVideoPause() {
        if (isConnected()) {
            byte[] data = {0x01, 0x2, 0x0};
            sendData(data, data.length);
        }
    }

    /**
     * A three-byte header 01 04 00 followed by the optional payload; a null payload sends the
     * header alone. For example, a 6-byte payload gives a 9-byte packet, which becomes 13 bytes
     * after the length prefix.
     */
    public void requestHeartBeat2MobilePhone(byte[] payload) {
        Log.d("Marlo", "requestHeartBeat2MobilePhone: " + isConnected());
        if (isConnected()) {
            Log.d("Marlo", "requestHeartBeat2MobilePhone");
            int dataLength = 3;
            if (payload != null) {
                dataLength += payload.length;
            }
            byte[] data = new byte[dataLength];
            data[0] = 0x01;
            data[1] = 0x4;
            data[2] = 0x0;
            if (payload != null) {
                System.arraycopy(payload, 0, data, 3, payload.length);
            }
            sendData(data, data.length);
        }
    }

    /**
     * Same layout as the phone heartbeat, but the third header byte is 01.
     */
    public void requestHeartBeat2CarHeadUnit(byte[] payload) {
        Log.d("Marlo", "requestHeartBeat2CarHeadUnit: " + isConnected());
        if (isConnected()) {
            Log.d("Marlo", "requestHeartBeat2CarHeadUnit");
            int rt = 3;
            if (payload != null) rt += payload.length;
            byte[] data = new byte[rt];
            data[0] = 0x1;
            data[1] = 0x4;
            data[2] = 0x1;
            if (payload != null)
                System.arraycopy(payload, 0, data, 3, payload.length);
            sendData(data, data.length);
        }
    }

    /**
     * Builds a 21-byte packet: type byte 06, then five 4-byte fields (1 + 5×4 = 21). Field order
     * is x, y, event, width, height, which differs from the parameter order, so width and height
     * go last. Byte order comes from ByteConvert.
     */
    public void requestSendTouchEvent2MobilePhone(int displayWidth, int displayHeight, float x, float y, int event) {
        Log.d("Marlo", "requestSendTouchEvent2MobilePhone: x: " + x + " ,y: " + y + " ,action: " + event + " ,width: " + displayWidth + " ,height: " + displayHeight);
        if (isConnected()) {
            Log.d("Marlo", "requestSendTouchEvent2MobilePhone");
            int offset = 0;
            int rt = 21;
            byte[] data = new byte[rt];
            data[offset] = 0x06;
            offset += 1;
            byte[] bu = ByteConvert.float2byte(x);
            System.arraycopy(bu, 0, data, offset, 4);
            offset += 4;
            bu = ByteConvert.float2byte(y);
            System.arraycopy(bu, 0, data, offset, 4);
            offset += 4;
            bu = ByteConvert.intToBytes(event);
            System.arraycopy(bu, 0, data, offset, 4);
            offset += 4;
            bu = ByteConvert.intToBytes(displayWidth);
            System.arraycopy(bu, 0, data, offset, 4);
            offset += 4;
            bu = ByteConvert.intToBytes(displayHeight);
            System.arraycopy(bu, 0, data, offset, 4);
            sendData(data, data.length);
        }
    }

    /**
     * Three bytes 01 03 00; the head-unit version below differs only in the third byte, 01.
     */
    public void requestHandShake2MobilePhone() {
        Log.d("Marlo", "requestHandShake2MobilePhone: " + isConnected());
        if (isConnected()) {
            Log.d("Marlo", "requestHandShake2MobilePhone");
            int rt = 3;
            byte[] data = new byte[rt];
            data[0] = 0x1;
            data[1] = 0x3;
            data[2] = 0x0;
            sendData(data, data.length);
        }
    }

    public void requestHandShake2CarHeadUnit() {
        Log.d("Marlo", "requestHandShake2CarHeadUnit: " + isConnected());
        if (isConnected()) {
            Log.d("Marlo", "requestHandShake2CarHeadUnit");
            int rt = 3;
            byte[] data = new byte[rt];
            data[0] = 0x1;
            data[1] = 0x3;
            data[2] = 0x1;
            sendData(data, data.length);
        }
    }

    /**
     * Returns true only if permission is already granted. Otherwise it fires an asynchronous
     * request and returns false, so the caller must retry after the broadcast.
     */
    private boolean checkUsbHostPermission(UsbDevice device) {
        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        if (!usbManager.hasPermission(device)) {
            Log.i(TAG, "no permission for the device. asking user");
            Intent intent = new Intent(ACTION_USB_DEVICE_PERMISSION);
            usbManager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT));
            return false;
        }
        return true;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread whose getInstance call constructs
     * the singleton, so that thread needs a Looper. The receiver started in onConnected posts
     * codes 1000 and 1001 here.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // reader terminated
                case 1000:
                    onDisconnected();
                    sendMsg("readerTerminated");
                    break;
                // I/O error
                case 1001:
                    onDisconnected();
                    sendMsg("onIoError");
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The connection is stored before start, so it stays referenced even if start throws. An
     * IOException is only logged: no disconnect is reported and mConnected stays false.
     */
    private void startConnectionEstablishing(DataConnection connection) {
        mConnection = connection;

        try {
            mConnection.start(this);
        } catch (IOException e) {
            Log.e(TAG, "Can't start connection", e);
        }
    }

    /**
     * Type 0 picks the car-side receiver, and any other value picks the phone side. The receiver
     * gets mHandler, so its termination and I/O errors come back as messages 1000 and 1001.
     * Listeners are notified only after the receiver has started.
     */
    @Override
    public void onConnected(Transport transport) {
        // 处理该类型的连接。
        setConnected(true);

        mTransport = transport;
        sendMsg("onConnected");
        if(mShadowInitParams.getType() == 0){
            mGalReceiver = new CarSideGalReceiver();
        }else{
            mGalReceiver  = new PhoneSideGalReceiver();
        }
        mGalReceiver.start(mTransport,mHandler);

        for (IShadowTool iShadowTool : mShadowToolList
        ) {
            iShadowTool.onConnected();
        }

    }

    /**
     * Reached both from the connection callback and from mHandler. mTransport is nulled so each
     * transport is stopped once, but mGalReceiver is kept, so a repeat call stops it again and
     * notifies the listeners again. Each listener gets onVideoStoped before onDisconnected.
     */
    @Override
    public void onDisconnected() {
        setConnected(false);
        if (mGalReceiver != null) {
            mGalReceiver.stop();
        }
        if (mTransport != null) {
            mTransport.stopTransport();
            mTransport = null;
        }
        sendMsg("onDisconnected");
        for (IShadowTool iShadowTool : mShadowToolList
        ) {
            iShadowTool.onVideoStoped();
            iShadowTool.onDisconnected();
        }
    }

    private void sendMsg(String msg) {
        Log.d(TAG, "info: " + msg);
    }

    /**
     * Returns the payload length, not the framed size, on success. Returns -1 if there is no
     * transport or receiver, or if framing throws: for example, a length larger than data.length
     * makes arraycopy fail, and a negative length fails the allocation. A 3-byte handshake becomes
     * a 7-byte command.
     */
    public int sendData(byte[] data, int length) {
        if (mTransport == null || mGalReceiver == null) {
            return -1;
        } else {
            try {
                // 4-byte length prefix followed by the payload
                byte[] sendData = ByteConvert.intToBytes(length);
                byte[] command = new byte[length + 4];
                System.arraycopy(sendData, 0, command, 0, 4);
                System.arraycopy(data, 0, command, 4, length);
                mGalReceiver.addPackage(command);
                return length;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Marlo", "write fail: " + e.getMessage());
            }
            return -1;
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void setConnected(boolean connected) {
        if (this.mConnected != connected) {
            this.mConnected = connected;
        }
    }

    /**
     * Returns the live list, not a copy, so adding through it skips the null and duplicate checks
     * of setShadowTool.
     */
    public CopyOnWriteArrayList<IShadowTool> getShadowToolList() {
        return mShadowToolList;
    }

    /**
     * Rejects null and any tool already present by equals; returns true only when the tool was
     * actually added.
     */
    public boolean setShadowTool(IShadowTool shadowTool) {
        if (shadowTool != null && !mShadowToolList.contains(shadowTool)) {
            mShadowToolList.add(shadowTool);
            Log.d("Marlo", "setShadowTool: "+mShadowToolList.size());
            return true;
        }
        return false;
    }

    /**
     * Returns true only if the tool was present and has been removed.
     */
    public boolean removeShadowTool(IShadowTool shadowTool) {
        if (shadowTool != null && mShadowToolList.contains(shadowTool)) {
            mShadowToolList.remove(shadowTool);
            Log.d("Marlo", "removeShadowTool: "+mShadowToolList.size());
            return true;
        }
        return false;
    }

    public ShadowInitParams getShadowInitParams() {
        return mShadowInitParams;
    }

    /**
     * Called on the watcher's thread while mLock is held.
     */
    public interface RotationListener {
        void onRotationChanged(int rotation);
    }
}
