/*
 * Stand-in for com.orhanobut:logger (not served here): an adapter that writes through
 * android.util.Log with its strategy's tag.
 */
package com.orhanobut.logger;

public class AndroidLogAdapter {

    private final PrettyFormatStrategy strategy;

    public AndroidLogAdapter(PrettyFormatStrategy strategy) {
        this.strategy = strategy;
    }

    void log(int priority, String message) {
        android.util.Log.println(priority, strategy.tag, String.valueOf(message));
    }
}
