/*
 * Works out the video size to request and the centred rectangle it occupies inside a display area.
 * makeRequestedVideoSize uses the caller's w and h when the settings have a zero width or height,
 * and the settings' size otherwise. makeViewport then scales that size uniformly to fit if asked,
 * rounds it to even numbers, clamps it and centres it.
 */
package org.cyveria.mirror.sink.video;

import android.graphics.Rect;

public class DimensionUtils {
    private DimensionUtils() {}

    public static Rect makeRequestedVideoSize(int w, int h, ScreenSettings screenSettings) {
        if (screenSettings.isNativeSize()) {
            return new Rect(0, 0, w, h);
        }
        return new Rect(0, 0, screenSettings.getWidth(), screenSettings.getHeight());
    }

    public static Rect makeViewport(int maxWidth, int maxHeight, Rect requestedVideoSize, ScreenSettings screenSettings) {
        // Right and bottom serve as width and height, which holds for the origin-based rectangles
        // makeRequestedVideoSize returns.
        float viewportWidth = requestedVideoSize.right;
        float viewportHeight = requestedVideoSize.bottom;

        if (screenSettings.isScaled()) {
            // Find most appropriate scale to fit
            final float scale = Math.min(maxWidth/viewportWidth, maxHeight /viewportHeight);
            viewportWidth *= scale;
            viewportHeight *= scale;
        }

        // Round, then truncate the viewport down to a multiple of two.
        viewportWidth = Math.round(viewportWidth) / 2 * 2;
        viewportHeight = Math.round(viewportHeight) / 2 * 2;

        // Clamp to the max dimensions.
        viewportWidth = Math.min(viewportWidth, maxWidth);
        // The clamp only matters without scaling, when the requested size exceeds the area, and
        // then x or y becomes 0.
        viewportHeight = Math.min(viewportHeight, maxHeight);

        // Center the viewport
        final int x = (maxWidth - (int)viewportWidth)/2;
        final int y = (maxHeight - (int)viewportHeight)/2;

        return new Rect(x, y, x + (int)viewportWidth, y +(int)viewportHeight);
    }

    public static class ScreenSettings{
        private final int mWidth;
        private final int mHeight;
        private final float mAdvertisedDpi;
        private final float mPhysicalDpi;
        private final boolean mScale;

        public ScreenSettings(int width, int height, float advertisedDpi, float physicalDpi, boolean scale) {
            mWidth = width;
            mHeight = height;
            mAdvertisedDpi = advertisedDpi;
            mPhysicalDpi = physicalDpi;
            mScale = scale;
        }

        public final int getWidth() { return mWidth; };

        public final int getHeight() {
            return mHeight;
        }

        public final boolean isNativeSize() {
            // A zero in either dimension selects native size.
            return mWidth == 0 || mHeight == 0;
        }

        public final boolean isScaled() {
            return mScale;
        }

        public final float getEmulatedDpi() {
            return mAdvertisedDpi;
        }

        public final float getPhysycalDpi() {
            return mPhysicalDpi;
        }
    }
}
