/*
 * Wraps the window service interface that ServiceManager obtains, and reaches watchRotation by
 * reflection because the interface is held only as IInterface.
 */
package com.ixdelin.scrcpy.wrappers;

import android.os.IInterface;
import android.view.IRotationWatcher;

/**
 * The window service: rotation watching on a display.
 */
public final class WindowManager {

    private final IInterface manager;

    public WindowManager(IInterface manager) {
        this.manager = manager;
    }

    public void registerRotationWatcher(IRotationWatcher rotationWatcher, int displayId) {
        try {
            manager.getClass().getMethod("watchRotation", IRotationWatcher.class, int.class)
                    .invoke(manager, rotationWatcher, displayId);
        } catch (Exception e) {
            // Any reflection failure, a missing method included, becomes an AssertionError, which
            // a caller's catch (Exception) does not catch.
            throw new AssertionError(e);
        }
    }
}
