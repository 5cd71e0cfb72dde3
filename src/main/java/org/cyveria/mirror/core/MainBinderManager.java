/*
 * Hands out one binder per service name, creating each on first request and returning the same
 * instance afterwards. Example: asking for "bluetooth" twice yields one BluetoothBinder, so this
 * path creates only one BluetoothResponse. An empty, null or unknown name gives null.
 */
package org.cyveria.mirror.core;

import android.os.IBinder;
import android.text.TextUtils;

public class MainBinderManager {
    private static MainBinderManager instance;
    private AudioFocusBinder audioFocusBinder;
    private BluetoothBinder bluetoothBinder;
    private SystemBinder systemBinder;

    private MainBinderManager() {
    }

    protected static MainBinderManager getInstance() {
        // The instance is created on the first call, not at class load.
        if (instance == null) instance = new MainBinderManager();
        return instance;
    }

    protected IBinder getBinderByName(String name) {
        if (TextUtils.isEmpty(name)) return null;
        if ("audio_focus".equals(name)) {
            if (audioFocusBinder == null) audioFocusBinder = new AudioFocusBinder();
            return audioFocusBinder;
        } else if ("system".equals(name)) {
            if (systemBinder == null) systemBinder = new SystemBinder();
            return systemBinder;
        } else if ("bluetooth".equals(name)) {
            if (bluetoothBinder == null) bluetoothBinder = new BluetoothBinder();
            return bluetoothBinder;
        }
        return null;
    }
}
