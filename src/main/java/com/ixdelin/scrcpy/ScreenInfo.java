package com.ixdelin.scrcpy;

/**
 * The screen that is projected: the display's size in its natural orientation and the device's
 * current rotation; the projected size follows the rotation.
 */
public final class ScreenInfo {

    private final Size unrotatedSize;
    private final int deviceRotation;

    private ScreenInfo(Size unrotatedSize, int deviceRotation) {
        this.unrotatedSize = unrotatedSize;
        this.deviceRotation = deviceRotation;
    }

    /**
     * maxSize (0 for none) caps the longer side, keeping the aspect and even sides; the crop and
     * the locked orientation are not applied here.
     */
    public static ScreenInfo computeScreenInfo(DisplayInfo displayInfo, android.graphics.Rect crop, int maxSize, int lockedVideoOrientation) {
        int rotation = displayInfo.getRotation();
        Size size = displayInfo.getSize();
        if (rotation % 2 != 0) {
            size = size.rotate();
        }
        int w = size.getWidth();
        int h = size.getHeight();
        if (maxSize > 0 && Math.max(w, h) > maxSize) {
            if (w > h) {
                h = (h * maxSize / w) & ~1;
                w = maxSize & ~1;
            } else {
                w = (w * maxSize / h) & ~1;
                h = maxSize & ~1;
            }
        }
        return new ScreenInfo(new Size(w, h), rotation);
    }

    public ScreenInfo withDeviceRotation(int newRotation) {
        return new ScreenInfo(unrotatedSize, newRotation);
    }
}
