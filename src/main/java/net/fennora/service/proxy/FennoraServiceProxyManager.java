/*
 * Keeps one process-wide client that binds to a service in package net.fennora and exchanges
 * Messenger messages with it. init binds to the service (and starts it as a foreground service on
 * Android O and later); once onServiceConnected fires, the client registers itself with a reply
 * Messenger. Each query method stores a callback and sends a request, and IncomingHandler routes
 * each reply code to the matching stored callback. unInit unregisters, unbinds and drops
 * callbacks. Queries return false until connected, so callers should wait for
 * onProxyConnectionStateChange(true) from the init callback.
 */
package net.fennora.service.proxy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.lang.ref.WeakReference;

/**
 * Client side of a Messenger link to a service in package net.fennora; replies arrive through
 * mMessenger.
 */
public class FennoraServiceProxyManager {
    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static FennoraServiceProxyManager instance;
    /**
     * Set when the connection is made and cleared on disconnect; while it is null, every query
     * method returns false without sending.
     */
    private Messenger mService = null;
    private boolean mIsBound;
    private Context mContext;

    /**
     * Each slot holds only the latest callback, so a second query of the same kind before the
     * reply arrives replaces the first, and the reply goes to the newer callback.
     */
    private IEasyProxyCallback.IQrRegisterInfoCallback qrRegisterInfoCallback = null;
    private IEasyProxyCallback.ISpeedPlayAuthCallback speedPlayAuthCallback = null;
    private IEasyProxyCallback.IEasyProxyInitCallback initCallback = null;
    private IEasyProxyCallback.IQueryUuidCallback queryUuidCallback = null;

    /**
     * Because this is initialised during construction, replies are handled on the looper of the
     * thread that first calls getInstance.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler(Looper.myLooper(), this));

    /**
     * Codes read from the speed_play_auth_code key of an auth reply; FAIL_NOT_FOUND is also the
     * default when the reply has no bundle or no such key.
     */
    static final int SPEED_PLAY_AUTH_CODE_SUCCESS = 1;
    static final int SPEED_PLAY_AUTH_CODE_FAIL_NOT_VALID = 0;
    static final int SPEED_PLAY_AUTH_CODE_FAIL_NOT_FOUND = -2;
    static final int SPEED_PLAY_AUTH_CODE_FAIL_NO_NETWORK = -100;
    static final int SPEED_PLAY_AUTH_CODE_FAIL_SAVE_FILE_FAILED = -103;

    /**
     * Each request code pairs with a reply code one higher (3 and 4, 5 and 6, 7 and 8), and
     * IncomingHandler switches only on the reply codes.
     */
    static final int MSG_QUERY_QR_REGISTER_INFO = 3;
    static final int MSG_QUERY_QR_REGISTER_INFO_RLY = 4;
    static final int MSG_QUERY_SPEED_PLAY_REG_INFO = 5;
    static final int MSG_QUERY_SPEED_PLAY_REG_INFO_RLY = 6;
    static final int MSG_QUERY_UUID = 7;
    static final int MSG_QUERY_UUID_RLY = 8;
    private static final int MSG_REGISTER_CLIENT = 1;
    private static final int MSG_UNREGISTER_CLIENT = 2;

    private ServiceConnection mConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.d("FennoraServiceProxyManager onServiceConnected");
            // Wraps the binder so requests can be sent with Messenger.send.
            mService = new Messenger(service);
            mIsBound = true;

            try {
                // Only register and unregister messages set replyTo to mMessenger; query messages
                // carry just the package bundle.
                Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                msg.setData(createMsgBundle());
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                Logger.e("FennoraServiceProxyManager onServiceConnected RemoteException e = " + e.toString());
            }

