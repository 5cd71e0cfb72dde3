/*
 * Mobile-side half of discovery: accepts TCP connections on port 7200 and repeatedly advertises
 * that port over UDP broadcast. Each accepted socket is passed to CarShadowLauncher's server mode.
 * Every 500 ms, a JSON UdpMessage from MD to HU is sent to BROADCAST_IP on port 2417. The message
 * carries this device's IPv4 address and port 7200. initialize starts both parts, while
 * stopBroadcastServerSideInfo stops only the broadcast and closes the UDP socket, leaving the
 * server socket open.
 */
package com.cyveria.android.projection.udp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.cyveria.android.projection.sdk.CarShadowLauncher;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;

import org.cyveria.mirror.support.tool.MirrorSystemProperties;

public class UdpMobiceDeviceManager {
    private static final String TAG = "UdpMobiceDeviceManager";
    private static final Object mLock = new Object();
    private static volatile UdpMobiceDeviceManager mInstance = null;
    /**
     * Broadcasts are sent to this port, and the local UDP socket also binds it.
     */
    public static final int CLIENT_PORT = 2417;
    /** The hotspot's broadcast address; the setting persist.speedplay.udp.broadcast points it elsewhere. */
    private static final String BROADCAST_IP =
            MirrorSystemProperties.getSystemProperty("persist.speedplay.udp.broadcast", "192.168.43.255");

    /**
     * Volatile because the broadcast thread and the caller of stop both read and null this field.
     */
    private volatile DatagramSocket mSocket;
    private volatile ServerSocket mServerSocket;
    private Gson mGson = new Gson();
    private Thread mThread;
    private BroadcastRunnabe mRunnable = new BroadcastRunnabe();
    /**
     * Cached JSON payload, together with the IP it was built for.
     */
    private String mContent = null;
    private String mContentIp = null;

    private HandlerThread mInstallThread = new HandlerThread("UdpMobiceDeviceManagerThread");
    private Handler mInstallHandler;

    private UdpMobiceDeviceManager() {
        mInstallThread.start();
        mInstallHandler = new Handler(mInstallThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    public static UdpMobiceDeviceManager getInstance() {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new UdpMobiceDeviceManager();
                }
            }
        }
        return mInstance;
    }

    public void initialize() {
        createServerSocket();
        startBroadcastServerSideInfo();
    }

    /**
     * Each call starts a thread, but only one accept loop ever runs, because the thread exits at
     * once if mServerSocket is already set. If binding port 7200 fails, mServerSocket stays null,
     * so a later call retries. The method returns true whatever the outcome.
     */
    private boolean createServerSocket() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mServerSocket == null) {
                        mServerSocket = new ServerSocket(UdpConstants.VIEWER_PORT);
                        while (!Thread.currentThread().isInterrupted() && !mServerSocket.isClosed()) {
                            Log.d(TAG, "Waitting for client connect...");
                            Socket client = mServerSocket.accept();
                            // Runs on the accept thread, so the next accept waits until this call
                            // returns.
                            CarShadowLauncher.getInstance().startWifiServerMode(client);
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Failed to create server socket or server socket error");
                    e.printStackTrace();
                }
            }
        }).start();
        return true;
    }

    public void startBroadcastServerSideInfo() {
        // Only one broadcast thread runs at a time; a repeat call while one is running does
        // nothing.
        if (mThread == null) {
            mRunnable.setKeepRun(true);
            mThread = new Thread(mRunnable);
            mThread.start();
        }
    }

    public void stopBroadcastServerSideInfo() {
        // The flag is cleared before interrupting so the loop exits even if the interrupt arrives
        // outside the sleep. Nulling mThread lets a later start create a new thread.
        mRunnable.setKeepRun(false);
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
        stopUdp();
    }

    private String getIpAddressString() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress())
                        return inetAddress.getHostAddress();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }

    private String getBroadcastContent() {
        String ip = getIpAddressString();
        if (!TextUtils.isEmpty(mContent) && ip.equals(mContentIp)) {
            return mContent;
        }

        UdpMessage msg = new UdpMessage();
        msg.setCode(1);
        msg.setFromRole(UdpConstants.UDP_ROLE_MD);
        msg.setToRole(UdpConstants.UDP_ROLE_HU);
        final UdpMessage.DataBean data = new UdpMessage.DataBean();
        data.setIp(ip);
        data.setPort(UdpConstants.VIEWER_PORT);
        // Every message carries the same fixed uuid and name.
        data.setUuid("1234567890");
        data.setName("SpeedPlayConnect");
        msg.setData(data);
        String content = mGson.toJson(msg);
        mContent = content;
        mContentIp = ip;
        return content;
    }

    private void startUdp() {
        try {
            Log.d(TAG, "server side ip address: " + getIpAddressString());
            // Bound lazily, so the socket is recreated on the next tick after a send error closes
            // it.
            if (mSocket == null) {
                mSocket = new DatagramSocket(CLIENT_PORT);
            }
            //数据内容
            String info = getBroadcastContent();
            // Encoded with the platform default charset; the head unit decodes the same way.
            byte[] data = info.getBytes();
            InetAddress broadAddress = InetAddress.getByName(BROADCAST_IP);
            DatagramPacket packet = new DatagramPacket(data, data.length, broadAddress, CLIENT_PORT);
            mSocket.send(packet);
            Log.d(TAG, "send success: " + info);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "send error: " + e.getMessage());
            // Closing on failure makes the next tick bind a fresh socket.
            stopUdp();
        }
    }

    private void stopUdp() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }

    /**
     * Each cycle sleeps 500 ms, then checks the flag again, so a stop during the sleep sends
     * nothing more. When the loop ends, the UDP socket is closed.
     */
    private class BroadcastRunnabe implements Runnable {
        /**
         * Volatile so a setKeepRun call from another thread is seen by the loop.
         */
        private volatile boolean keepRun;

        @Override
        public void run() {
            while (isKeepRun()) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                if (isKeepRun()) {
                    startUdp();
                }
            }
            stopUdp();
        }

        public boolean isKeepRun() {
            return keepRun;
        }

        public void setKeepRun(boolean keepRun) {
            this.keepRun = keepRun;
        }
    }
}
