/*
 * Builds parameter maps for device activation, activation checks, QR codes, product lists and
 * undo-activation, then hands each request to HttpClient on one background thread. Each public
 * request method gathers its parameters on the caller's thread, many of them device build
 * properties read through MirrorSystemProperties and PlatformName. It then posts a Runnable to the
 * shared worker Handler, which calls postCyveria, getCyveria or postCarbit with a path, the result
 * class and the listener. Because every method posts to the same HandlerThread, the dispatch calls
 * run one at a time in the order they were posted.
 */
package org.cyveria.mirror.network;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.cyveria.mirror.fennora.CarbitSignature;

import java.util.HashMap;

import org.cyveria.mirror.activation.SpeedPlayActiveManager;
import org.cyveria.mirror.core.GlobalTool;
import org.cyveria.mirror.headunit.PlatformName;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.util.NetworkUtils;

public class NetworkCoreManager {

    /**
     * Lazily created single instance; volatile so the double-checked locking in getInstance
     * publishes a fully constructed object to other threads.
     */
    private static volatile NetworkCoreManager instance = null;
    private final static Object mLock = new Object();

    private Context mContext;

    /**
     * Started once in the constructor and stopped by no method here; its Looper runs every posted
     * request in turn.
     */
    private HandlerThread mWorkThread = new HandlerThread("NetworkThread");
    private Handler mWorkHandler;


    /**
     * Starts the thread before asking for its Looper, since getLooper waits until a started thread
     * has prepared one, so the Handler is bound to the worker thread.
     */
    private NetworkCoreManager() {
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
    }

