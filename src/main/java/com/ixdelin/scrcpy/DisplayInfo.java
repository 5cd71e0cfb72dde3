/*
 * Immutable holder of a display's size and rotation, which ScreenInfo.computeScreenInfo reads.
 */
package com.ixdelin.scrcpy;

/**
 * One display as the display service reports it.
 */
public final class DisplayInfo {

    private final Size size;
    private final int rotation;

    public DisplayInfo(int displayId, Size size, int rotation, int layerStack, int flags) {
        this.size = size;
        this.rotation = rotation;
    }

    public Size getSize() {
        return size;
    }

    /**
     * computeScreenInfo swaps width and height when this value is odd.
     */
    public int getRotation() {
        return rotation;
    }
}
