/*
 * Decides whether this head unit holds a valid offline SDK license, and remembers which checker
 * and package list that license grants. The license string is taken from Settings first, then from
 * a persist file under a ".twhide" directory, then from a factory file directly in the configured
 * offline license path. It is RSA-decrypted and split on colons into six fields, and the first
 * five are rejoined and verified against the sixth as a signature. A "server" checker also binds
 * the license to the current device id. On success the checker and package list are kept in fields
 * that isSdkAuthorized and getAuthApkPackageName read, and savePersistLicense writes the persist
 * file on a background thread.
 */
package com.cyveria.mirror.fennora;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.cyveria.mirror.headunit.Settings;
import org.cyveria.mirror.util.RsaUtils;

/**
 *@ClassName SdkProviderAuthManager
 *@Description SDK提供方认证管理类
 */
public class SdkProviderAuthManager {

    /**
     * Guards only the first creation of the singleton in getInstance.
     */
    private final static Object mLock = new Object();
    private Settings settings;

    private static SdkProviderAuthManager mInstance = null;
    /**
     * Started in the constructor, so persist-license writes run one at a time in the order they
     * were posted.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    /**
     * Set only by a successful isProductActivated call; a later failed check leaves the previous
     * value in place.
     */
    private String authChecker;
    /**
     * Holds the third license field unchanged, as one string.
     */
    private String authApkPackageName;

    private SdkProviderAuthManager() {
        mWorkThread = new HandlerThread("SdkProviderWorkThread");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
    }

