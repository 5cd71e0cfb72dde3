/*
 * Stand-in for com.orhanobut:logger (not served here): the members that the project calls,
 * logging each line through android.util.Log under every added adapter's tag.
 */
package com.orhanobut.logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Logger {

    private static final List<AndroidLogAdapter> ADAPTERS = new CopyOnWriteArrayList<>();

    private Logger() {
    }

    public static void addLogAdapter(AndroidLogAdapter adapter) {
        ADAPTERS.add(adapter);
    }

    public static void d(String message) {
        for (AndroidLogAdapter adapter : ADAPTERS) {
            adapter.log(android.util.Log.DEBUG, message);
        }
    }

    public static void e(String message) {
        for (AndroidLogAdapter adapter : ADAPTERS) {
            adapter.log(android.util.Log.ERROR, message);
        }
    }
}
