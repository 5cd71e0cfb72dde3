/*
 * Runs startup for each process of the app. For one customer id it reads the accStatus global
 * setting and ends the process when that setting is 0. In the process named after the package it
 * sets up the broadcast sender, the mirror SDK with an InitListener observer, the vendor
 * controller and a binding to SpeedPlayService, may then report a connection status, and hooks in
 * the SDK's activity lifecycle monitor. Any other process only queries a uuid and hands its
 * context to GlobalTool. The static instance set in onCreate backs getApplication and the two
 * version helpers, which read this package's PackageInfo.
 */
package com.cyveria.speedplay.ui;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.cyveria.speedplay.broadcast.BroadcastSenderManager;
import com.cyveria.speedplay.broadcast.VendorControlManager;
import com.cyveria.speedplay.util.AssetUtil;

import net.fennora.service.proxy.FennoraServiceProxyManager;

import org.cyveria.mirror.core.GlobalTool;
import org.cyveria.mirror.sdk.MirrorInitParams;
import org.cyveria.mirror.sdk.MirrorObserver;
import org.cyveria.mirror.sdk.MirrorSDKInitializer;
import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.util.MemoryUtil;

/**
 * desc   : application
 */
public class BaseApplication extends Application {
    /**
     * Both callbacks are empty; the object exists so bindService can be called, and with
     * BIND_AUTO_CREATE the service is created and kept running while this binding lasts.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    @RequiresApi(api = 26)
    public void onCreate() {
        super.onCreate();
        Log.d("speedplay", "application onCreate...start");

        //check acc state for this customer
        if ("jinganchi".equals(MirrorSDKManager.getInstance().getCustomerId())) {
            // The setting defaults to 1 when absent, so only an explicit 0 ends the process, and
            // then it ends before instance is set or anything below runs.
            int accState = Settings.Global.getInt(getContentResolver(), "accStatus", 1);
            Log.d("speedplay", "application onCreate...CUSTOMER_A accState=" + accState);
            if (accState == 0) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        // Set before the process branch, so getApplication returns this object in every process
        // that gets past the check above.
        instance = this;
        // The main process carries the package name; a process declared with another name fails
        // this test, and so does the empty name returned when no running entry matches the pid.
        if (getApplicationContext().getPackageName().equals(getCurrentProcessName())) {
            Log.d("speedplay", "application is main process");
            // Initialized before any of the status broadcasts sent below and from InitListener.
            BroadcastSenderManager.getInstance().init(getApplicationContext());
            MirrorSDKInitializer.getInstance().setDebug(true);
            // The observer is set before initMirrorSDK, so InitListener is in place before
            // initialization starts.
            MirrorSDKManager.getInstance().setMirrorTool(new InitListener());
            MirrorInitParams initParams = new MirrorInitParams();
            MirrorSDKInitializer.getInstance().initMirrorSDK(getApplicationContext(), initParams);
            BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(5);
            VendorControlManager.getInstance().initVendorController();
            //bind speedplay service
            Intent service = new Intent(this, SpeedPlayService.class);
            // Restricts the intent to this package; together with the class, this names the
            // service explicitly.
            service.setPackage(getPackageName());
            try {
                Log.d("MainService", "start speedsplay service");
                // BIND_AUTO_CREATE creates the service if it is not running; a failure is only
                // logged and startup continues.
                getApplicationContext().bindService(service, mServiceConnection, BIND_AUTO_CREATE);
            } catch (Exception e) {
                Log.d("MainService", "start service error: " + e.getMessage());
            }
            int state = MirrorSDKManager.getInstance().getConnectState();
            String connectionProperty = MirrorSystemProperties.getSystemProperty("sys.speedplay.connection.state", "0");
            // Reports status 2 only when the SDK state is 1000 and the property reads "1"; an
            // unset property defaults to "0", so state 1000 with no property sends nothing.
            if (1002 != state && 1000 == state && "1".equals(connectionProperty)) {
                BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(2);
            }
            AssetUtil.getInstance().setContext(getApplicationContext());
            Log.d("speedplay", "maxMemory: " + MemoryUtil.getLargeMaxMemory());
            MemoryUtil.getCurrentFreeMemory();
            // From here on, callbacks arrive from every activity of this process.
            registerActivityLifecycleCallbacks(MirrorSDKManager.getInstance().buildActivityLifeCycleMonitor());
        } else {
            // queryUuid reports through the callback, which only logs the value.
            FennoraServiceProxyManager.getInstance(this).queryUuid(uuid ->  Log.d("uuid", "easy uuid: " + uuid));
            GlobalTool.getInstance().setContext(getApplicationContext());
            Log.d("speedplay", "application is daemon process");
        }

        Log.d("speedplay", "application onCreate...end");
    }

    /**
     * Null until onCreate runs in this process.
     */
    public static BaseApplication instance;

    /**
     * get application
     *
     * @return application
     */
    public static BaseApplication getApplication() {
        return instance;
    }

    /**
     * Each time the SDK core connects, status 23 goes to the vehicle through the same broadcast
     * sender; a disconnect is only logged.
     */
    private static class InitListener extends MirrorObserver {
        @Override
        public void onAudioFocusChange(int focusChange) {
            super.onAudioFocusChange(focusChange);
        }

        @Override
        public void onMirrorSDKCoreConnected() {
            Log.d("appui", "onMirrorSDKCoreConnected");
            BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(23);
        }

        @Override
        public void onMirrorSDKCoreDisconnected() {
            Log.d("appui", "onMirrorSDKCoreDisconnected");
        }
    }

    /**
     * get app version name
     *
     * @return version name
     */
    public static String getAppVersionName() {
        // A null or empty versionName gives "", and so does any exception in the lookup, since
        // versionName is still "" then; for example, a null getApplication before onCreate makes
        // getPackageManager throw, and the method returns "".
        Context context = getApplication();
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            int versionCode = pi.versionCode;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        Log.d("version", "speedplay version is: " + versionName);
        return versionName;
    }

    /**
     * get app version code
     *
     * @return version code
     */
    public static int getAppVersionCode() {
        Context context = getApplication();
        String versionName = "";
        // 1 is the result only when the PackageInfo lookup throws; otherwise the package's own
        // versionCode is returned from inside the try.
        int versionCode = 1;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
            Log.d("version", "versioncode is: " + versionCode);
            return versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionCode;
    }

    private String getCurrentProcessName() {
        String currentProcessName = "";
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Scans every running process of the app for this pid; the last match wins, and "" remains
        // when none matches.
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                currentProcessName = processInfo.processName;
            }
        }
        return currentProcessName;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.d("speedplay", "onTrimMemory: " + level);
        Log.d("speedplay", "maxMemory: " + MemoryUtil.getLargeMaxMemory());
        MemoryUtil.getCurrentFreeMemory();
        // 5, 10 and 15 are the TRIM_MEMORY_RUNNING_MODERATE, RUNNING_LOW and RUNNING_CRITICAL
        // levels, sent while the app is still running; only these request a garbage collection,
        // and every other level is just logged with the memory figures.
        if ((15 == level) || (10 == level) || (5 == level)) {
            System.gc();
        }
    }
}
