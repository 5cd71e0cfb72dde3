package org.cyveria.mirror.touch;

import android.view.MotionEvent;

/**
 * An SDK user's view of the touches on the projection surface.
 */
public interface MirrorOnTouchListener {

    void onTouchEvent(MotionEvent event);
}
