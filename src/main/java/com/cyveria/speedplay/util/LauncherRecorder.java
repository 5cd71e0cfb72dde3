/*
 * Lazily created singleton that stores two values shared across the app: a foreground flag and an
 * activity period string. It only keeps and returns them and does no other work.
 */
package com.cyveria.speedplay.util;

public class LauncherRecorder {
    private static final String TAG = LauncherRecorder.class.getSimpleName();
    private boolean foreground;
    private String mActivityPeriod;
    private static volatile LauncherRecorder instance;
    private static final Object mLock = new Object();

    private LauncherRecorder() {

    }

    public static LauncherRecorder getInstance(){
        if(instance ==null){
            synchronized (mLock){
                if(instance ==null){
                    instance =new LauncherRecorder();
                }
            }
        }
        return instance;
    }

    public boolean isForeground() {
        return this.foreground;
    }

    public void setForeground(boolean foreground) {
        // The field is written only when the value changes; the end state is the same either way.
        if (this.foreground != foreground){
            this.foreground = foreground;
        }
    }

    public String getActivityPeriod() {
        return mActivityPeriod;
    }

    /**
     * The string is stored as given, and null is accepted.
     */
    public void setActivityPeriod(String periodStr) {
        this.mActivityPeriod = periodStr;
    }

}
