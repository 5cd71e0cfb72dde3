/*
 * Takes the KeyEvent out of an ACTION_MEDIA_BUTTON broadcast and hands it to MediaButtonManager,
 * which passes it to every registered tool. Other actions, and broadcasts without a key event, are
 * ignored.
 */
package org.cyveria.mirror.headunit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import org.cyveria.mirror.media.session.MediaButtonManager;

/**
 * The media-button receiver that the audio managers register: hands each button on.
 */
public class MusicHeadSetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (keyEvent != null) {
                MediaButtonManager.getInstance().dispatchMediaButton(keyEvent);
            }
        }
    }
}
