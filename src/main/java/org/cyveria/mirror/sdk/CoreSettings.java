/*
 * Read-only view of two mirror display flags; each getter fetches the settings object again from
 * the shared manager singleton and returns one value from it.
 */
package org.cyveria.mirror.sdk;

import org.cyveria.mirror.headunit.Settings;
import org.cyveria.mirror.headunit.SpeedPlayManager;

public class CoreSettings {
    private Settings getMirrorSettings() {
        return SpeedPlayManager.getInstance().getSettings();
    }

    public boolean isFullScreenDisplay() {
        return getMirrorSettings().isFullScreenDisplay();
    }

    public boolean isAutoHideOnDisconnected() {
        return getMirrorSettings().isAutoHideOnDisconnected();
    }
}
