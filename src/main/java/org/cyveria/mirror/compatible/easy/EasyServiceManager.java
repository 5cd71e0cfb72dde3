/*
 * Tracks the companion service's licence answer and its purchase QR content, both filled in by the
 * proxy's callbacks. initialize must run first, because it stores the proxy. On each connect it
 * asks for the QR content and re-checks the licence with no listener, which only refreshes
 * mAuthorized. Both fields are volatile, so a value written in a callback is seen by callers on
 * other threads.
 */
package org.cyveria.mirror.compatible.easy;

import android.content.Context;
import android.util.Log;

import net.fennora.service.proxy.FennoraServiceProxyManager;
import net.fennora.service.proxy.IEasyProxyCallback;

import org.cyveria.mirror.sdk.ActivateResultListener;

/**
 * The companion's service (another app) as the licence source, when the easy-service property is
 * on: it answers whether this app is licensed and gives the purchase QR content. Until it has
 * answered "licensed", the app counts as unlicensed.
 */
public class EasyServiceManager {

    private static final String TAG = "EasyServiceManager";
    /**
     * Only reply code 1 counts as licensed. Any other code leaves mAuthorized false.
     */
    private static final int AUTH_SUCCESS = 1;
    private static EasyServiceManager sInstance;
    private FennoraServiceProxyManager mProxy;
    /**
     * Starts false, so isEasyServiceUnauth is true until a reply carries AUTH_SUCCESS. A later
     * reply with any other code sets it back to false.
     */
    private volatile boolean mAuthorized;
    private volatile String mQrCodeContent;

    public static synchronized EasyServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new EasyServiceManager();
        }
        return sInstance;
    }

    public void initialize(Context context) {
        mProxy = FennoraServiceProxyManager.getInstance(context);
        mProxy.init(new IEasyProxyCallback.IEasyProxyInitCallback() {
            @Override
            public void onProxyConnectionStateChange(boolean connected) {
                Log.d(TAG, "companion service connected: " + connected);
                // A disconnect resets nothing, so mAuthorized and mQrCodeContent keep their last
                // values.
                if (connected) {
                    mProxy.queryQrRegisterInfo(new IEasyProxyCallback.IQrRegisterInfoCallback() {
                        @Override
                        public void onQrRegisterInfoReply(String qrString) {
                            mQrCodeContent = qrString;
                        }
                    });
                    requestCheckDeviceActivatedState(null);
                }
            }
        });
    }

    public boolean isEasyServiceUnauth() {
        return !mAuthorized;
    }

    public String getQrCodeContent() {
        return mQrCodeContent;
    }

    /** Asks the companion; with no companion the listener hears the failure. */
    public void requestCheckDeviceActivatedState(final ActivateResultListener listener) {
        // Short-circuits when initialize has not run: mProxy is null, no query goes out and sent
        // is false. The same holds when the proxy reports that it did not send the query.
        boolean sent = mProxy != null && mProxy.querySpeedPlayAuthInfo(new IEasyProxyCallback.ISpeedPlayAuthCallback() {
            @Override
            public void onSpeedPlayAuthResult(int replyCode, String replyMsg) {
                mAuthorized = replyCode == AUTH_SUCCESS;
                if (listener == null) {
                    return;
                }
                if (mAuthorized) {
                    listener.onReallySuccess(replyCode);
                } else {
                    listener.onCodeError(replyCode, replyMsg);
                }
            }
        });
        // An unsent query is reported to the listener at once, on the caller's thread. A sent one
        // reaches the listener only through the reply callback.
        if (!sent && listener != null) {
            listener.onFailure("companion service not connected");
        }
    }
}