    public static SdkProviderAuthManager getInstance() {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new SdkProviderAuthManager();
                }
            }
        }
        return mInstance;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    /**
     *
     * 根据数据库或者指定文件中存储的授权文件进行校验，并取出授权文件中的包名
     * @param currentDeviceId
     * @return boolean 是否合法授权
     */
    public boolean isProductActivated(String currentDeviceId) {
        // Unlike the no-argument overload, this one uses the caller's device id, does not return
        // early on an empty id, and never copies a persist license into settings.
        Log.d("sdkauth","isProductActivated,compare currentDeviceId: " + currentDeviceId);
        String encodeStr = null;

        try {
            // If settings was never set, this throws and the catch below returns false.
            encodeStr = settings.getSdkAuthIdentify();
            if (TextUtils.isEmpty(encodeStr)) {
                encodeStr = readPersistLicense();
                Log.d("sdkauth", "persistLicense: " + encodeStr);
                if (TextUtils.isEmpty(encodeStr)) {
                    encodeStr = readFactoryLicense();
                    Log.d("sdkauth", "factoryLicense: " + encodeStr);
                }
            }
            if (TextUtils.isEmpty(encodeStr)) {
                throw new IllegalArgumentException("车机上无MFI离线授权信息");
            }
            // Any decrypt failure is caught below, and the method returns false.
            String decodeStr = RsaUtils.decrypt(encodeStr);
            Log.d("sdkauth", "identify decrypted");
            // The license needs at least six fields, or indexing throws and the result is false;
            // for "k:server:pkg:dev:t:sig" the signed text is "k:server:pkg:dev:t" and the
            // signature is "sig".
            String[] identifys = decodeStr.split(":");
            String accessKey = identifys[0];
            String checker = identifys[1];
            String packages = identifys[2];
            String deviceId = identifys[3];
            String time = identifys[4];
            String signature = identifys[5];
            String toBeEncrypt = accessKey + ":" + checker + ":" + packages + ":" + deviceId + ":" + time;
            boolean signatureResult = RsaUtils.verify(toBeEncrypt, signature);
            if (!signatureResult) {
                Log.d("sdkauth","验证签名错误，无效的激活文件");
                throw new IllegalArgumentException("验证签名错误，无效的激活文件");
            }
            Log.d("sdkauth","有效授权 ->checker:" + checker +" packages: " +packages +" uuid: "+currentDeviceId);
            // Only a "server" checker ties the license to a device; any other checker skips the id
            // comparison.
            if ("server".equals(checker)) {
                // A null currentDeviceId throws here and is caught, so the result is false.
                if (!currentDeviceId.equals(deviceId)) {
                    throw new IllegalArgumentException("车机mfi uuid设备码与授权的设备id不一致");
                }
            }
            Log.d("sdkauth","有效授权 ->设备ID:" + deviceId +" time: "+time);
            authChecker = checker;
            authApkPackageName = packages;
            return true;
        } catch (Exception e) {
            Log.d("sdkauth","授权失败 ->:" +e.getMessage());
        }
        return false;
    }

    /**
     * Reads the device id from the config manager and returns false before any license lookup when
     * that id is empty.
     */
    public boolean isProductActivated() {
        String currentDeviceId = FennoRaConfigManager.getInstance().getDeviceUuid();
        Log.d("sdkauth","isProductActivated,currentDeviceId: " + currentDeviceId);
        String encodeStr = null;
        if (TextUtils.isEmpty(currentDeviceId)) {
            return false;
        }

        // Becomes true only when settings held nothing and the persist file supplied the license.
        boolean isPersistLicense = false;
        try {
            encodeStr = settings.getSdkAuthIdentify();
            if (TextUtils.isEmpty(encodeStr)) {
                encodeStr = readPersistLicense();
                Log.d("sdkauth", "persistLicense: " + encodeStr);
                if (!TextUtils.isEmpty(encodeStr)) {
                    isPersistLicense = true;
                } else {
                    encodeStr = readFactoryLicense();
                    Log.d("sdkauth", "factoryLicense: " + encodeStr);
                }
            }
            if (TextUtils.isEmpty(encodeStr)) {
                throw new IllegalArgumentException("车机上无MFI离线授权信息");
            }
            String decodeStr = RsaUtils.decrypt(encodeStr);
            Log.d("sdkauth", "identify decrypted");
            String[] identifys = decodeStr.split(":");
            String accessKey = identifys[0];
            String checker = identifys[1];
            String packages = identifys[2];
            String deviceId = identifys[3];
            String time = identifys[4];
            String signature = identifys[5];
            String toBeEncrypt = accessKey + ":" + checker + ":" + packages + ":" + deviceId + ":" + time;
            boolean signatureResult = RsaUtils.verify(toBeEncrypt, signature);
            if (!signatureResult) {
                Log.d("sdkauth","验证签名错误，无效的激活文件");
                throw new IllegalArgumentException("验证签名错误，无效的激活文件");
            }
            Log.d("sdkauth","有效授权 ->checker:" + checker +" packages: " +packages + " uuid: "+deviceId);
            if ("server".equals(checker)) {
                if (!deviceId.equals(currentDeviceId)) {
                    Log.d("sdkauth","验证签名错误，设备ID不一致");
                    throw new IllegalArgumentException("验证签名错误，设备ID不一致");
                }
            }

            // Stores the verified persist license in settings and commits it synchronously, and
            // only after the signature and device checks have passed.
            if (isPersistLicense) {
                settings.getEditor().putString("###easyconn###",  encodeStr).commit();
            }
            authChecker = checker;
            authApkPackageName = packages;
            return true;
        } catch (Exception e) {
            Log.d("sdkauth","授权失败 ->:" +e.getMessage());
        }
        return false;
    }

    /**
     * Runs the full license check again on every call and is true only for a valid license whose
     * checker is "server".
     */
    public boolean isSdkAuthorized() {
        if (isProductActivated() ) {
            if ("server".equals(authChecker)) {
                return true;
            }
        }
        return false;
    }

    /**
     *
     * SDK提供商保存永久授权认证文件到指定路径
     * @param encodeStr
     * @return boolean
     */
    public boolean savePersistLicense(final String encodeStr) {
        // The write runs later on the worker thread, so the returned true says nothing about
        // whether the file was written.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                File licenseDir;
                // Picks the same directory as readPersistLicense, so a saved license is found by
                // the next read.
                if (!TextUtils.isEmpty(FennoRaConfigManager.getInstance().getSdkOfflineLicensePath())) {
                    licenseDir = new File(FennoRaConfigManager.getInstance().getSdkOfflineLicensePath() + "/" + ".twhide");
                } else {
                    licenseDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + ".twhide");
                }
                if (!licenseDir.exists()) {
                    licenseDir.mkdirs();
                }
                File secretFile = new File(licenseDir, "sdk_permanent_license.license");
                // The old file is removed before the empty check, so passing an empty or null
                // string just clears the persist license.
                if (secretFile.exists()) {
                    secretFile.delete();
                }
                if (TextUtils.isEmpty(encodeStr)) {
                    return;
                }
                try {
                    // A failure here is only printed, and the FileWriter below still tries to open
                    // the file.
                    secretFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileWriter fileWriter = null;
                try {
                    fileWriter = new FileWriter(secretFile);
                    fileWriter.write(encodeStr);
                    fileWriter.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fileWriter != null) {
                        try {
                            fileWriter.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        return true;
    }

    /**
     * Returns "" when there is no factory license, even if settings or the persist file hold one.
     * Otherwise it runs the check and returns the stored package list, which may come from an
     * earlier success or be null if no check has succeeded.
     */
    public String getAuthApkPackageName() {
        String factoryLicense = readFactoryLicense();
        if(TextUtils.isEmpty(factoryLicense)) {
            return "";
        }
        isProductActivated();
        return authApkPackageName;
    }

    /**
     * Returns the first line of the persist file, or "" when the directory or file is missing or
     * reading fails.
     */
    public String readPersistLicense() {
        File licenseDir;
        if (!TextUtils.isEmpty(FennoRaConfigManager.getInstance().getSdkOfflineLicensePath())) {
            licenseDir = new File(FennoRaConfigManager.getInstance().getSdkOfflineLicensePath() + "/" + ".twhide");
        } else {
            licenseDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + ".twhide");
        }
        if (!licenseDir.exists()) {
            return "";
        }
        File secretFile = new File(licenseDir, "sdk_permanent_license.license");
        if (secretFile.exists()) {
            BufferedReader bufferedReader = null;
            FileReader fileReader = null;
            try {
                fileReader = new FileReader(secretFile);
                bufferedReader = new BufferedReader(fileReader);
                // An empty file yields null here, and callers using TextUtils.isEmpty treat that
                // the same as "".
                String secret = bufferedReader.readLine();
                Log.d("license", "persist license: "+secret);
                return secret;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Reads the license file directly in the configured path rather than in ".twhide", and returns
     * "" when no path is configured, with no fallback to external storage.
     */
    public String readFactoryLicense() {
        if (!TextUtils.isEmpty(FennoRaConfigManager.getInstance().getSdkOfflineLicensePath())) {
            File licenseDir = new File(FennoRaConfigManager.getInstance().getSdkOfflineLicensePath());
            if (!licenseDir.exists()) {
                return "";
            }
        } else {
            return "";
        }
        // Uses the same file name as the persist license, but in the parent directory of
        // ".twhide".
        File secretFile = new File(FennoRaConfigManager.getInstance().getSdkOfflineLicensePath(), "sdk_permanent_license.license");
        if (secretFile.exists()) {
            BufferedReader bufferedReader = null;
            FileReader fileReader = null;
            try {
                fileReader = new FileReader(secretFile);
                bufferedReader = new BufferedReader(fileReader);
                String secret = bufferedReader.readLine();
                Log.d("license", "persist license: "+secret);
                return secret;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return "";
    }
}
