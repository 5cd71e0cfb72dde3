package org.cyveria.mirror.util;

/**
 * Wraps a posted action so that an exception in it is logged instead of ending the thread.
 */
public class WXThread {

    public static Runnable secure(final Runnable action) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    action.run();
                } catch (Throwable e) {
                    LogUtil.e("WXThread", "secure: " + e);
                }
            }
        };
    }
}
