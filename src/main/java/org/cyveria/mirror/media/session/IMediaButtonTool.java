package org.cyveria.mirror.media.session;

import android.view.KeyEvent;

/**
 * Hears the media buttons that reach the app.
 */
public interface IMediaButtonTool {

    void onMediaButtonEvent(KeyEvent keyEvent);
}
