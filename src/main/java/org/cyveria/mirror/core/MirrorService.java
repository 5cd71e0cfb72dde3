/*
 * Runs the app's main background service. On creation it starts and binds a daemon service, hands
 * that daemon a callback once the connection arrives, subscribes to a shared observable, and, for
 * one customer id, sets up external Bluetooth support. Clients that bind get a binder whose
 * getBinder looks up other binders by name. Messages from the observable can trigger the same
 * Bluetooth setup later, and onDestroy undoes the subscription, the USB receiver and the Bluetooth
 * setup.
 */
package org.cyveria.mirror.core;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.Observable;
import java.util.Observer;

import org.cyveria.mirror.aidl.IDaemonClientInterface;
import org.cyveria.mirror.aidl.IDaemonServerInterface;
import org.cyveria.mirror.aidl.IMirrorMainAidlInterface;
import org.cyveria.mirror.ext.bt.ExtBluetoothHengChangTong;
import org.cyveria.mirror.ext.bt.ExtBluetoothManager;
import org.cyveria.mirror.headunit.MirrorCoreMessage;
import com.cyveria.speedplay.util.ObserverManager;
import org.cyveria.mirror.headunit.SolutionManager;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.util.LogUtils;

public class MirrorService extends Service implements Observer {
    private static final String TAG = "MirrorService";

    /**
     * Set only by the daemon connection's onServiceConnected, so it stays null until the daemon
     * connects.
     */
    private IDaemonServerInterface mDaemonServer;

    /**
     * Both callbacks are empty; this connection only serves the auto-create bind in onCreate.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection(){
        public void onServiceConnected(ComponentName cmp, IBinder binder) {
        }

        public void onServiceDisconnected(ComponentName cmp) {

        }
    };

    /**
     * Captures the daemon's binder on connect and registers mClientCallback with it.
     */
    private ServiceConnection mDaemonServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected:DaemonService Disconnected");
            // Any exception is ignored, since the daemon's process may no longer be reachable when
            // this runs.
            try {
                if (getDaemonServer() != null) {
                    getDaemonServer().unregisterCallBack(
                            mClientCallback);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected:DaemonService Connected");
            // asInterface turns the raw binder into a typed interface and returns null for a null
            // binder, which the check below guards.
            IDaemonServerInterface daemonServer = IDaemonServerInterface.Stub
                    .asInterface(service);
            if (daemonServer != null) {
                setDaemonServer(daemonServer);
                try {
                    // Registering lets the daemon call back into this service through onHandShake.
                    daemonServer.registerCallBack(mClientCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Callback object the daemon calls; it only logs the pid it receives.
     */
    private IDaemonClientInterface.Stub mClientCallback = new IDaemonClientInterface.Stub() {
        @Override
        public void onHandShake(int pid) throws RemoteException {
            Log.d(TAG, "onHandShake: " + pid);
        }

    };

    /**
     * Returned from onBind, so one bind gives clients access to several named binders through
     * MainBinderManager.
     */
    private IMirrorMainAidlInterface.Stub mBinder = new org.cyveria.mirror.aidl.IMirrorMainAidlInterface.Stub() {

        @Override
        public IBinder getBinder(String binderName) throws android.os.RemoteException {
            return MainBinderManager.getInstance().getBinderByName(binderName);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.tagLog(TAG, "MirrorService onCreate()->begin");
        // The same intent is used for the start and for both binds.
        Intent bindIntent = new Intent(MirrorService.this, DaemonService.class);
        try {
            // Starting the daemon keeps it running apart from any binding; a failure is only
            // logged, and the finally block still attempts the bind.
            startService(bindIntent);
        } catch (Exception ex) {
            LogUtils.tagLog(TAG, "start DaemonService ex: " + ex.getMessage());
        } finally {
            try {
                bindService(bindIntent, mServiceConnection,
                        Context.BIND_AUTO_CREATE);
            } catch (Exception ex) {
            }
        }
        // This bind lacks BIND_AUTO_CREATE, so it does not create the daemon itself and relies on
        // the start or the first bind above.
        bindService(bindIntent, mDaemonServiceConnection,
                Context.BIND_IMPORTANT);

        // Must be balanced by deleteObserver in onDestroy, or the observable keeps calling a
        // destroyed service.
        ObserverManager.getObserver().addObserver(this);
        // External Bluetooth is created only when the customer id matches and the manager allows
        // the link; update repeats the same checks.
        if ("hengchangtong".equals(SolutionManager.getInstance().getCustomerId())) {
            if (ExtBluetoothManager.getInstance().isCanLinkExtBluetooth()) {
                ExtBluetoothHengChangTong.getInstance().create();
            }
        }
        LogUtils.tagLog(TAG, "MirrorService onCreate()->end");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.tagLog(TAG, "MirrorService onStartCommand()->begin");
        // Returns the default start mode from Service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.tagLog(TAG, "MirrorService onDestroy()->begin");
        // Stops update calls before the other resources are released.
        ObserverManager.getObserver().deleteObserver(this);
        SpeedPlayManager.getInstance().unregisterUsbEventReceiver();
        if ("hengchangtong".equals(SolutionManager.getInstance().getCustomerId())) {
            if (ExtBluetoothManager.getInstance().isCanLinkExtBluetooth()) {
                // Same checks as in onCreate, so destroy runs under the conditions that allowed
                // create.
                ExtBluetoothHengChangTong.getInstance().destroy();
            }
        }
        LogUtils.tagLog(TAG, "MirrorService onDestroy()->end");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Arguments that are not MirrorCoreMessage are ignored.
        if (arg instanceof MirrorCoreMessage) {
            MirrorCoreMessage message = (MirrorCoreMessage) arg;
            switch (message.getType()) {
                // Type 1 creates external Bluetooth only if the message flag, the customer id and
                // the manager check all pass; other types do nothing.
                case 1:
                    if (message.isCanLinkExtBluetooth()) {
                        if ("hengchangtong".equals(SolutionManager.getInstance().getCustomerId())) {
                            if (ExtBluetoothManager.getInstance().isCanLinkExtBluetooth()) {
                                ExtBluetoothHengChangTong.getInstance().create();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @return DaemonService Binder接口
     */
    private IDaemonServerInterface getDaemonServer() {
        // Null until the daemon has connected.
        return mDaemonServer;
    }

    /**
     * 保存DaemonService Binder接口
     *
     * @param daemonServer DaemonService Binder对象
     */
    private void setDaemonServer(IDaemonServerInterface daemonServer) {
        this.mDaemonServer = daemonServer;
    }
}