    /**
     * The first null check skips locking once the instance exists; the second, under mLock, stops
     * two threads that both saw null from each building a manager and its worker thread.
     */
    public static NetworkCoreManager getInstance() {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null)
                    instance = new NetworkCoreManager();
            }
        }
        return instance;
    }

    /**
     * Stores the Context and forwards the same one to the NetworkUtils and VolleyRequestQueue
     * helpers.
     */
    public void initialize(Context context) {
        this.mContext = context;
        NetworkUtils.setContext(context);
        VolleyRequestQueue.setContext(context);
    }

    /**
     * Activation by code or certificate: both are optional, while the uuid, channel id and device
     * identity fields are always sent.
     */
    public <T extends BaseJsonResult> void requestActiveDevice(final String uuid,
                                                               final String activateCode,
                                                               final String certificate,
                                                               final Class<T> tClass,
                                                               final HttpJsonListener<T> httpListener) {

        // Built on the caller's thread, so system properties and the vendor channel id are read at
        // call time, not when the worker runs; the Runnable only reads this map.
        final HashMap<String, Object> params = new HashMap<>();
        // TextUtils.isEmpty is true for null and for a zero-length string, so a missing value
        // leaves the key out entirely; for example, activateCode null and certificate "abc" puts
        // only certificate.
        if (!TextUtils.isEmpty(activateCode)) {
            params.put("activateCode", activateCode);
        }
        if (!TextUtils.isEmpty(certificate)) {
            params.put("certificate", certificate);
        }
        // Put unconditionally; HashMap accepts null values, so a null uuid is stored as null
        // rather than skipped.
        params.put("uuid", uuid);
        params.put("channelId", SpeedPlayActiveManager.getInstance().getVendorChannelId());
        // Each property read passes an empty string as the default for a property that is not set.
        params.put("cpuAbi", MirrorSystemProperties.getSystemProperty("ro.product.cpu.abi", ""));
        params.put("manufacturer", MirrorSystemProperties.getSystemProperty("ro.product.manufacturer", ""));
        params.put("productModel", PlatformName.getModelName());
        params.put("buildDescription", MirrorSystemProperties.getSystemProperty("ro.build.description", ""));
        params.put("buildDisplayId", MirrorSystemProperties.getSystemProperty("ro.build.display.id", ""));
        params.put("buildFingerprint", MirrorSystemProperties.getSystemProperty("ro.build.fingerprint", ""));
        params.put("productBoard", MirrorSystemProperties.getSystemProperty("ro.product.board", ""));
        params.put("androidSdkVersion", MirrorSystemProperties.getSystemProperty("ro.build.version.sdk", ""));
        // A fixed string value sent by this request only.
        params.put("productType", "3");

        // Posting keeps the network call off the caller's thread; the method returns before the
        // request is made, and the outcome reaches the caller through httpListener.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().postCyveria(HttpClient.getInstance().getCYVERIA_DEVICE_ACTIVE(),
                        tClass, params, httpListener);
            }
        });
    }

    /**
     * Provider variant: accessKey, uuid and productCode are put even when null or empty, unlike
     * the optional fields of requestActiveDevice, and no channelId or productType is sent.
     */
    public <T extends BaseJsonResult> void requestActiveDeviceByProvider(final String uuid,
                                                               final String accessKey,
                                                               final String productCode,
                                                               final Class<T> tClass,
                                                               final HttpJsonListener<T> httpListener) {

        final HashMap<String, Object> params = new HashMap<>();

        params.put("accessKey", accessKey);
        params.put("uuid", uuid);
        params.put("productCode", productCode);
        params.put("cpuAbi", MirrorSystemProperties.getSystemProperty("ro.product.cpu.abi", ""));
        params.put("manufacturer", MirrorSystemProperties.getSystemProperty("ro.product.manufacturer", ""));
        params.put("productModel", PlatformName.getModelName());
        params.put("buildDescription", MirrorSystemProperties.getSystemProperty("ro.build.description", ""));
        params.put("buildDisplayId", MirrorSystemProperties.getSystemProperty("ro.build.display.id", ""));
        params.put("buildFingerprint", MirrorSystemProperties.getSystemProperty("ro.build.fingerprint", ""));
        params.put("productBoard", MirrorSystemProperties.getSystemProperty("ro.product.board", ""));
        params.put("androidSdkVersion", MirrorSystemProperties.getSystemProperty("ro.build.version.sdk", ""));

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                // The path is a literal here, while others take theirs from HttpClient getters.
                HttpClient.getInstance().postCyveria("/provider/submit",
                        tClass, params, httpListener);
            }
        });
    }

    /**
     * Sends the same device identity fields as requestActiveDevice, without activation code,
     * certificate or productType, plus the requested productCode.
     */
    public <T extends BaseJsonResult> void requestDeviceQRCode(final String uuid,
                                                               final String productCode,
                                                               final Class<T> tClass,
                                                               final HttpJsonListener<T> httpListener) {

        final HashMap<String, Object> params = new HashMap<>();

        params.put("uuid", uuid);
        params.put("channelId", SpeedPlayActiveManager.getInstance().getVendorChannelId());
        params.put("cpuAbi", MirrorSystemProperties.getSystemProperty("ro.product.cpu.abi", ""));
        params.put("manufacturer", MirrorSystemProperties.getSystemProperty("ro.product.manufacturer", ""));
        params.put("productModel", PlatformName.getModelName());
        params.put("buildDescription", MirrorSystemProperties.getSystemProperty("ro.build.description", ""));
        params.put("buildDisplayId", MirrorSystemProperties.getSystemProperty("ro.build.display.id", ""));
        params.put("buildFingerprint", MirrorSystemProperties.getSystemProperty("ro.build.fingerprint", ""));
        params.put("productBoard", MirrorSystemProperties.getSystemProperty("ro.product.board", ""));
        params.put("androidSdkVersion", MirrorSystemProperties.getSystemProperty("ro.build.version.sdk", ""));
        params.put("productCode", productCode);

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().postCyveria(HttpClient.getInstance().getCYVERIA_DEVICE_QRCODE(),
                        tClass, params, httpListener);
            }
        });
    }

    /**
     * Sends an empty parameter map through getCyveria, the only request in this class that uses
     * it.
     */
    public <T extends BaseJsonResult> void requestProductList(final Class<T> tClass,
                                                              final HttpJsonListener<T> httpListener) {

        final HashMap<String, Object> params = new HashMap<>();

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().getCyveria(HttpClient.getInstance().getCYVERIA_PRODUCT_LISTS(),
                        tClass, params, httpListener);
            }
        });
    }

    /**
     * The uuid comes from SpeedPlayManager.getMfiUuid at call time instead of a parameter; only
     * the password is supplied by the caller.
     */
    public <T extends BaseJsonResult> void requestUndoActivation(final String password,
                                                               final Class<T> tClass,
                                                               final HttpJsonListener<T> httpListener) {

        final HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", SpeedPlayManager.getInstance().getMfiUuid());
        params.put("password", password);

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().postCyveria(HttpClient.getInstance().getCYVERIA_UNDO_ACTIVATION(),
                        tClass, params, httpListener);
            }
        });
    }

    /**
     * Same as requestUndoActivation, but sends accessKey in place of password and posts to a
     * provider path.
     */
    public <T extends BaseJsonResult> void requestUndoActivationByProvider(final String accessKey,
                                                                 final Class<T> tClass,
                                                                 final HttpJsonListener<T> httpListener) {

        final HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", SpeedPlayManager.getInstance().getMfiUuid());
        params.put("accessKey", accessKey);

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().postCyveria("/provider/undoActivate",
                        tClass, params, httpListener);
            }
        });
    }

    /**
     * Sends the uuid alone, passed through even if null.
     */
    public <T extends BaseJsonResult> void requestCheckDeviceActivatedState(final String uuid,
                                                                            final Class<T> tClass,
                                                                            final HttpJsonListener<T> httpListener) {

        final HashMap<String, Object> params = new HashMap<>();

        params.put("uuid", uuid);

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().postCyveria(HttpClient.getInstance().getCYVERIA_DEVICE_CHECK(),
                        tClass, params, httpListener);
            }
        });
    }


    /**
     * All three credentials are optional and added only when non-empty; packages carries the
     * package name from GlobalTool's Context, not the Context given to initialize, and no
     * channelId is sent.
     */
    public <T extends BaseJsonResult> void requestActiveDeviceByAccessKey(final String uuid,
                                                               final String accessKey,
                                                               final String activateCode,
                                                               final String certificate,
                                                               final Class<T> tClass,
                                                               final HttpJsonListener<T> httpListener) {

        final HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(activateCode)) {
            params.put("activateCode", activateCode);
        }
        if (!TextUtils.isEmpty(certificate)) {
            params.put("certificate", certificate);
        }

        if (!TextUtils.isEmpty(accessKey)) {
            params.put("accessKey", accessKey);
        }

        params.put("uuid", uuid);
        params.put("packages", GlobalTool.getInstance().getContext().getPackageName());
        params.put("cpuAbi", MirrorSystemProperties.getSystemProperty("ro.product.cpu.abi", ""));
        params.put("manufacturer", MirrorSystemProperties.getSystemProperty("ro.product.manufacturer", ""));
        params.put("productModel", PlatformName.getModelName());
        params.put("buildDescription", MirrorSystemProperties.getSystemProperty("ro.build.description", ""));
        params.put("buildDisplayId", MirrorSystemProperties.getSystemProperty("ro.build.display.id", ""));
        params.put("buildFingerprint", MirrorSystemProperties.getSystemProperty("ro.build.fingerprint", ""));
        params.put("productBoard", MirrorSystemProperties.getSystemProperty("ro.product.board", ""));
        params.put("androidSdkVersion", MirrorSystemProperties.getSystemProperty("ro.build.version.sdk", ""));

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().postCyveria("/provider/activate",
                        tClass, params, httpListener);
            }
        });
    }


    /**
     * Parameters come wholly from CarbitSignature.getRequestParams, computed on the caller's
     * thread, and go through postCarbit, the only call to it in this class.
     */
    public <T extends BaseJsonResult> void requestCheckDeviceActivatedStateForCarbitServer(final Class<T> tClass,
                                                                                            final HttpJsonListener<T> httpListener) {

        final HashMap<String, Object> params = CarbitSignature.getRequestParams();

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().postCarbit("",
                        tClass, params, httpListener);
            }
        });
    }

}
