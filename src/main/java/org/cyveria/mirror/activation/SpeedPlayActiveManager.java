/*
 * Activates, checks and revokes this device's product license against a network service, and reads
 * the app's manifest meta-data and signing certificate for that service. Each request method hands
 * NetworkCoreManager an HttpJsonListener; on success the listener RSA-decrypts the returned
 * payload, splits it on colons, rebuilds the signed text from the leading fields and verifies the
 * last field against it. When verification passes, the license is persisted through
 * SpeedPlayManager (or SdkProviderAuthManager) and a success message is dispatched through
 * MsgHandlerCenter; decoding, verification and transport problems dispatch a failure message
 * instead. The static lookup maps are filled once at class load and shared by every caller of the
 * singleton. The undo paths clear the stored license, and some of them restart the process.
 */
package org.cyveria.mirror.activation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.cyveria.mirror.fennora.FennoRaConfigManager;
import com.cyveria.mirror.fennora.EasyConnectManager;
import com.cyveria.mirror.fennora.SdkProviderAuthManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cyveria.mirror.compatible.easy.EasyServiceManager;
import org.cyveria.mirror.core.GlobalTool;
import org.cyveria.mirror.headunit.ProductManager;
import org.cyveria.mirror.headunit.SoftProduct;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.headunit.SpeedPlayProductList;
import org.cyveria.mirror.headunit.TerminalProductList;
import org.cyveria.mirror.message.MsgHandlerCenter;
import org.cyveria.mirror.network.ActiveCodeResult;
import org.cyveria.mirror.network.FennoraActivatedResult;
import org.cyveria.mirror.network.GetQRCodeResult;
import org.cyveria.mirror.network.HttpJsonListener;
import org.cyveria.mirror.network.NetworkCoreManager;
import org.cyveria.mirror.network.ProductListResult;
import org.cyveria.mirror.network.UndoActivationResult;
import org.cyveria.mirror.sdk.ActivateResultListener;
import org.cyveria.mirror.sdk.ProductListResultListener;
import org.cyveria.mirror.sdk.QRCodeResultListener;
import org.cyveria.mirror.sdk.UndoActivationResultListener;
import org.cyveria.mirror.util.RsaUtils;

/**
 * Process-wide singleton reached only through getInstance, because the constructor is private. The
 * lookup maps are static, so every caller reads and mutates the same tables. The request methods
 * return at once, and their outcome arrives later through the listener callbacks and
 * MsgHandlerCenter messages.
 */
public class SpeedPlayActiveManager {
    /**
     * Sent as the first argument of failure message 4522 when the server answered, but the license
     * was empty, could not be decoded, failed its signature check or named a different device.
     */
    public static final int PRODUCT_ACTIVATE_FAIL_ERROR_CODE_AUTH = 1;
    /**
     * Sent as the first argument of 4522 when the request could not complete or the server replied
     * with an error code.
     */
    public static final int PRODUCT_ACTIVATE_FAIL_ERROR_CODE_NETWORK = 2;
    private static final String TAG = "SpeedPlayActiveManager";
    /**
     * Maps a numeric channel id, as returned by getVendorChannelId after its prefix is stripped,
     * to a vendor label. A lookup of an id that is not listed returns null.
     */
    private static HashMap<String, String> sVendorMaps = new HashMap<String, String>();
    /**
     * Product code to index, from 0 for the three-mode code to 6 for the last single mode. It is
     * exposed only through getProductMaps.
     */
    private static HashMap<String, Integer> sProductMaps = new HashMap<String, Integer>();
    /**
     * Every code starts unsupported. The map is only changed by callers that write through the
     * live map returned by getProductSupportMaps.
     */
    private static HashMap<String, Boolean> sProductSupportMaps = new HashMap<String, Boolean>();
    /**
     * Human-readable names keyed by the same product codes, read by getProductName. Unknown codes
     * yield null.
     */
    private static HashMap<String, String> sProductNameMaps = new HashMap<String, String>();

    static {
        // Runs once when the class loads, before any instance exists, so the tables are complete
        // before any method can read them.
        sVendorMaps.put("1187621834334914", "sample");
        sVendorMaps.put("1736477814997391", "sampleDev");
        sVendorMaps.put("1187621834334955", "vendor01");
        sVendorMaps.put("6940895897494400", "vendor02");
        sVendorMaps.put("0035118747885231", "vendor03");
        sVendorMaps.put("0615443593108305", "vendor04");
        sVendorMaps.put("4265089848839009", "vendor05");
        sVendorMaps.put("6704483650818431", "vendor06");
        sVendorMaps.put("1675783823814776", "vendor07");
        sVendorMaps.put("5800128986414829", "vendor08");
        sVendorMaps.put("0879321182672551", "vendor09");
        sVendorMaps.put("7400922570692701", "vendor10");
        sVendorMaps.put("5146308017287833", "vendor11");
        sVendorMaps.put("5562727203425677", "vendor12");
        sVendorMaps.put("8727006977941458", "vendor13");
        sVendorMaps.put("5970348767937122", "vendor14");
        sVendorMaps.put("4201873715905129", "vendor15");
        sVendorMaps.put("9672884209785655", "vendor16");
        sVendorMaps.put("2828728324616589", "vendor17");
        sVendorMaps.put("7999479251877923", "vendor18");
        sVendorMaps.put("3367355797535773", "vendor19");
        sVendorMaps.put("2356707603347392", "vendor20");
        sVendorMaps.put("1187621834334914", "vendor21");
        sVendorMaps.put("0870332819126337", "carbit");

        // Judging by the display names below, each letter of a code stands for one connection
        // mode, and a longer code combines those modes. requestProductList relies on this when it
        // expands a multi-letter mode into itself plus its single-letter parts.
        sProductMaps.put("wla", 0);
        sProductMaps.put("wl", 1);
        sProductMaps.put("wa", 2);
        sProductMaps.put("la", 3);
        sProductMaps.put("w", 4);
        sProductMaps.put("l", 5);
        sProductMaps.put("a", 6);

        sProductSupportMaps.put("wla", false);
        sProductSupportMaps.put("wl", false);
        sProductSupportMaps.put("wa", false);
        sProductSupportMaps.put("la", false);
        sProductSupportMaps.put("w", false);
        sProductSupportMaps.put("l", false);
        sProductSupportMaps.put("a", false);

        sProductNameMaps.put("wla", "无线 Carplay + 有线 CarPlay + 有线 Auto");
        sProductNameMaps.put("wl", "无线 Carplay + 有线 CarPlay");
        sProductNameMaps.put("wa", "无线 Carplay + 有线 Auto");
        sProductNameMaps.put("la", "有线 Carplay + 有线 Auto");
        sProductNameMaps.put("w", "无线 Carplay");
        sProductNameMaps.put("l", "有线 CarPlay");
        sProductNameMaps.put("a", "android-auto");
    }

