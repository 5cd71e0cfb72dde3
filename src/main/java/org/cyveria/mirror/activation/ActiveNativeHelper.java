package org.cyveria.mirror.activation;

import android.os.Process;
import android.util.Log;

/**
 * Raises a process's scheduling priority for the activation work; keeps the callback that the
 * activation manager listens on.
 */
public class ActiveNativeHelper {

    private final ActiveHelperJniCallback mCallback;

    public ActiveNativeHelper(ActiveHelperJniCallback callback) {
        mCallback = callback;
    }

    /** 0 when the priority of pid was raised, -1 when the system refused. */
    public int nice(int pid) {
        try {
            Process.setThreadPriority(pid, Process.THREAD_PRIORITY_FOREGROUND);
            return 0;
        } catch (Exception e) {
            Log.e("ActiveNativeHelper", "nice " + pid + ": " + e);
            return -1;
        }
    }

    public interface ActiveHelperJniCallback {
        void sayHello();

        void sayRejected();

        void sayByeBye();

        void post(String message);
    }
}
