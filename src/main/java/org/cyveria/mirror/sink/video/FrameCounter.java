/*
 * Computes frames per second over windows of at least 500 ms and posts a line of text with the
 * rate and the given video and audio latencies to a TextView. The Handler is bound to the Looper
 * of the thread that constructs the counter, so the text is set on that thread while onRenderFrame
 * may run on another.
 */
package org.cyveria.mirror.sink.video;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.TextView;

public final class FrameCounter {
    private static final String TAG = "VIDEO";
    private static final boolean DBG = true;

    private static final int MIN_UPDATE_PERIOD_MS = 500;

    private long measureStartTime;
    private int numFramesMeasured;
    private long lastFrame;
    private final StringBuffer mFpsStringBuffer = new StringBuffer();
    private final Handler  handler =new Handler();
    private final TextView mFpsTextView;

    public FrameCounter(TextView textView) {
        mFpsTextView = textView;
    }

    public void onRenderFrame(long videoLatency, long audioLatency) {
        long now = SystemClock.elapsedRealtime();
        // The first frame only opens a window and prints nothing.
        if (lastFrame != 0) {
            if (DBG) Log.d(TAG, String.format("Time since last frame: %d ms", now - lastFrame));
            long elapsedFromStart = now - measureStartTime;
            if (elapsedFromStart >= MIN_UPDATE_PERIOD_MS) {
                final String fpsText = mFpsStringBuffer
                        .append("FPS: ")
                        .append((float) (numFramesMeasured * 1000.0 / elapsedFromStart))
                        .append(", v-lat ")
                        .append(videoLatency)
                        .append(", a-lat ")
                        .append(audioLatency)
                        .toString();
                // The text was already copied out by toString, so clearing the shared builder here
                // leaves the posted Runnable unaffected.
                mFpsStringBuffer.delete(0, fpsText.length());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFpsTextView.setText(fpsText);
                        mFpsTextView.invalidate();
                    }
                });

                // With the count at zero, the block below restarts the window at this frame, which
                // becomes the first frame of the new window.
                numFramesMeasured = 0;
            }
        }

        if (numFramesMeasured == 0) {
            measureStartTime = now;
        }

        numFramesMeasured++;
        lastFrame = now;
    }
}