    /**
     * Built in the constructor with an ActiveCallbackListener whose callbacks ignore their input.
     * ActiveNativeRequester forwards calls to this helper.
     */
    private ActiveNativeHelper mActiveNativeHelper = null;
    /**
     * Set once by the constructor through the private setter and handed out by
     * getActiveNativeRequester.
     */
    private ActiveNativeRequester mActiveNativeRequester;

    private static SpeedPlayActiveManager instance;
    /**
     * Monitor that serializes the slow path of getInstance, so only one thread constructs the
     * instance.
     */
    private static final Object mLock = new Object();

    /**
     * Creating the native helper here means it exists for the whole life of the singleton, so
     * ActiveNativeRequester normally finds it set.
     */
    private SpeedPlayActiveManager() {
        mActiveNativeHelper = new ActiveNativeHelper(new ActiveCallbackListener());
        setActiveNativeRequester(new ActiveNativeRequester());
    }

    /**
     * The outer check avoids taking the lock once the instance exists. The inner check stops a
     * second thread that waited on the lock from building another instance after the first one
     * finished.
     */
    public static SpeedPlayActiveManager getInstance() {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new SpeedPlayActiveManager();
                }
            }
        }
        return instance;
    }

    /**
     * Hashes the first signing certificate of this package with SHA-1 and renders it as uppercase
     * two-digit hex bytes joined by colons. For example, the bytes 0x0A and 0xFF become "0A:FF".
     * If the package lookup or the digest algorithm fails, the method returns the empty string it
     * started with.
     */
    public String getApkSHA1() {
        Context applicationContext = GlobalTool.getInstance().getContext();
        String PM_SHA1 = "";
        try {
            PackageInfo pi = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] sam = pi.signatures;
            // Only the first signature is hashed; any further signatures are ignored.
            byte[] sam0s = sam[0].toByteArray();
            MessageDigest localMessageDigest1 = MessageDigest.getInstance("SHA1");
            byte[] arrayOfByte = localMessageDigest1.digest(sam0s);
            StringBuffer localStringBuffer = new StringBuffer();
            int len2 = arrayOfByte.length;
            for (int i = 0; i < len2; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255. Without the mask,
                // toHexString would return the sign-extended "FFFFFFFF" instead of "FF".
                String strA = Integer.toHexString(0xFF & arrayOfByte[i]).toUpperCase(Locale.US);
                // A byte below 16 yields one hex digit, so a zero is prepended: 0x0A becomes "0A",
                // and every byte takes exactly two characters.
                if (strA.length() == 1) {
                    localStringBuffer.append("0");
                }
                localStringBuffer.append(strA).append(":");
            }
            PM_SHA1 = localStringBuffer.toString();
            // Removes the colon appended after the last byte, so 20 SHA-1 bytes give 59
            // characters. This line assumes the digest is non-empty, which SHA-1 always satisfies.
            PM_SHA1 = PM_SHA1.substring(0, PM_SHA1.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return PM_SHA1;
    }

    /**
     * Returns the static map itself, so a caller's changes are seen by every other caller.
     */
    public Map<String, Integer> getProductMaps() {
        return sProductMaps;
    }

    /**
     * Returns the live shared map; writing through it is the only way the support flags change
     * from false.
     */
    public Map<String, Boolean> getProductSupportMaps() {
        return sProductSupportMaps;
    }

    /**
     * Reads the channel string from the app's manifest meta-data and strips one leading "W", so
     * "W0870332819126337" becomes "0870332819126337", the form used as keys in sVendorMaps. A
     * missing key gives null, because Bundle.getString returns null for absent keys. A missing
     * meta-data bundle throws inside the try block, and the method then returns "".
     */
    public String getVendorChannelId() {
        Context applicationContext = GlobalTool.getInstance().getContext();
        String id = "";
        try {
            ApplicationInfo applicationInfo = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle development_settingsBundle = applicationInfo.metaData;
            id = development_settingsBundle.getString("com.cyveria.platform.channel");
            if (!TextUtils.isEmpty(id) && id.startsWith("W")) {
                id = id.substring(1);
            }
            Log.d("Net", "get ChannelId: " + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Reads the app key from manifest meta-data without any prefix stripping. It returns null when
     * the key is absent and "" when the lookup throws.
     */
    public String getPlatformAppKey() {
        Context applicationContext = GlobalTool.getInstance().getContext();
        String key = "";
        try {
            ApplicationInfo applicationInfo = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle development_settingsBundle = applicationInfo.metaData;
            key = development_settingsBundle.getString("com.cyveria.platform.appkey");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * An empty or missing channel id gives "unknown vendor". A non-empty id that sVendorMaps does
     * not list gives null, so callers must handle both.
     */
    public String getVendorName() {
        String id = getVendorChannelId();
        if (!TextUtils.isEmpty(id)) {
            return sVendorMaps.get(id);
        }
        return "unknown vendor";
    }

    /**
     * Same lookup as the overload above, but for a caller-supplied id rather than the manifest
     * value. The id must already be stripped of its prefix to match a key.
     */
    public String getVendorName(String id) {
        if (!TextUtils.isEmpty(id)) {
            return sVendorMaps.get(id);
        }
        return "unknown vendor";
    }

    /**
     * An empty or null code gives "". A non-empty code not in sProductNameMaps gives null.
     */
    public String getProductName(String productCode) {
        if (!TextUtils.isEmpty(productCode)) {
            return sProductNameMaps.get(productCode);
        }
        return "";
    }

    /**
     * Only the exact meta-data value "Wtrue" enables the raw-uuid setting. A plain "true", a
     * missing key or any exception all give false.
     */
    public boolean isUseRawUuid() {
        Context applicationContext = GlobalTool.getInstance().getContext();
        try {
            ApplicationInfo applicationInfo = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle development_settingsBundle = applicationInfo.metaData;
            String useRawUUID = development_settingsBundle.getString("com.cyveria.uuid.raw");
            Log.d("Net", "useRawUuid: " + useRawUUID);
            if ("Wtrue".equals(useRawUUID)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * An empty platform setting means every type counts as supported. Otherwise this is a plain
     * substring test: with the setting "wla", both "w" and "la" pass, while with "wl-a" the query
     * "la" fails because that text never appears. A null productType would throw here.
     */
    public boolean isProductTypeSupport(String productType) {
        String support_product = SpeedPlayManager.getInstance().getSettings().getPlatformSupportProduct();

        if (TextUtils.isEmpty(support_product)) {
            return true;
        } else {
            return support_product.contains(productType);
        }
    }

    /**
     * The mfiUuid argument is only sent to the server. The device-id check below compares the
     * license against SpeedPlayManager's own uuid instead.
     */
    @Deprecated
    public void requestActiveDevice(final String mfiUuid, String activeCode) {
        // The third argument is null here, while requestActivateProductByCertificate passes null
        // as the second, so the second slot carries the activation code and the third the
        // certificate.
        NetworkCoreManager.getInstance().requestActiveDevice(mfiUuid, activeCode, null, ActiveCodeResult.class, new HttpJsonListener<ActiveCodeResult>() {
            @Override
            public void onReallySuccess(ActiveCodeResult result) {
                Log.d("Net", "requestActiveDevice onReallySuccess  " + result.getData());
                // An empty payload returns without dispatching any message, so code waiting on
                // 4521 or 4522 hears nothing from this path.
                if (TextUtils.isEmpty(result.getData())) {
                    Log.d("Net", "无效的激活码");
                    return;
                }
                try {
                    String license_data = result.getData();
                    // A decrypted license with fewer than five colon-separated fields makes the
                    // index reads below throw. The catch block then reports that as an auth
                    // failure.
                    String activeLicense = RsaUtils.decrypt(license_data);

                    // decrypted license: code:deviceId:productType:timestamp:signature
                    String[] segs = activeLicense.split(":");
                    String activedProductCode = segs[0];
                    String activedDeviceId = segs[1];
                    String activedProductType = segs[2];
                    String activedTimeStamp = segs[3];
                    String identify = segs[4];


                    // The signed text is the first four fields rejoined with colons, and the fifth
                    // field is the signature. For example, "P1:D9:wl:123:SIG" is verified as
                    // verify("P1:D9:wl:123", "SIG"), so a field containing a colon would shift
                    // every later field.
                    String sourceIdentify = activedProductCode + ":" + activedDeviceId + ":" + activedProductType + ":" + activedTimeStamp;
                    boolean verify = RsaUtils.verify(sourceIdentify, identify);
                    if (!verify) {
                        Log.d("Net", "验证签名错误，无效的激活文件");
                        throw new IllegalArgumentException("验证签名错误，无效的激活文件");
                    } else {
                        Log.d("Net", "有效授权 ->激活码:" + activedProductCode + "，设备ID:" + activedDeviceId + " productType: " + activedProductType);
                        // An empty local uuid and a mismatched one both throw, which turns into
                        // the auth-failure message in the catch block.
                        String mfiUuidInner = SpeedPlayManager.getInstance().getMfiUuid();
                        if (TextUtils.isEmpty(mfiUuidInner)) {
                            throw new IllegalArgumentException("未获取到车机mfi uuid设备码");
                        } else {
                            if (!mfiUuidInner.equals(activedDeviceId)) {
                                throw new IllegalArgumentException("车机mfi uuid设备码与授权的设备id不一致");
                            } else {
                                // Persists the device id, then the product type, then the raw
                                // encrypted license in settings and in the persistent license
                                // store. Message 4521 is dispatched last, so its receivers see the
                                // stored state.
                                SpeedPlayManager.getInstance().saveActiveMfiUuid2File(activedDeviceId);
                                SpeedPlayManager.getInstance().setActivatedProductCode(activedProductType);
                                SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", license_data).commit();
                                SpeedPlayManager.getInstance().savePersistLicense(license_data);
                                MsgHandlerCenter.dispatchMessage(4521);
                            }
                        }
                    }
                } catch (Exception e) {
                    MsgHandlerCenter.dispatchMessage(4522, PRODUCT_ACTIVATE_FAIL_ERROR_CODE_AUTH, 0, "auth failed");
                }
            }

            // Transport failures and server error codes both map to the network error code,
            // whatever the server's code was.
            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                Log.i(TAG, "requestActiveDevice query onFailure# " + "##" + error);
                MsgHandlerCenter.dispatchMessage(4522, PRODUCT_ACTIVATE_FAIL_ERROR_CODE_NETWORK, 0, "network unreached");
            }

            @Override
            public void onCodeError(int code, String message) {
                super.onCodeError(code, message);
                Log.i(TAG, "requestActiveDevice query onCodeError# " + code + "##" + message);
                MsgHandlerCenter.dispatchMessage(4522, PRODUCT_ACTIVATE_FAIL_ERROR_CODE_NETWORK, 0, "network unreached");
            }
        });
    }

    /**
     * When the easy-service jar is in use, the check is also handed to EasyServiceManager, and the
     * network check below still runs. The same listener may therefore hear from both paths.
     */
    public void requestCheckDeviceActivatedState(final ActivateResultListener activateResultListener) {
        if (EasyConnectManager.getInstance().isUseEasyServiceJar()) {
            EasyServiceManager.getInstance().requestCheckDeviceActivatedState(activateResultListener);
        }
        // The request is made for SpeedPlayManager's own uuid, which the license must then name.
        NetworkCoreManager.getInstance().requestCheckDeviceActivatedState(SpeedPlayManager.getInstance().getMfiUuid(), ActiveCodeResult.class, new HttpJsonListener<ActiveCodeResult>() {
            @Override
            public void onReallySuccess(ActiveCodeResult result) {
                Log.d("Net", "requestCheckDeviceActivatedState onReallySuccess  " + result.getData());
                // An empty payload returns without calling the listener or dispatching a message.
                if (TextUtils.isEmpty(result.getData())) {
                    Log.d("Net", "无效的激活码");
                    return;
                }
                try {
                    String license_data = result.getData();
                    String activeLicense = RsaUtils.decrypt(license_data);

                    String[] segs = activeLicense.split(":");
                    String activedProductCode = segs[0];
                    String activedDeviceId = segs[1];
                    String activedProductType = segs[2];
                    String activedTimeStamp = segs[3];
                    String identify = segs[4];


                    String sourceIdentify = activedProductCode + ":" + activedDeviceId + ":" + activedProductType + ":" + activedTimeStamp;
                    boolean verify = RsaUtils.verify(sourceIdentify, identify);
                    if (!verify) {
                        Log.d("Net", "验证签名错误，无效的激活文件");
                        throw new IllegalArgumentException("验证签名错误，无效的激活文件");
                    } else {
                        String mfiUuidInner = SpeedPlayManager.getInstance().getMfiUuid();
                        // Calling equals on the license's id keeps a null local uuid from throwing
                        // NullPointerException; it simply counts as a mismatch and is reported as
                        // an auth failure.
                        if (!activedDeviceId.equals(mfiUuidInner)) {
                            Log.d("Net", "验证签名错误，设备ID不一致");
                            throw new IllegalArgumentException("验证签名错误，设备ID不一致");
                        }
                        Log.d("Net", "有效授权 ->激活码:" + activedProductCode + "，设备ID:" + activedDeviceId + " productType: " + activedProductType);
                        // The persistence order and the final 4521 dispatch are the same as in the
                        // activation paths, so a successful check re-stores the license it
                        // received.
                        SpeedPlayManager.getInstance().saveActiveMfiUuid2File(activedDeviceId);
                        SpeedPlayManager.getInstance().setActivatedProductCode(activedProductType);
                        SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", license_data).commit();
                        SpeedPlayManager.getInstance().savePersistLicense(license_data);
                        MsgHandlerCenter.dispatchMessage(4521);
                        // The listener receives 1 after the license is stored, and -1 below for
                        // any decoding or verification failure.
                        if (activateResultListener != null) {
                            activateResultListener.onReallySuccess(1);
                        }
                    }
                } catch (Exception e) {
                    if (activateResultListener != null) {
                        activateResultListener.onReallySuccess(-1);
                    }
                    MsgHandlerCenter.dispatchMessage(4522, PRODUCT_ACTIVATE_FAIL_ERROR_CODE_AUTH, 0, "auth failed");
                }
            }

            // A transport failure is only logged: the listener is not called and no message is
            // dispatched.
            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                Log.i(TAG, "requestActiveDevice query onFailure# " + "##" + error);
            }

            @Override
            public void onCodeError(int code, String message) {
                super.onCodeError(code, message);
                Log.i(TAG, "requestActiveDevice query onCodeError# " + code + "##" + message);
                // Error 10008 with Fennora forced also starts the carbit-server check, with no
                // listener, so only its side effect on EasyConnectManager happens.
                if (code == 10008 && EasyConnectManager.getInstance().isForceUseFennora()) {
                    requestCheckDeviceActivatedStateForCarbitServer(null);
                }
                // Only the codes 10008, 985984 and 985985 reach the listener. Any other error code
                // is logged and dropped.
                if (activateResultListener != null && (code == 10008 ||
                        code == 985984 ||
                        code == 985985)) {
                    activateResultListener.onCodeError(code, message);
                }
            }
        });
    }

    /**
     * Activates with a certificate string in the request's certificate slot. Unlike the state
     * check, the license's device id is not compared with the local uuid before it is saved.
     */
    public void requestActivateProductByCertificate(String data, final ActivateResultListener listener) {
        NetworkCoreManager.getInstance().requestActiveDevice(SpeedPlayManager.getInstance().getMfiUuid(), null, data, ActiveCodeResult.class, new HttpJsonListener<ActiveCodeResult>() {
            @Override
            public void onReallySuccess(ActiveCodeResult result) {
                Log.d("Net", "requestActivateProductByCertificate onReallySuccess  " + result.getData());
                // Here an empty payload is reported as an auth failure, whereas the deprecated
                // path stays silent.
                if (TextUtils.isEmpty(result.getData())) {
                    Log.d("Net", "无效的激活码");
                    MsgHandlerCenter.dispatchMessage(4522, PRODUCT_ACTIVATE_FAIL_ERROR_CODE_AUTH, 0, "auth failed");
                    return;
                }
                try {
                    String license_data = result.getData();
                    String activeLicense = RsaUtils.decrypt(license_data);

                    String[] segs = activeLicense.split(":");
                    String activedProductCode = segs[0];
                    String activedDeviceId = segs[1];
                    String activedProductType = segs[2];
                    String activedTimeStamp = segs[3];
                    String identify = segs[4];


                    String sourceIdentify = activedProductCode + ":" + activedDeviceId + ":" + activedProductType + ":" + activedTimeStamp;
                    boolean verify = RsaUtils.verify(sourceIdentify, identify);
                    if (!verify) {
                        Log.d("Net", "验证签名错误，无效的激活文件");
                        throw new IllegalArgumentException("验证签名错误，无效的激活文件");
                    } else {
                        Log.d("Net", "有效授权 ->激活码:" + activedProductCode + "，设备ID:" + activedDeviceId + " productType: " + activedProductType);
                        // Same persistence order as the other activation paths. The listener is
                        // told 1 only after message 4521 has been dispatched.
                        SpeedPlayManager.getInstance().saveActiveMfiUuid2File(activedDeviceId);
                        SpeedPlayManager.getInstance().setActivatedProductCode(activedProductType);
                        SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", license_data).commit();
                        SpeedPlayManager.getInstance().savePersistLicense(license_data);
                        MsgHandlerCenter.dispatchMessage(4521);
                        if (listener != null) {
                            listener.onReallySuccess(1);
                        }
                    }
                } catch (Exception e) {
                    MsgHandlerCenter.dispatchMessage(4522, PRODUCT_ACTIVATE_FAIL_ERROR_CODE_AUTH, 0, "auth failed");
                }
            }

            // A transport failure dispatches 4522 but does not call the listener. Only onCodeError
            // below also forwards to it.
            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                Log.i(TAG, "requestActiveDevice query onFailure# " + "##" + error);
                MsgHandlerCenter.dispatchMessage(4522, PRODUCT_ACTIVATE_FAIL_ERROR_CODE_NETWORK, 0, "network unreached");
            }

            @Override
            public void onCodeError(int code, String message) {
                super.onCodeError(code, message);
                Log.i(TAG, "requestActiveDevice query onCodeError# " + code + "##" + message);
                MsgHandlerCenter.dispatchMessage(4522, PRODUCT_ACTIVATE_FAIL_ERROR_CODE_NETWORK, 0, "network unreached");
                if (listener != null) {
                    listener.onCodeError(code, message);
                }
            }
        });
    }

    /**
     * Activates with a code in the request's code slot. On success only message 4521 is
     * dispatched, so the listener hears solely about server error codes.
     */
    public void requestActivateProductByCode(String data, final ActivateResultListener listener) {
        NetworkCoreManager.getInstance().requestActiveDevice(SpeedPlayManager.getInstance().getMfiUuid(), data, null, ActiveCodeResult.class, new HttpJsonListener<ActiveCodeResult>() {
            @Override
            public void onReallySuccess(ActiveCodeResult result) {
                Log.d("Net", "requestActivateProductByCode onReallySuccess  " + result.getData());
                if (TextUtils.isEmpty(result.getData())) {
                    Log.d("Net", "无效的激活码");
                    MsgHandlerCenter.dispatchMessage(4522, PRODUCT_ACTIVATE_FAIL_ERROR_CODE_AUTH, 0, "auth failed");
                    return;
                }
                try {
                    String license_data = result.getData();
                    String activeLicense = RsaUtils.decrypt(license_data);

                    // Uses the same five-field license layout and signature rule as the other
                    // product activation paths.
                    String[] segs = activeLicense.split(":");
                    String activedProductCode = segs[0];
                    String activedDeviceId = segs[1];
                    String activedProductType = segs[2];
                    String activedTimeStamp = segs[3];
                    String identify = segs[4];


                    String sourceIdentify = activedProductCode + ":" + activedDeviceId + ":" + activedProductType + ":" + activedTimeStamp;
                    boolean verify = RsaUtils.verify(sourceIdentify, identify);
                    if (!verify) {
                        Log.d("Net", "验证签名错误，无效的激活文件");
                        throw new IllegalArgumentException("验证签名错误，无效的激活文件");
                    } else {
                        Log.d("Net", "有效授权 ->激活码:" + activedProductCode + "，设备ID:" + activedDeviceId + " productType: " + activedProductType);
                        SpeedPlayManager.getInstance().saveActiveMfiUuid2File(activedDeviceId);
                        SpeedPlayManager.getInstance().setActivatedProductCode(activedProductType);
                        SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", license_data).commit();
                        SpeedPlayManager.getInstance().savePersistLicense(license_data);
                        MsgHandlerCenter.dispatchMessage(4521);
                    }
                } catch (Exception e) {
                    MsgHandlerCenter.dispatchMessage(4522, PRODUCT_ACTIVATE_FAIL_ERROR_CODE_AUTH, 0, "auth failed");
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                Log.i(TAG, "requestActiveDevice query onFailure# " + "##" + error);
                MsgHandlerCenter.dispatchMessage(4522, PRODUCT_ACTIVATE_FAIL_ERROR_CODE_NETWORK, 0, "network unreached");
            }

            @Override
            public void onCodeError(int code, String message) {
                super.onCodeError(code, message);
                Log.i(TAG, "requestActiveDevice query onCodeError# " + code + "##" + message);
                MsgHandlerCenter.dispatchMessage(4522, PRODUCT_ACTIVATE_FAIL_ERROR_CODE_NETWORK, 0, "network unreached");
                if (listener != null) {
                    listener.onCodeError(code, message);
                }
            }
        });
    }


    /**
     * Asks the server for an activation QR code for the given product and this device's uuid, and
     * passes the URL from the response to the listener.
     */
    public void requestDisplayActivateQRCode(String productCode, final QRCodeResultListener qrCodeResultListener) {
        NetworkCoreManager.getInstance().requestDeviceQRCode(SpeedPlayManager.getInstance().getMfiUuid(), productCode, GetQRCodeResult.class, new HttpJsonListener<GetQRCodeResult>() {
            @Override
            public void onReallySuccess(GetQRCodeResult result) {
                Log.d("Net", "requestDisplayActivateQRCode onReallySuccess  " + result.getData());
                // A missing data object returns without calling the listener, so a caller waiting
                // on it gets no callback at all.
                if (result.getData() == null) {
                    Log.d("Net", "requestDisplayActivateQRCode getData error ");
                    return;
                }
                if (qrCodeResultListener != null) {
                    qrCodeResultListener.onReallySuccess(result.getData().getQrCodeUrl());
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                Log.i(TAG, "requestDisplayActivateQRCode query onFailure# " + "##" + error);
                if (qrCodeResultListener != null) {
                    qrCodeResultListener.onFailure(error);
                }
            }

            @Override
            public void onCodeError(int code, String message) {
                super.onCodeError(code, message);
                Log.i(TAG, "requestDisplayActivateQRCode query onCodeError# " + code + "##" + message);
                if (qrCodeResultListener != null) {
                    qrCodeResultListener.onCodeError(code, message);
                }
            }
        });
    }

    /**
     * Fetches the product catalogue and caches the full list as JSON. It then builds a list
     * filtered by the head unit's supported mode, caches that too and pushes it through
     * ProductManager. The listener always receives the unfiltered list.
     */
    public void requestProductList(final ProductListResultListener productListListener) {
        NetworkCoreManager.getInstance().requestProductList(ProductListResult.class, new HttpJsonListener<ProductListResult>() {
            @Override
            public void onReallySuccess(ProductListResult result) {
                Log.d("Net", "requestProductList onReallySuccess  " + result.getData());
                if (result.getData() == null) {
                    Log.d("Net", "requestProductList getData error ");
                    return;
                }

                List<SoftProduct> originProductList = result.getData();
                List<SoftProduct> supportProductList = new ArrayList<>();
                SpeedPlayProductList speedPlayProductList = new SpeedPlayProductList();
                speedPlayProductList.setProductList(originProductList);
                Gson gson = new Gson();
                String json = gson.toJson(speedPlayProductList);
                // The full list is cached before filtering, so the cache is written even if the
                // filtering below throws.
                SpeedPlayManager.getInstance().getSettings().getEditor().putString("###product#list#speedplay###", json).commit();

                // keep only the products allowed by the head unit's supported mode
                String mpu_product = SpeedPlayManager.getInstance().getSettings().getMpuSupportMode();
                boolean containList = false;
                // There are three cases: an empty mode or "wla" keeps the whole list, a single
                // code without a dash is expanded into itself plus its parts, and a dash-separated
                // mode is split directly.
                if (TextUtils.isEmpty(mpu_product) || !mpu_product.contains("-")) {
                    if (TextUtils.isEmpty(mpu_product) || "wla".equalsIgnoreCase(mpu_product)) {
                        TerminalProductList terminalProductList = new TerminalProductList();
                        terminalProductList.setProductList(originProductList);
                        json = gson.toJson(terminalProductList);
                        SpeedPlayManager.getInstance().getSettings().getEditor().putString("###product#list#terminal###", json).commit();
                        ProductManager.getInstance().setTerminalSystemProperty(terminalProductList);
                    } else {
                        String[] productList = null;
                        // For example, "wl" expands to ["wl", "w", "l"]. A mode not matched by any
                        // branch leaves productList null, so on a non-empty catalogue the loop
                        // below throws and the catch skips writing the terminal list.
                        if ("wl".equalsIgnoreCase(mpu_product)) {
                            productList = "wl-w-l".split("-");
                        } else if ("wa".equalsIgnoreCase(mpu_product)) {
                            productList = "wa-w-a".split("-");
                        } else if ("la".equalsIgnoreCase(mpu_product)) {
                            productList = "la-l-a".split("-");
                        } else if ("w".equalsIgnoreCase(mpu_product)) {
                            productList = new String[]{"w"};
                        } else if ("l".equalsIgnoreCase(mpu_product)) {
                            productList = new String[]{"l"};
                        } else if ("a".equalsIgnoreCase(mpu_product)) {
                            productList = new String[]{"a"};
                        }
                        // Every product code is compared to each allowed entry. containList ends
                        // true only on a match, because break stops the inner loop there;
                        // otherwise the last comparison leaves it false. With mode "wa", products
                        // "wa", "w" and "a" are kept and "wla" is dropped.
                        supportProductList.clear();
                        try {
                            for (int i = 0; i < originProductList.size(); i++) {
                                SoftProduct softProduct1 = originProductList.get(i);
                                for (String checkString : productList) {
                                    if (softProduct1.getCode().equals(checkString)) {
                                        containList = true;
                                        break;
                                    } else {
                                        containList = false;
                                    }
                                }
                                if (containList) {
                                    supportProductList.add(softProduct1);
                                }
                            }
                            // The filtered list replaces the terminal cache and is then published
                            // through setTerminalSystemProperty, the same two steps as the
                            // unfiltered branch.
                            TerminalProductList terminalProductList = new TerminalProductList();

                            terminalProductList.setProductList(supportProductList);
                            json = gson.toJson(terminalProductList);
                            SpeedPlayManager.getInstance().getSettings().getEditor().putString("###product#list#terminal###", json).commit();
                            ProductManager.getInstance().setTerminalSystemProperty(terminalProductList);
                        } catch (Exception e) {

                        }
                    }

                } else {
                    // A mode such as "wl-a" splits into ["wl", "a"], and only products whose code
                    // equals one of those parts are kept, with no expansion into single letters.
                    String[] productList = mpu_product.split("-");
                    supportProductList.clear();
                    try {
                        for (int i = 0; i < originProductList.size(); i++) {
                            SoftProduct softProduct1 = originProductList.get(i);
                            for (String checkString : productList) {
                                if (softProduct1.getCode().equals(checkString)) {
                                    containList = true;
                                    break;
                                } else {
                                    containList = false;
                                }
                            }
                            if (containList) {
                                supportProductList.add(softProduct1);
                            }
                        }
                        TerminalProductList terminalProductList = new TerminalProductList();

                        terminalProductList.setProductList(supportProductList);
                        json = gson.toJson(terminalProductList);
                        SpeedPlayManager.getInstance().getSettings().getEditor().putString("###product#list#terminal###", json).commit();
                        ProductManager.getInstance().setTerminalSystemProperty(terminalProductList);
                    } catch (Exception e) {

                    }
                }

                for (int i = 0; i < originProductList.size(); i++) {
                    originProductList.get(i).getCode();
                }
                // The listener is handed result.getData(), the original list, not the filtered
                // terminal list.
                if (productListListener != null) {
                    productListListener.onReallySuccess(result.getData());
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                Log.i(TAG, "requestProductList query onFailure# " + "##" + error);
                if (productListListener != null) {
                    productListListener.onFailure(error);
                }
            }

            @Override
            public void onCodeError(int code, String message) {
                super.onCodeError(code, message);
                Log.i(TAG, "requestProductList query onCodeError# " + code + "##" + message);
                if (productListListener != null) {
                    productListListener.onCodeError(code, message);
                }
            }
        });
    }


    /**
     * Picks one of three routes by the certificate value: one literal clears the license locally,
     * another delegates to the provider undo, and anything else is sent to the server.
     */
    public void requestUndoActivation(String certificate, final UndoActivationResultListener resultListener) {
        // local forced deactivation, followed by an app restart
        if ("168999".equals(certificate)) {
            boolean activated = SpeedPlayManager.getInstance().isProductActivated();
            Log.d("Net", "requestUndoActivation onReallySuccess force...  ");
            Log.d("DevForce", "requestUndoActivation onReallySuccess force...  " + activated);
            if (activated) {
                SpeedPlayManager.getInstance().setActivatedProductCode(null);
                // The license key is written three times in a row; the value left stored is the
                // empty string.
                SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", "invalid").commit();
                SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", "invalid").commit();
                SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", "").commit();
                // This route is the only one that also calls deletePersistLicense after blanking
                // the persistent license.
                SpeedPlayManager.getInstance().savePersistLicense("");
                SpeedPlayManager.getInstance().deletePersistLicense();
                MsgHandlerCenter.dispatchMessage(4524);
                if (resultListener != null) {
                    resultListener.onReallySuccess();
                }
                // The restart is posted 1.5 seconds later on the work handler, after 4524 has been
                // dispatched and the listener called. The broadcast is limited to this app's
                // package, and then the current process is killed.
                SpeedPlayManager.getInstance().getWorkHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Context context = GlobalTool.getInstance().getContext();
                        Intent intent = new Intent("daemon_action_restart_app");
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 1500L);
            }
            return;
        } else if ("sd168168".equals(certificate)) {
            requestUndoActivationByProvider(resultListener);
            return;
        }
        // Server route: the certificate is sent as given, and the stored license is cleared only
        // after the server confirms.
        NetworkCoreManager.getInstance().requestUndoActivation(certificate, UndoActivationResult.class, new HttpJsonListener<UndoActivationResult>() {
            @Override
            public void onReallySuccess(UndoActivationResult result) {
                Log.d("Net", "requestUndoActivation onReallySuccess  " + result.toString());
                // Clears the product code and both license stores, then dispatches 4524. Unlike
                // the local route, this does not restart the process.
                SpeedPlayManager.getInstance().setActivatedProductCode(null);
                SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", "invalid").commit();
                SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", "invalid").commit();
                SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", "").commit();
                SpeedPlayManager.getInstance().savePersistLicense("");

                MsgHandlerCenter.dispatchMessage(4524);
                if (resultListener != null) {
                    resultListener.onReallySuccess();
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                Log.i(TAG, "requestUndoActivation query onFailure# " + "##" + error);
                if (resultListener != null) {
                    resultListener.onFailure(error);
                }
            }

            @Override
            public void onCodeError(int code, String message) {
                super.onCodeError(code, message);
                Log.i(TAG, "requestUndoActivation query onCodeError# " + code + "##" + message);
                // Error 10008 is handled like a successful undo: the state is cleared, the
                // listener is told of success, and the app is restarted at once, with no delay.
                if (code == 10008) {
                    SpeedPlayManager.getInstance().setActivatedProductCode(null);
                    SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", "invalid").commit();
                    SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", "invalid").commit();
                    SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", "").commit();
                    SpeedPlayManager.getInstance().savePersistLicense("");
                    MsgHandlerCenter.dispatchMessage(4524);
                    if (resultListener != null) {
                        resultListener.onReallySuccess();
                    }
                    Context context = GlobalTool.getInstance().getContext();
                    Intent intent = new Intent("daemon_action_restart_app");
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    if (resultListener != null) {
                        resultListener.onCodeError(code, message);
                    }
                }
            }
        });
    }

    /**
     * Same requests and clearing as requestUndoActivationByProvider, but no 4524 message is
     * dispatched on either success path, so only the listener learns of the result. Error 10008
     * still restarts the process.
     */
    public void requestUndoActivationSlientlyByProvider(final UndoActivationResultListener resultListener) {
        NetworkCoreManager.getInstance().requestUndoActivationByProvider(getProviderAccessKey(), UndoActivationResult.class, new HttpJsonListener<UndoActivationResult>() {
            @Override
            public void onReallySuccess(UndoActivationResult result) {
                Log.d("Net", "requestUndoActivationByProvider onReallySuccess  " + result.toString());
                SpeedPlayManager.getInstance().setActivatedProductCode(null);
                SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", "invalid").commit();
                SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", "invalid").commit();
                SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", "").commit();
                SpeedPlayManager.getInstance().savePersistLicense("");
                if (resultListener != null) {
                    resultListener.onReallySuccess();
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                Log.i(TAG, "requestUndoActivationByProvider query onFailure# " + "##" + error);
                if (resultListener != null) {
                    resultListener.onFailure(error);
                }
            }

            @Override
            public void onCodeError(int code, String message) {
                super.onCodeError(code, message);
                Log.i(TAG, "requestUndoActivationByProvider query onCodeError# " + code + "##" + message);
                if (code == 10008) {
                    SpeedPlayManager.getInstance().setActivatedProductCode(null);
                    SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", "invalid").commit();
                    SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", "invalid").commit();
                    SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", "").commit();
                    SpeedPlayManager.getInstance().savePersistLicense("");
                    if (resultListener != null) {
                        resultListener.onReallySuccess();
                    }
                    Context context = GlobalTool.getInstance().getContext();
                    Intent intent = new Intent("daemon_action_restart_app");
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    if (resultListener != null) {
                        resultListener.onCodeError(code, message);
                    }
                }
            }
        });
    }

    /**
     * Undoes activation using the provider access key read from the manifest, so no certificate is
     * needed.
     */
    public void requestUndoActivationByProvider(final UndoActivationResultListener resultListener) {
        NetworkCoreManager.getInstance().requestUndoActivationByProvider(getProviderAccessKey(), UndoActivationResult.class, new HttpJsonListener<UndoActivationResult>() {
            @Override
            public void onReallySuccess(UndoActivationResult result) {
                Log.d("Net", "requestUndoActivationByProvider onReallySuccess  " + result.toString());
                SpeedPlayManager.getInstance().setActivatedProductCode(null);
                SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", "invalid").commit();
                SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", "invalid").commit();
                SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", "").commit();
                SpeedPlayManager.getInstance().savePersistLicense("");

                MsgHandlerCenter.dispatchMessage(4524);
                if (resultListener != null) {
                    resultListener.onReallySuccess();
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                Log.i(TAG, "requestUndoActivationByProvider query onFailure# " + "##" + error);
                if (resultListener != null) {
                    resultListener.onFailure(error);
                }
            }

            @Override
            public void onCodeError(int code, String message) {
                super.onCodeError(code, message);
                Log.i(TAG, "requestUndoActivationByProvider query onCodeError# " + code + "##" + message);
                // As in the certificate route, 10008 clears the license, reports success and kills
                // the process right after sending the restart broadcast.
                if (code == 10008) {
                    SpeedPlayManager.getInstance().setActivatedProductCode(null);
                    SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", "invalid").commit();
                    SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", "invalid").commit();
                    SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", "").commit();
                    SpeedPlayManager.getInstance().savePersistLicense("");
                    MsgHandlerCenter.dispatchMessage(4524);
                    if (resultListener != null) {
                        resultListener.onReallySuccess();
                    }
                    Context context = GlobalTool.getInstance().getContext();
                    Intent intent = new Intent("daemon_action_restart_app");
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    if (resultListener != null) {
                        resultListener.onCodeError(code, message);
                    }
                }
            }
        });
    }

    /**
     * Activates through an access key for the FennoRa device uuid. The license here has six
     * fields, is stored under a separate settings key and in SdkProviderAuthManager, and uses
     * messages 4536 and 4537. The literal first arguments 1 and 2 match the auth and network
     * error-code values.
     */
    public void requestActivateProductByAccessKey(String data, final ActivateResultListener listener) {
        NetworkCoreManager.getInstance().requestActiveDeviceByAccessKey(FennoRaConfigManager.getInstance().getDeviceUuid(), data, null, null,
                ActiveCodeResult.class, new HttpJsonListener<ActiveCodeResult>() {
                    @Override
                    public void onReallySuccess(ActiveCodeResult result) {
                        Log.d("Net", "requestActivateProductByAccessKey onReallySuccess  " + result.getData());
                        if (TextUtils.isEmpty(result.getData())) {
                            Log.d("Net", "无效的激活码");
                            MsgHandlerCenter.dispatchMessage(4537, 1, 0, "auth failed");
                            return;
                        }
                        try {
                            String license_data = result.getData();
                            String activeLicense = RsaUtils.decrypt(license_data);
                            // The fields are access key, device id, package name, device uuid and
                            // timestamp, followed by the signature. Fewer than six fields throws,
                            // and the catch reports it as an auth failure.
                            String[] segs = activeLicense.split(":");
                            String activedAccessKey = segs[0];
                            String activedDeviceId = segs[1];
                            String activedPackageName = segs[2];
                            String activedDeviceDuuid = segs[3];
                            String activedTimeStamp = segs[4];
                            String identify = segs[5];

                            // The signed text is the first five fields rejoined with colons; the
                            // sixth is the signature.
                            String sourceIdentify = activedAccessKey + ":" + activedDeviceId + ":" + activedPackageName + ":" + activedDeviceDuuid + ":" + activedTimeStamp;
                            boolean verify = RsaUtils.verify(sourceIdentify, identify);
                            if (!verify) {
                                Log.d("Net", "验证签名错误，无效的激活文件");
                                throw new IllegalArgumentException("验证签名错误，无效的激活文件");
                            } else {
                                Log.d("Net", "有效授权 ->checker:" + activedDeviceId + " packages: " + activedPackageName + " uuid: " + activedDeviceDuuid);
                                // On success only 4536 is dispatched; the listener is never told
                                // of success on this path.
                                SpeedPlayManager.getInstance().getSettings().getEditor().putString("###easyconn###", license_data).commit();
                                SdkProviderAuthManager.getInstance().savePersistLicense(license_data);
                                MsgHandlerCenter.dispatchMessage(4536);
                            }
                        } catch (Exception e) {
                            MsgHandlerCenter.dispatchMessage(4537, 1, 0, "auth failed");
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                        Log.i(TAG, "requestActiveDevice query onFailure# " + "##" + error);
                        MsgHandlerCenter.dispatchMessage(4537, 2, 0, "network unreached");
                    }

                    @Override
                    public void onCodeError(int code, String message) {
                        super.onCodeError(code, message);
                        Log.i(TAG, "requestActiveDevice query onCodeError# " + code + "##" + message);
                        MsgHandlerCenter.dispatchMessage(4537, 2, 0, "network unreached");
                        if (listener != null) {
                            listener.onCodeError(code, message);
                        }
                    }
                });
    }

    /**
     * Activates through the provider, sending the local uuid, the manifest access key and the
     * caller's data. It then handles the response exactly like certificate activation, including
     * the listener receiving 1 after 4521.
     */
    public void requestActivateProductByProvider(String data, final ActivateResultListener listener) {
        NetworkCoreManager.getInstance().requestActiveDeviceByProvider(SpeedPlayManager.getInstance().getMfiUuid(), getProviderAccessKey(), data, ActiveCodeResult.class, new HttpJsonListener<ActiveCodeResult>() {
            @Override
            public void onReallySuccess(ActiveCodeResult result) {
                Log.d("Net", "requestActivateProductByProvider onReallySuccess  " + result.getData());
                if (TextUtils.isEmpty(result.getData())) {
                    Log.d("Net", "无效的激活码");
                    MsgHandlerCenter.dispatchMessage(4522, PRODUCT_ACTIVATE_FAIL_ERROR_CODE_AUTH, 0, "auth failed");
                    return;
                }
                try {
                    String license_data = result.getData();
                    String activeLicense = RsaUtils.decrypt(license_data);

                    String[] segs = activeLicense.split(":");
                    String activedProductCode = segs[0];
                    String activedDeviceId = segs[1];
                    String activedProductType = segs[2];
                    String activedTimeStamp = segs[3];
                    String identify = segs[4];


                    String sourceIdentify = activedProductCode + ":" + activedDeviceId + ":" + activedProductType + ":" + activedTimeStamp;
                    boolean verify = RsaUtils.verify(sourceIdentify, identify);
                    if (!verify) {
                        Log.d("Net", "验证签名错误，无效的激活文件");
                        throw new IllegalArgumentException("验证签名错误，无效的激活文件");
                    } else {
                        Log.d("Net", "有效授权 ->激活码:" + activedProductCode + "，设备ID:" + activedDeviceId + " productType: " + activedProductType);
                        SpeedPlayManager.getInstance().saveActiveMfiUuid2File(activedDeviceId);
                        SpeedPlayManager.getInstance().setActivatedProductCode(activedProductType);
                        SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", license_data).commit();
                        SpeedPlayManager.getInstance().savePersistLicense(license_data);
                        MsgHandlerCenter.dispatchMessage(4521);
                        if (listener != null) {
                            listener.onReallySuccess(1);
                        }
                    }
                } catch (Exception e) {
                    MsgHandlerCenter.dispatchMessage(4522, PRODUCT_ACTIVATE_FAIL_ERROR_CODE_AUTH, 0, "auth failed");
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                Log.i(TAG, "requestActiveDevice query onFailure# " + "##" + error);
                MsgHandlerCenter.dispatchMessage(4522, PRODUCT_ACTIVATE_FAIL_ERROR_CODE_NETWORK, 0, "network unreached");
            }

            @Override
            public void onCodeError(int code, String message) {
                super.onCodeError(code, message);
                Log.i(TAG, "requestActiveDevice query onCodeError# " + code + "##" + message);
                MsgHandlerCenter.dispatchMessage(4522, PRODUCT_ACTIVATE_FAIL_ERROR_CODE_NETWORK, 0, "network unreached");
                if (listener != null) {
                    listener.onCodeError(code, message);
                }
            }
        });
    }

    /**
     * Asks the carbit server whether this device is registered, and marks the easy apk activated
     * only when is_reg equals 1.
     */
    public void requestCheckDeviceActivatedStateForCarbitServer(final ActivateResultListener activateResultListener) {
        NetworkCoreManager.getInstance().requestCheckDeviceActivatedStateForCarbitServer(FennoraActivatedResult.class, new HttpJsonListener<FennoraActivatedResult>() {
            @Override
            public void onReallySuccess(FennoraActivatedResult result) {
                Log.d("Net", "requestCheckDeviceActivatedStateForCarbitServer,onReallySuccess  " + result.getResult().getIs_reg());
                EasyConnectManager.getInstance().setEasyApkActivated(result.getResult().getIs_reg() == 1);
                // The listener gets 1 whenever the response parses, even when is_reg is 0, so
                // callers must read EasyConnectManager for the actual state.
                if (activateResultListener != null) {
                    activateResultListener.onReallySuccess(1);
                }
            }

            // A transport failure is only logged; the listener is not called.
            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                Log.i(TAG, "requestCheckDeviceActivatedStateForCarbitServer query onFailure# " + "##" + error);
            }

            @Override
            public void onCodeError(int code, String message) {
                super.onCodeError(code, message);
                Log.i(TAG, "requestCheckDeviceActivatedStateForCarbitServer query onCodeError# " + code + "##" + message);
                if (activateResultListener != null) {
                    activateResultListener.onCodeError(code, message);
                }
            }
        });

    }

    /**
     * Reads the provider access key from manifest meta-data. It returns null when the key is
     * absent and "" when the lookup throws. Both undo-by-provider methods and
     * requestActivateProductByProvider send this value.
     */
    public String getProviderAccessKey() {
        Context applicationContext = GlobalTool.getInstance().getContext();
        String key = "";
        try {
            ApplicationInfo applicationInfo = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle development_settingsBundle = applicationInfo.metaData;
            key = development_settingsBundle.getString("com.cyveria.provider.accesskey");
            Log.d("Net", "get accessKey");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    public ActiveNativeRequester getActiveNativeRequester() {
        return mActiveNativeRequester;
    }

    /**
     * Called only from the constructor, so the requester is fixed for the life of the singleton.
     */
    private void setActiveNativeRequester(ActiveNativeRequester mActiveNativeRequester) {
        this.mActiveNativeRequester = mActiveNativeRequester;
    }




    /**
     * Inner class, so it reads the outer manager's mActiveNativeHelper. Its private constructor
     * means only SpeedPlayActiveManager can create it.
     */
    protected class ActiveNativeRequester {
        private ActiveNativeRequester() {
        }

        /**
         * Forwards the pid to the native helper and returns its result. It returns 0 when no
         * helper is set.
         */
        public int nice(int pid) {
            if (mActiveNativeHelper != null) {
                return mActiveNativeHelper.nice(pid);
            } else {
                return 0;
            }
        }
    }




    /**
     * Callback handed to the native helper. Every method has an empty body, so callbacks from the
     * helper change nothing in this class.
     */
    private class ActiveCallbackListener implements ActiveNativeHelper.ActiveHelperJniCallback {
        @Override
        public void sayHello() {

        }

        @Override
        public void sayRejected() {

        }

        @Override
        public void sayByeBye() {

        }

        @Override
        public void post(String message) {

        }
    }

}
