/*
 * setContext registers a default-network callback. The callback reads mMirrorNetworkTool at event
 * time, so the tool may be set before or after; events that arrive while no tool is set are
 * dropped. getLocalInetAddress is separate and scans the interfaces on every call.
 */
package org.cyveria.mirror.support.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Watches the default network and tells its tool when it comes and goes; gives the head unit's
 * own IPv4 address.
 */
public class MirrorNetworkManager {

    private static final String TAG = "MirrorNetworkManager";
    private static MirrorNetworkManager sInstance;
    private MirrorNetworkTool mMirrorNetworkTool;

    public static synchronized MirrorNetworkManager getInstance() {
        if (sInstance == null) {
            sInstance = new MirrorNetworkManager();
        }
        return sInstance;
    }

    public void setMirrorNetworkTool(MirrorNetworkTool tool) {
        mMirrorNetworkTool = tool;
    }

    public void setContext(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity manager, no callback is registered and the tool never hears any
        // event.
        if (cm == null) {
            return;
        }
        try {
            // Follows only the default network, not every network the device has.
            cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    if (mMirrorNetworkTool != null) {
                        mMirrorNetworkTool.onNetworkAvailable();
                    }
                }

                @Override
                public void onLost(Network network) {
                    if (mMirrorNetworkTool != null) {
                        mMirrorNetworkTool.onNetworkUnavailable();
                    }
                }
            });
        } catch (Exception e) {
            // Registration can throw, for example a SecurityException without network-state
            // permission. The error is logged and no callback runs.
            Log.e(TAG, "setContext: " + e);
        }
    }

    /** The first non-loopback IPv4 address of this machine, or null. */
    public String getLocalInetAddress() {
        try {
            // Takes the first match in interface enumeration order, which is not ranked. With two
            // interfaces up, either address may come back. IPv6 and loopback addresses are
            // skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // A SocketException, or the NullPointerException from listing a null interface
            // enumeration, ends up here, and null is returned.
            Log.e(TAG, "getLocalInetAddress: " + e);
        }
        return null;
    }
}
