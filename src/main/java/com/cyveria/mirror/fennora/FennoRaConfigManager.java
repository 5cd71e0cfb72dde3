/*
 * Reads the companion-side values from the MirrorInitParams that MirrorSDKInitializer holds. It
 * looks them up again on each call, so they follow whatever params are held at that moment. Both
 * getters return null while no params are set.
 */
package com.cyveria.mirror.fennora;

import org.cyveria.mirror.sdk.MirrorInitParams;
import org.cyveria.mirror.sdk.MirrorSDKInitializer;

/**
 * The companion-side settings that the SDK's caller gave in its MirrorInitParams.
 */
public class FennoRaConfigManager {

    private static FennoRaConfigManager sInstance;

    /**
     * Synchronized lazy creation, so concurrent first callers get one shared instance.
     */
    public static synchronized FennoRaConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new FennoRaConfigManager();
        }
        return sInstance;
    }

    public String getDeviceUuid() {
        MirrorInitParams params = MirrorSDKInitializer.getInstance().getMirrorInitParams();
        return params == null ? null : params.getCarbitDeviceId();
    }

    public String getSdkOfflineLicensePath() {
        MirrorInitParams params = MirrorSDKInitializer.getInstance().getMirrorInitParams();
        return params == null ? null : params.getSdkOfflineLicensePath();
    }
}
