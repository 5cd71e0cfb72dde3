/*
 * Ties the session to the service's life: every start marks it playing, and destruction marks it
 * stopped. START_STICKY lets the system restart the service after a kill, and onStartCommand
 * ignores the intent, so a null one is harmless.
 */
package org.cyveria.mirror.media.session;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Keeps the app's media session alive while a headset is registered for it.
 */
public class MediaPlaybackService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MediaButtonManager.getInstance().getPlaybackController().requestMediaPlay();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public void onDestroy() {
        MediaButtonManager.getInstance().getPlaybackController().requestMediaStop();
        super.onDestroy();
    }
}
