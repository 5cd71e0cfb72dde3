/*
 * Runs an RFCOMM server that accepts one phone at a time on a fixed service UUID and gives each
 * accepted socket its own reader and writer thread pair. Every lifecycle step is a message to a
 * main-looper handler, so the steps run one at a time. The open message creates the listening
 * socket on a background thread. Its success message starts the accept loop. The close message
 * tears the server down and schedules a reopen. The new-client message swaps in the new session.
 * Failures from socket creation, accept, reading and writing all end in the close message, so the
 * server keeps restarting itself. sendData queues outgoing bytes on the current writer.
 */
package com.android.bluetooth.adapter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

import org.cyveria.adapter.sdk.bt.AdapterBluetoothManager;
import org.cyveria.mirror.util.ByteTool;

public class AABluetoothServer {
    private BluetoothAdapter mBluetoothAdapter;

    private static final String TAG = "AABluetoothServer";

    /**
     * Service record UUID the listening socket is registered under; a phone has to connect to this
     * same UUID to be accepted.
     */
    public static final String AUTO_UUID = "4de17a00-52cb-11e6-bdf4-0800200c9a66";
    private static final String NAME = "AABluetoothServer";

    /**
     * Handler message codes, all handled on the main looper, so they are processed in the order
     * they are posted.
     */
    private static final int MSG_NEW_PHONE_CLIENT_CONNECT = 1000;
    private static final int MSG_OPEN_SERVER_SOCKET = 1001;
    private static final int MSG_CLOSE_SERVER_SOCKET = 1002;
    private static final int MSG_LISTENER_SERVER_SUCCESS = 1003;
    private Thread mAcceptThread;
    private AcceptRunnable mAcceptRunnable;
    private BluetoothServerSocket mServerSocket;

    /**
     * Latest accepted socket. The accept thread sets it before the new-client message is handled,
     * so it can be ahead of mSessionSocket.
     */
    private BluetoothSocket bluetoothSocket;
    /**
     * Socket the current reader and writer use; changed only on the main thread in the new-client
     * case.
     */
    private BluetoothSocket mSessionSocket;
    private volatile AARfcommWriter aaRfcommWriter;
    private volatile AARfcommReader aaRfcommReader;

    /**
     * Static, so every instance shares it. It guards the handoff of the reader and writer fields.
     */
    private static final Object mLock = new Object();

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LISTENER_SERVER_SUCCESS:
                    startAccept();
                    break;

                case MSG_OPEN_SERVER_SOCKET:
                    startServer();
                    break;
                case MSG_CLOSE_SERVER_SOCKET:
                    stopServer();
                    mHandler.removeMessages(MSG_OPEN_SERVER_SOCKET);
                    // Removing first leaves a single pending reopen even when several close
                    // messages arrive together.
                    mHandler.sendEmptyMessageDelayed(MSG_OPEN_SERVER_SOCKET, 2000);

