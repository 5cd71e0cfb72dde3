/*
 * Lazily creates one shared crash manager. initCrashManager reads a system property that defaults
 * to "1". Any other value leaves crash handling off; otherwise it passes GlobalTool's application
 * context to CrashHandler's singleton, so GlobalTool must already hold a context.
 */
package org.cyveria.mirror.crash;

import android.content.Context;

import org.cyveria.mirror.core.GlobalTool;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.util.LogUtils;

public class MirrorCrashManager {
    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully
     * constructed object.
     */
    private static volatile MirrorCrashManager instance = null;

    private static final Object lock = new Object();

    // 单例模式
    private MirrorCrashManager() {
    }

    // 单例对象
    public static MirrorCrashManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MirrorCrashManager();
                }
            }
        }

        return instance;
    }

    public void initCrashManager() {
        String enabled = MirrorSystemProperties.getSystemProperty("sys.quatetec.speedplay.crash", "1");
        if (!"1".equals(enabled)) {
            return;
        }

        LogUtils.tagLog("MirrorCrashManager", "初始化全局日志crash管控");
        Context context = GlobalTool.getInstance().getContext();

        CrashHandler handler = CrashHandler.getInstance();
        handler.init(context);

        LogUtils.tagLog("MirrorCrashManager", "初始化全局日志bugly crash管控");
    }

}
