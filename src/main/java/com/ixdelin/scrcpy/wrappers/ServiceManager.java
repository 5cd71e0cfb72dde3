package com.ixdelin.scrcpy.wrappers;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The system services behind the wrappers, reached through the hidden android.os.ServiceManager
 * and each service's Stub.asInterface.
 */
public final class ServiceManager {

    private DisplayManager displayManager;
    private WindowManager windowManager;

    /** The service's interface, or null when the service manager has no binder for it. */
    private IInterface getService(String service, String type) {
        try {
            Class<?> sm = Class.forName("android.os.ServiceManager");
            IBinder binder = (IBinder) sm.getMethod("getService", String.class).invoke(null, service);
            if (binder == null) {
                return null;
            }
            Method asInterface = Class.forName(type + "$Stub").getMethod("asInterface", IBinder.class);
            return (IInterface) asInterface.invoke(null, binder);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The display service; where the service manager has none, the one this process already holds. */
    public DisplayManager getDisplayManager() {
        if (displayManager == null) {
            IInterface manager = getService("display", "android.hardware.display.IDisplayManager");
            if (manager == null) {
                try {
                    Class<?> global = Class.forName("android.hardware.display.DisplayManagerGlobal");
                    Object instance = global.getMethod("getInstance").invoke(null);
                    Field dm = global.getDeclaredField("mDm");
                    dm.setAccessible(true);
                    manager = (IInterface) dm.get(instance);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            displayManager = new DisplayManager(manager);
        }
        return displayManager;
    }

    /** The window service; where the service manager has none, the one this process already holds. */
    public WindowManager getWindowManager() {
        if (windowManager == null) {
            IInterface manager = getService("window", "android.view.IWindowManager");
            if (manager == null) {
                try {
                    manager = (IInterface) Class.forName("android.view.WindowManagerGlobal")
                            .getMethod("getWindowManagerService").invoke(null);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            windowManager = new WindowManager(manager);
        }
        return windowManager;
    }
}
