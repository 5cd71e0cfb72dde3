package org.cyveria.mirror.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main looper for RenderManager's posts.
 */
public class WXRenderHandler extends Handler {

    public WXRenderHandler() {
        super(Looper.getMainLooper());
    }
}
