/*
 * Reads display facts from a display-manager binder object entirely through reflection:
 * getDisplayInfo calls the object's getDisplayInfo(int) and copies its logicalWidth, logicalHeight
 * and rotation fields into a DisplayInfo, while getDisplayIds returns the object's own id array.
 * Any reflective failure is rethrown as an AssertionError.
 */
package com.ixdelin.scrcpy.wrappers;

import android.os.IInterface;

import com.ixdelin.scrcpy.DisplayInfo;
import com.ixdelin.scrcpy.Size;

public final class DisplayManager {
    private final IInterface manager;

    public DisplayManager(IInterface manager) {
        this.manager = manager;
    }

    public DisplayInfo getDisplayInfo(int displayId) {
        try {
            Object displayInfo = manager.getClass().getMethod("getDisplayInfo", int.class).invoke(manager, displayId);
            // A null result for an unknown id is passed on as null rather than raising.
            if (displayInfo == null) {
                return null;
            }
            Class<?> cls = displayInfo.getClass();
            int width = cls.getDeclaredField("logicalWidth").getInt(displayInfo);
            int height = cls.getDeclaredField("logicalHeight").getInt(displayInfo);
            int rotation = cls.getDeclaredField("rotation").getInt(displayInfo);
            return new DisplayInfo(displayId, new Size(width, height), rotation, 0, 0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public int[] getDisplayIds() {
        try {
            return (int[]) manager.getClass().getMethod("getDisplayIds").invoke(manager);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
