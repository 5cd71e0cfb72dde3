/*
 * Keeps the caller's init parameters and starts MirrorSDKManager with the given context.
 */
package org.cyveria.mirror.sdk;

import android.content.Context;

/**
 * The SDK's entry: keeps the caller's parameters and starts MirrorSDKManager.
 */
public class MirrorSDKInitializer {

    private static final MirrorSDKInitializer sInstance = new MirrorSDKInitializer();
    /**
     * A default instance, so getMirrorInitParams never returns null, even before initMirrorSDK.
     */
    private MirrorInitParams mMirrorInitParams = new MirrorInitParams();
    private boolean mDebug;

    public static MirrorSDKInitializer getInstance() {
        return sInstance;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public MirrorInitParams getMirrorInitParams() {
        return mMirrorInitParams;
    }

    public void initMirrorSDK(Context context, MirrorInitParams params) {
        // Null params keep the current set, and the manager is started either way.
        if (params != null) {
            mMirrorInitParams = params;
        }
        MirrorSDKManager.getInstance().initializeMirror(context);
    }
}