            // The callback is told the link is up even if the register send threw, because the
            // binding itself succeeded.
            if (initCallback != null) {
                initCallback.onProxyConnectionStateChange(true);
            }
        }

        // Called when the connection with the service disconnects unexpectedly
        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger.d("FennoraServiceProxyManager onServiceDisconnected");
            mContext.unbindService(mConnection);
            // With mService cleared, later queries return false until init binds again.
            mService = null;
            mIsBound = false;
            if (initCallback != null) {
                initCallback.onProxyConnectionStateChange(false);
            }
        }
    };

    /**
     * Static nested class that reaches the manager only through a WeakReference, so the handler
     * itself holds no strong reference to it.
     */
    private static class IncomingHandler extends Handler {
        private WeakReference<FennoraServiceProxyManager> proxyManager;

        public IncomingHandler(@NonNull Looper looper, FennoraServiceProxyManager fennoraServiceProxyManager) {
            super(looper);
            proxyManager = new WeakReference<>(fennoraServiceProxyManager);

        }

        @Override
        public void handleMessage(Message msg) {
            Bundle b;
            Logger.d("FennoraServiceProxyManager handleMessage msg.what = " + msg.what);

            // Each reply reads its bundle with empty-string or FAIL_NOT_FOUND defaults, so a
            // missing bundle or key still reaches the callback as a value rather than null.
            switch (msg.what) {
                case MSG_QUERY_QR_REGISTER_INFO_RLY:
                    b = msg.getData();
                    String qrString = "";
                    if (b != null) {
                        qrString = b.getString("qr_register_info","");
                    }
                    Logger.d("FennoraServiceProxyManager MSG_QUERY_QR_REGISTER_INFO_RLY qrString = " + qrString);
                    if (proxyManager.get().qrRegisterInfoCallback != null) {
                        proxyManager.get().qrRegisterInfoCallback.onQrRegisterInfoReply(qrString);
                    }
                    break;

                case MSG_QUERY_SPEED_PLAY_REG_INFO_RLY:
                    b = msg.getData();
                    int replyCode = SPEED_PLAY_AUTH_CODE_FAIL_NOT_FOUND;
                    String replyMsg = "";
                    if (b != null) {
                        replyCode = b.getInt("speed_play_auth_code", SPEED_PLAY_AUTH_CODE_FAIL_NOT_FOUND);
                        replyMsg = b.getString("speed_play_auth_msg","");
                    }
                    Logger.d("FennoraServiceProxyManager MSG_QUERY_SPEED_PLAY_REG_INFO_RLY replyCode = " + replyCode
                        + ", replyMsg = " + replyMsg);
                    if (proxyManager.get().speedPlayAuthCallback != null) {
                        proxyManager.get().speedPlayAuthCallback.onSpeedPlayAuthResult(replyCode, replyMsg);
                    }
                    break;

                case MSG_QUERY_UUID_RLY:
                    b = msg.getData();
                    String uuid = "";
                    if (b != null) {
                        uuid = b.getString("uuid","");
                    }
                    Logger.d("FennoraServiceProxyManager MSG_QUERY_UUID_RLY uuid = " + uuid);
                    if (proxyManager.get().queryUuidCallback != null) {
                        proxyManager.get().queryUuidCallback.onQueryUuidResult(uuid);
                    }
                    break;

                // Unknown codes go to Handler's default handleMessage, which does nothing.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    public static FennoraServiceProxyManager getInstance(Context context) {
        if (instance == null) {
            instance = new FennoraServiceProxyManager(context);
        }

        return instance;
    }

    /**
     * Adds the EasyProxy-tagged log adapter only when the singleton is created. Keeping the
     * application context means the long-lived instance does not hold on to the caller's Activity
     * or Service.
     */
    private FennoraServiceProxyManager(Context context) {

        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .tag("EasyProxy")
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
        mContext = context.getApplicationContext();
    }

    /**
     * Every outgoing message carries the calling app's package name under client_package.
     */
    private Bundle createMsgBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("client_package", mContext.getPackageName());

        return bundle;
    }

    /**
     * The callback is stored only after bindService returns without throwing. If an exception is
     * caught, nothing is stored and the caller is not notified, so onProxyConnectionStateChange
     * never fires.
     */
    public void init(@NonNull IEasyProxyCallback.IEasyProxyInitCallback callback) {
        Logger.d("FennoraServiceProxyManager init");
        // Attempts to establish a connection with the proxy service.
        try {
            Intent intent = new Intent();
            intent.setAction("net.fennora.proxy.service");
            intent.setPackage("net.fennora");

            // From API 26 the intent is pinned to an explicit component and the service is started
            // with startForegroundService before binding; below that, the action and package alone
            // locate it and BIND_AUTO_CREATE creates it.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Logger.d("FennoraServiceProxyManager init sdk26+, startForegroundService");
                ComponentName serviceName = new ComponentName("net.fennora", "net.fennora.framework.sdkservice.EasyConnectProxyService");
                intent.setComponent(serviceName);
                mContext.startForegroundService(intent);
            }

            mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

            initCallback = callback;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("FennoraServiceProxyManager init, bindService fail, e = " + e.toString());
        }
    }

    /**
     * When not bound, this only clears callbacks. When bound, it sends the unregister message, if
     * a connection exists, before unbinding, since the Messenger is unusable after unbinding.
     */
    public void unInit() {
        Logger.d("FennoraServiceProxyManager unInit");
        if (mIsBound) {
            // If we have received the service, and hence registered with it, then now is the time to unregister.
            if (mService != null) {
                try {
                    Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    msg.setData(createMsgBundle());
                    mService.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Logger.e("FennoraServiceProxyManager unInit RemoteException e = " + e.toString());
                }
            }
            // Detach our existing connection.
            mContext.unbindService(mConnection);
            mIsBound = false;
        }

        qrRegisterInfoCallback = null;
        speedPlayAuthCallback = null;
        initCallback = null;
    }

    /**
     * Returns false without storing the callback when there is no connection. Returns true once
     * the request is sent; the answer arrives later through the callback on the handler's thread.
     * A send failure returns false but leaves the callback stored.
     */
    public boolean queryQrRegisterInfo(@NonNull IEasyProxyCallback.IQrRegisterInfoCallback callback) {
        Logger.d("queryQrRegisterInfo");
        if (mService == null) {
            Logger.d("queryQrRegisterInfo mService is null");
            return false;
        }
        qrRegisterInfoCallback = callback;

        Message msg = Message.obtain(null, MSG_QUERY_QR_REGISTER_INFO);
        msg.setData(createMsgBundle());
        try {
            mService.send(msg);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e("queryQrRegisterInfo RemoteException e = " + e.toString());
            return false;
        }
    }

    /**
     * Works like queryQrRegisterInfo; the reply delivers a SPEED_PLAY_AUTH_CODE value and a
     * message string.
     */
    public boolean querySpeedPlayAuthInfo(@NonNull IEasyProxyCallback.ISpeedPlayAuthCallback callback) {
        Logger.d("querySpeedPlayAuthInfo");
        if (mService == null) {
            Logger.d("querySpeedPlayAuthInfo mService is null");
            return false;
        }
        speedPlayAuthCallback = callback;

        Message msg = Message.obtain(null, MSG_QUERY_SPEED_PLAY_REG_INFO);
        msg.setData(createMsgBundle());
        try {
            mService.send(msg);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e("querySpeedPlayAuthInfo RemoteException e = " + e.toString());
            return false;
        }
    }

    /**
     * Works like queryQrRegisterInfo; the reply delivers the uuid string, empty if absent.
     */
    public boolean queryUuid(@NonNull IEasyProxyCallback.IQueryUuidCallback callback) {
        Logger.d("queryUuid");
        if (mService == null) {
            Logger.d("queryUuid mService is null");
            return false;
        }
        queryUuidCallback = callback;

        Message msg = Message.obtain(null, MSG_QUERY_UUID);
        msg.setData(createMsgBundle());
        try {
            mService.send(msg);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e("queryUuid RemoteException e = " + e.toString());
            return false;
        }
    }
}
