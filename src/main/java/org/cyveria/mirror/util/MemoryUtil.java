/*
 * Reports memory figures in megabytes: two methods ask the system ActivityManager, reached through
 * the GlobalTool context, for the app's heap class limits. The other two read the Java Runtime
 * heap, log max, total and free together, and return one of them.
 */
package org.cyveria.mirror.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import org.cyveria.mirror.core.GlobalTool;

/**
 * Memory detection helpers.
 */
public class MemoryUtil {
    public static int getMaxMemory(){
        ActivityManager manager = (ActivityManager)GlobalTool.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // The memory class is the per-app heap limit for a normal app and is already in MB, so no
        // conversion is needed.
        return manager.getMemoryClass();
    }

    public static int getLargeMaxMemory(){
        ActivityManager manager = (ActivityManager)GlobalTool.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // The large memory class applies when the app asks for a large heap; it is also in MB.
        return manager.getLargeMemoryClass();
    }

    /**
     * 获取java程序当前分配的内存总量
     * MB
     */
    public static float getCurrentTotalMemory() {
        String info = "";
        // Bytes divided by 1024*1024 give MB; for example, 268435456 bytes becomes 256.0.
        float maxMemory = (float) (1.0 * Runtime.getRuntime().maxMemory() / (1024 * 1024));
        info += ("maxMemory | " + maxMemory + " ");

        float totalMemory = (float) (1.0 * Runtime.getRuntime().totalMemory() / (1024 * 1024));
        info += ("totalMemory | " + totalMemory + " ");

        float freeMemory = (float) (1.0 * Runtime.getRuntime().freeMemory() / (1024 * 1024));
        info += ("freeMemory | " + freeMemory);

        android.util.Log.d("MemoryUtil", "memory info: " + info);
        return (float) totalMemory;
    }

    /**
     * 获取java程序当前分配的内存余量
     */
    public static float getCurrentFreeMemory() {
        String info = "";
        float maxMemory = (float) (1.0 * Runtime.getRuntime().maxMemory() / (1024 * 1024));
        info += ("maxMemory | " + maxMemory + " ");

        float totalMemory = (float) (1.0 * Runtime.getRuntime().totalMemory() / (1024 * 1024));
        info += ("totalMemory | " + totalMemory + " ");

        float freeMemory = (float) (1.0 * Runtime.getRuntime().freeMemory() / (1024 * 1024));
        info += ("freeMemory | " + freeMemory);

        android.util.Log.d("MemoryUtil", "memory info: " + info);
        // Free memory counts only unused space inside the heap already allocated (totalMemory),
        // not the headroom up to maxMemory.
        return (float) freeMemory;
    }
}
