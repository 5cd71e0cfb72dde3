/*
 * Runs a bound service that watches client processes and tries to bring the app back when one
 * dies. Clients register an IDaemonClientInterface; unless compatibility mode is on, each is also
 * linked to a MonitorDeath recipient stored in mClientsMap. When a linked client dies, the
 * recipient broadcasts to a receiver in this package, then starts and rebinds MirrorService, but
 * at most once per ten minutes after the first death. A handshake call echoes its sequence to
 * every live client. A restart broadcast reopens the main activity after a one-second delay on API
 * levels up to Q.
 */
package org.cyveria.mirror.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.cyveria.mirror.fennora.EasyConnectManager;

import java.util.concurrent.ConcurrentHashMap;

import org.cyveria.mirror.aidl.IDaemonClientInterface;
import org.cyveria.mirror.aidl.IDaemonServerInterface;
import org.cyveria.mirror.util.LogUtils;

public class DaemonService extends Service {
    private static final String TAG = "DaemonService";
    private static final String DAEMON_ACTION_RESTART_APP = "daemon_action_restart_app";

    private DaemonReceiver mReceiver;
    /**
     * Keyed by the identity hash of each client's binder, so every linked recipient is tracked
     * for its own client.
     */
    private ConcurrentHashMap<Integer, IBinder.DeathRecipient> mClientsMap = new ConcurrentHashMap<Integer, IBinder.DeathRecipient>();
    /**
     * Created with the Looper of the thread that constructs the service, so the delayed restart
     * runnable runs on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds every registered client for the handshake broadcast. It is separate from mClientsMap,
     * which only tracks death links.
     */
    private RemoteCallbackList<IDaemonClientInterface> remoteCallbackList = new RemoteCallbackList<IDaemonClientInterface>();
    private IDaemonServerInterface.Stub mBinder = new IDaemonServerInterface.Stub() {
        @Override
        public void registerCallBack(IDaemonClientInterface idci) throws RemoteException {
            if (idci != null) {
                remoteCallbackList.register(idci);

                // In compatibility mode the client is registered but never death-linked, so its
                // death does not trigger a restart.
                if (EasyConnectManager.getInstance().isUseCarbitCompatible()) return;

                try {
                    IBinder.DeathRecipient iBinder = new MonitorDeath();
                    // A RemoteException here means the client's process is already gone, and then
                    // no map entry is added.
                    idci.asBinder().linkToDeath(iBinder, 0);
                    mClientsMap.put(System.identityHashCode(idci.asBinder()), iBinder);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void unregisterCallBack(IDaemonClientInterface idci) throws RemoteException {
            if (idci != null) {
                remoteCallbackList.unregister(idci);
                if (mClientsMap != null && mClientsMap.size() > 0) {
                    // Only the unregistering client's own entry is removed.
                    IBinder.DeathRecipient iBinder = mClientsMap.remove(System.identityHashCode(idci.asBinder()));
                    // Unlinking stops binderDied from firing for a client that left normally.
                    if (iBinder != null) idci.asBinder().unlinkToDeath(iBinder, 0);
                }
            }
        }

        @Override
        public void requestHandShake(final int sequence) throws RemoteException {
            try {
                // The one-second sleep blocks the calling binder thread before any reply is sent.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Every client receives the sequence, not only the caller; clients whose binder is no
            // longer alive are skipped. Example: requestHandShake(7) with two live clients
            // delivers onHandShake(7) to both.
            prepareCallBack(new DoCallBack() {
                @Override
                public void executeCallback(IDaemonClientInterface clientCallback) {
                    if (clientCallback != null && clientCallback.asBinder().isBinderAlive()) {
                        try {
                            clientCallback.onHandShake(sequence);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    };

    private volatile int clientsNum = 0;

    /**
     * Synchronized so that only one broadcast over remoteCallbackList is open at a time.
     * Per-client exceptions are caught inside the loop, and finishBroadcast runs in finally.
     */
    public synchronized void prepareCallBack(DoCallBack doCallBack) {
        try {
            clientsNum = remoteCallbackList.beginBroadcast();
            for (int i = 0; i < clientsNum; ++i) {
                IDaemonClientInterface remoteCallback = remoteCallbackList.getBroadcastItem(i);
                try {
                    doCallBack.executeCallback(remoteCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {

        } finally {
            try {
                remoteCallbackList.finishBroadcast();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 0 means no death has been seen yet. The field is shared by every MonitorDeath instance.
     */
    private long lastDeathTime = 0L;

    private class MonitorDeath implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            // The dead client's recipient no longer matters, so its tracked entry is dropped.
            mClientsMap.values().remove(this);
            // The first death only records its time and falls through to the restart. Example: a
            // later death 5 minutes on gives a deltaTime of 300000, which is at most 600000, so it
            // only updates the time and returns. A death 15 minutes on restarts again.
            if (lastDeathTime == 0) lastDeathTime = System.currentTimeMillis();
            else {
                long deltaTime = System.currentTimeMillis() - lastDeathTime;
                // Updated before the check, so each death, whether restarted or not, starts a new
                // ten-minute window.
                lastDeathTime = System.currentTimeMillis();
                if (deltaTime <= 10 * 60 * 1000) {
                    Log.d(TAG,"SpeedPlay died,won't startup again because less then 10 minutes");
                    return;
                }
            }
            Log.d(TAG,"SpeedPlay died,will startup again soon");
            Intent bdIntent = new Intent("com.quatetec.speedplay.daemon");
            String packageName = getPackageName();
            Log.d(TAG,"SpeedPlay died,will startup again soon: " + packageName);
            bdIntent.setPackage(DaemonService.this.getPackageName());
            // Uses an explicit component in this package, so only that receiver gets the
            // broadcast.
            bdIntent.setComponent(new ComponentName(packageName, "com.cyveria.speedplay.broadcast.VendorBroadcastReceiver"));
            sendBroadcast(bdIntent);
            Intent serviceIntent = new Intent("com.quatetec.speedplay.MirrorService");
            serviceIntent.setPackage(DaemonService.this.getPackageName());
            serviceIntent.setComponent(new ComponentName(DaemonService.this.getPackageName(), "org.cyveria.mirror.core.MirrorService"));
            try {
                try {
                    DaemonService.this.startService(serviceIntent);
                } catch (Exception e) {
                    Log.d(TAG,"启动服务失败");
                } finally {
                    try {
                        // Any previous binding of mServiceConnection is dropped first; the
                        // exception raised when none exists is ignored.
                        unbindService(mServiceConnection);
                    } catch (Exception e) {
                    }
                    // Runs whether or not startService threw, since it sits in finally;
                    // BIND_AUTO_CREATE creates MirrorService if it is not running.
                    DaemonService.this.bindService(serviceIntent, mServiceConnection, BIND_AUTO_CREATE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Used only as the handle for binding and unbinding MirrorService; both callbacks are empty.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName compentName, IBinder iBinder) {

        }

        @Override
        public void onServiceDisconnected(ComponentName compentName) {

        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.tagLog(TAG,"DaemonService onCreate()->begin");

        IntentFilter intentFilter = new IntentFilter(DAEMON_ACTION_RESTART_APP);
        mReceiver = new DaemonReceiver();
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // service.
        registerReceiver(mReceiver, intentFilter);
        LogUtils.tagLog(TAG,"DaemonService onCreate()->end");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.tagLog(TAG,"DaemonService onStartCommand()->begin");
        LogUtils.tagLog(TAG,"DaemonService onStartCommand()->end");
        // Returns the base Service default, START_STICKY on current platforms.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.tagLog(TAG,"DaemonService onDestroy()->begin");
        if (mReceiver != null) unregisterReceiver(mReceiver);
        try {
            // Releases any MirrorService binding made by a death restart; the exception raised
            // when none was made is ignored.
            unbindService(mServiceConnection);
        } catch (Exception e) {
        }
        LogUtils.tagLog(TAG,"DaemonService onDestroy()->end");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same stub.
        return mBinder;
    }

    private final class DaemonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG,"receive action: " + action);
            if (DAEMON_ACTION_RESTART_APP.equals(action)) {
                // 延时一段时间启动app
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // On API levels above Q the delayed runnable does nothing.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                            try {
                                Log.d(TAG,"open MainActivity,launchMode: ");
                                Intent i = new Intent();
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                i.setPackage(getPackageName());
                                i.setClassName(getPackageName(),"com.quatetec.speedplay.ui.MainActivity");
                                startActivity(i);
                                Log.d(TAG,"open MainActivity,launchMode:  success");
                            } catch (Exception ex) {
                                Log.d(TAG,"open MainActivity,launchMode:  failed: " + ex.getMessage());
                            }
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * Same callback-bracketing pattern as BluetoothResponse, typed for daemon clients.
     */
    public interface DoCallBack {
        public void executeCallback(IDaemonClientInterface clientCallback);
    }
}