                    break;
                case MSG_NEW_PHONE_CLIENT_CONNECT:
                    // The old pair is stopped before the new one starts, so two readers never
                    // forward data at once.
                    stopReaderAndWriter();
                    // A repeated message for the same socket must not close the socket that is
                    // about to be used.
                    if (mSessionSocket != null && mSessionSocket != msg.obj) {
                        try {
                            mSessionSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    bluetoothSocket = (BluetoothSocket) msg.obj;
                    mSessionSocket = bluetoothSocket;
                    // A null socket clears the session and starts no threads.
                    if (bluetoothSocket != null) {
                        aaRfcommWriter = new AARfcommWriter();
                        aaRfcommWriter.startLive(AABluetoothServer.this, bluetoothSocket);
                        aaRfcommReader = new AARfcommReader();
                        aaRfcommReader.startLive(AABluetoothServer.this, bluetoothSocket);
                    }
                    break;
            }
        }
    };

    public AABluetoothServer() {
        mAcceptRunnable = new AcceptRunnable();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }


    public void startServer() {
        // With Bluetooth off, this path repeats: 50 ms later the close message arrives, then
        // startServer runs again after 2000 ms. That gives a retry about every 2.05 s until the
        // adapter is enabled.
        if (!mBluetoothAdapter.isEnabled()) {
            Log.d(TAG, "AABluetoothServer startServer bluetooth enabled=false");
            mHandler.removeMessages(MSG_CLOSE_SERVER_SOCKET);
            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_SERVER_SOCKET, 50);
            return;
        }

        synchronized (mLock) {
            Log.d(TAG, "AABluetoothServer startServer isEnabled=" + mBluetoothAdapter.isEnabled());
            // Creating the listening socket runs on its own thread, off the main looper. The lock
            // covers only starting that thread, not the socket creation.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UUID uuid = UUID.fromString(AUTO_UUID);
                    // If a listening socket already exists, the thread does nothing and posts no
                    // success message.
                    if (mServerSocket == null) {
                        try {
                            Log.d(TAG, "server uuid: " + uuid.toString());
                            mServerSocket = mBluetoothAdapter.listenUsingRfcommWithServiceRecord(NAME, uuid);

                            if (mServerSocket != null) {
                                Log.d(TAG, "createRfcomm server success");
                                mHandler.removeMessages(MSG_LISTENER_SERVER_SUCCESS);
                                // Accepting is started back on the main thread, after the socket
                                // exists.
                                mHandler.sendEmptyMessage(MSG_LISTENER_SERVER_SUCCESS);
                            } else {
                                Log.e(TAG, "createRfcomm server failed mServerSocket=null");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e(TAG, "createRfcomm server failed: " + e.getMessage());
                            // A creation failure goes through close, which schedules the next
                            // attempt 2 s later.
                            mHandler.removeMessages(MSG_CLOSE_SERVER_SOCKET);
                            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_SERVER_SOCKET, 50);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Returns true only when an open socket was closed. It returns false when there was none, or
     * when close threw, in which case the field stays set. The accept flag is cleared before the
     * socket is closed.
     */
    public boolean stopServer() {
        Log.d(TAG, "stopServer");
        stopAccept();
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
                mServerSocket = null;
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Called from the reader or writer thread when I/O fails. It drops both, then the close message
     * leads to a reopen after 2 s.
     */
    public void onBluetoothSocketDisconnected() {
        Log.d(TAG, "onBluetoothSocketDisconnected");
        // 推出蓝牙rfcomm连接状态 已断开
        AdapterBluetoothManager.getInstance().reportAndroidAutoRfcommConnectState(0);
        // The 2 s delay before reopening comes from the close handler, not from here.
        stopReaderAndWriter();
        mHandler.removeMessages(MSG_CLOSE_SERVER_SOCKET);
        mHandler.sendEmptyMessage(MSG_CLOSE_SERVER_SOCKET);
    }

    /**
     * Takes both threads under the lock, so the reader and the writer failing together stop each
     * one once.
     */
    private void stopReaderAndWriter() {
        AARfcommReader reader;
        AARfcommWriter writer;
        synchronized (mLock) {
            reader = aaRfcommReader;
            aaRfcommReader = null;
            writer = aaRfcommWriter;
            aaRfcommWriter = null;
        }
        if (reader != null) {
            reader.stopLive();
        }

        if (writer != null) {
            writer.stopLive();
        }
    }

    /**
     * Called by the reader once it has the input stream.
     */
    public void onBluetoothSocketConnected() {
        Log.d(TAG, "onBluetoothSocketConnected");
        // 推出蓝牙rfcomm连接状态 已连接
        AdapterBluetoothManager.getInstance().reportAndroidAutoRfcommConnectState(1);
    }

    private void startAccept() {
        Log.d(TAG, "startAccept");
        // The flag is set before the null check, so a thread that is still running keeps looping.
        mAcceptRunnable.setKeepRun(true);
        // Only stopAccept clears the reference, so each close-and-reopen cycle starts a fresh
        // thread.
        if (mAcceptThread == null) {
            mAcceptThread = new Thread(mAcceptRunnable);
            mAcceptThread.start();
        }
    }

    private void stopAccept() {
        mAcceptRunnable.setKeepRun(false);
        if (mAcceptThread != null) {
            // Interrupting does not end a blocked accept(); closing the server socket does, and
            // stopServer does that next.
            mAcceptThread.interrupt();
            mAcceptThread = null;
        }
    }

    private class AcceptRunnable implements Runnable {
        private volatile boolean keepRun;

        @Override
        public void run() {
            while (isKeepRun()) {
                try {
                    // The 20 ms pause also applies while no server socket exists, so the loop
                    // keeps polling.
                    Thread.sleep(20);
                } catch (Exception e) {
                }
                if (mServerSocket != null) {
                    try {
                        Log.d("DesonWait", "waiting client phone connect...");
                        BluetoothSocket socket = mServerSocket.accept();
                        Log.d("DesonWait", "client phone connect..." + socket);
                        if (socket != null)
                            Log.d("DesonWait", "client phone connect..." + socket.isConnected());
                        // Sockets that are null or not connected are not handed on.
                        if (socket != null && socket.isConnected()) {
                            BluetoothSocket pending = bluetoothSocket;
                            // If the previous socket's message is still queued, that socket never
                            // got a reader or writer. It is closed and dropped, so the newest
                            // phone wins.
                            if (pending != null
                                    && mHandler.hasMessages(MSG_NEW_PHONE_CLIENT_CONNECT, pending)) {
                                mHandler.removeMessages(MSG_NEW_PHONE_CLIENT_CONNECT);
                                try {
                                    pending.close();
                                } catch (IOException closeError) {
                                    closeError.printStackTrace();
                                }
                            }
                            bluetoothSocket = socket;
                            // Any earlier new-client message is removed, so only the latest socket
                            // reaches the handler.
                            mHandler.removeMessages(MSG_NEW_PHONE_CLIENT_CONNECT);
                            Message message = mHandler.obtainMessage(MSG_NEW_PHONE_CLIENT_CONNECT);
                            message.obj = socket;
                            message.sendToTarget();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d("DesonWait", "client phone connect exception: " + e.getMessage());
                        // After an accept failure, the loop ends and the close message rebuilds
                        // the server.
                        mHandler.removeMessages(MSG_CLOSE_SERVER_SOCKET);
                        mHandler.sendEmptyMessage(MSG_CLOSE_SERVER_SOCKET);
                        setKeepRun(false);
                        break;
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
     * 发送数据
     */
    public int sendData(byte[] bytes, int len) {
        Log.d("rfauto","sendData,bluetoothSocket "+bluetoothSocket);
        Log.d("rfauto", "sendData,aaRfcommWriter " + aaRfcommWriter);
        // Returns -1 when there is no socket or writer. Otherwise it returns len as given, not a
        // written count, because writing happens later on the writer thread. For example,
        // sendData(buf, 10) returns 10 as soon as buf is queued.
        if (bluetoothSocket != null && aaRfcommWriter != null) {
            Log.d("rfauto","addPackage： "+ ByteTool.ByteToString(bytes));
            aaRfcommWriter.addPackage(bytes);
        } else {
            return -1;
        }
        return len;
    }
}
