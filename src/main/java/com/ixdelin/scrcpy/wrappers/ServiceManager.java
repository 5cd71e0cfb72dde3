package com.ixdelin.scrcpy.wrappers;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * The system services behind the wrappers, reached through the hidden android.os.ServiceManager
 * and each service's Stub.asInterface.
 */
public final class ServiceManager {

    private DisplayManager displayManager;
    private WindowManager windowManager;

    private IInterface getService(String service, String type) {
        try {
            Class<?> sm = Class.forName("android.os.ServiceManager");
            IBinder binder = (IBinder) sm.getMethod("getService", String.class).invoke(null, service);
            Method asInterface = Class.forName(type + "$Stub").getMethod("asInterface", IBinder.class);
            return (IInterface) asInterface.invoke(null, binder);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public DisplayManager getDisplayManager() {
        if (displayManager == null) {
            displayManager = new DisplayManager(getService("display", "android.hardware.display.IDisplayManager"));
        }
        return displayManager;
    }

    public WindowManager getWindowManager() {
        if (windowManager == null) {
            windowManager = new WindowManager(getService("window", "android.view.IWindowManager"));
        }
        return windowManager;
    }
}
