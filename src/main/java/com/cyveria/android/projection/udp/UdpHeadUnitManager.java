/*
 * Listens for UDP discovery datagrams on port 2417 and turns a valid one into a TCP connection to
 * the device that sent it. A background loop receives each datagram and parses it as a JSON
 * UdpMessage. A message is accepted only when it goes from role MD to role HU and the IP it
 * carries matches the sender's address. The connected socket is handed to CarShadowLauncher's
 * client mode. mTcpSocket and mSocketOpened together allow one connection at a time, until
 * setSocketOpened(false) clears them.
 */
package com.cyveria.android.projection.udp;

import android.util.Log;

import com.google.gson.Gson;
import com.cyveria.android.projection.sdk.CarShadowLauncher;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

public class UdpHeadUnitManager {
    private static final String TAG = "UdpHeadUnitManager";
    private static final Object mLock = new Object();
    private static volatile UdpHeadUnitManager mInstance = null;
    private static final int BUFFER_LENGTH = 1024;
    public static final int CLIENT_PORT = 2417;

    private DatagramSocket mSocket;
    private DatagramPacket mPacket;
    private byte[] mReceiveByte = new byte[BUFFER_LENGTH];
    private Gson mGson = new Gson();
    private Socket mTcpSocket;
    private Observer mObserver;
    private boolean mSocketOpened;

    private UdpHeadUnitManager() {}

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that skip the lock.
     */
    public static UdpHeadUnitManager getInstance() {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new UdpHeadUnitManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * The socket and packet are created only on the first call and reused afterwards. If binding
     * port 2417 fails, the exception is logged and no receive thread is started.
     */
    public void startReceivePacket() {
        try {
            if (mSocket == null) {
                mSocket = new DatagramSocket(CLIENT_PORT);
            }
            if (mPacket == null) {
                mPacket = new DatagramPacket(mReceiveByte, BUFFER_LENGTH);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // Pauses 20 ms between receives; receive itself blocks until a
                            // datagram arrives.
                            Thread.sleep(20);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (mSocket != null) {
                            try {
                                // receive overwrites the packet's length and sender address on
                                // each call. Datagrams longer than the 1024-byte buffer are
                                // truncated.
                                mSocket.receive(mPacket);
                                if (mPacket != null && mPacket.getLength() > 0) {
                                    handleReceivedPacket(mPacket);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            Log.e(TAG, "start receive packet failed", e);
        }
    }

    /**
     * Reads from the shared mPacket, which is the same object the loop passes in. A malformed JSON
     * payload or a message without data throws here, and the receive loop catches and prints the
     * exception.
     */
    private void handleReceivedPacket(DatagramPacket packet) {
        String receivedInfo = new String(mPacket.getData(), 0, mPacket.getLength());
        String receivedIp = mPacket.getAddress().getHostAddress();
        Log.d(TAG, receivedInfo + " from " + mPacket.getAddress().getHostAddress() + ":" + mPacket.getPort());
        UdpMessage msg = mGson.fromJson(receivedInfo, UdpMessage.class);
        if (msg != null && UdpConstants.UDP_ROLE_MD.equals(msg.getFromRole()) && UdpConstants.UDP_ROLE_HU.equals(msg.getToRole()) && receivedIp.equals(msg.getData().getIp()) && !isSocketOpened() && mTcpSocket == null) {
            try {
                InetAddress serverAddr = InetAddress.getByName(receivedIp);
                mTcpSocket = new Socket(serverAddr, msg.getData().getPort());
                if (mTcpSocket != null) {
                    CarShadowLauncher.getInstance().startWifiClientMode(mTcpSocket);
                    Log.d("gggg", "link to server succeed");
                    // Marking the socket opened makes later broadcasts fail the gate above, so no
                    // second connection is made.
                    setSocketOpened(true);
                } else {
                    Log.d("gggg", "link to server failed");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("gggg", "link to server e: " + e.getMessage());
                // If the launcher call throws after the socket exists, that socket is closed and
                // cleared so the next broadcast can try again.
                if (mTcpSocket != null) {
                    try {
                        mTcpSocket.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    mTcpSocket = null;
                }
            }
        }
    }

    public Observer getObserver() {
        return mObserver;
    }

    public void setObserver(Observer observer) {
        mObserver = observer;
    }

    public interface Observer {
        public void onMobileDeviceFound(String ip, int port);
    }

    public boolean isSocketOpened() {
        return mSocketOpened;
    }

    /**
     * Passing false drops the reference to the TCP socket without closing it, which re-enables
     * connection attempts.
     */
    public void setSocketOpened(boolean socketOpened) {
        mSocketOpened = socketOpened;
        if (!socketOpened) {
            mTcpSocket = null;
        }
    }
}
