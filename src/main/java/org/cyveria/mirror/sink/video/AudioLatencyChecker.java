/*
 * Measures the time from a touch event other than ACTION_DOWN to the decode of the first audio
 * buffer received after it. onInputEvent stamps the time, clears the tracked presentation time and
 * arms the check, while ACTION_DOWN only disarms it. onReceived keeps the first presentation time
 * that arrives after that. onDecoded finishes the check when that same timestamp is decoded while
 * armed, and stores the elapsed milliseconds if they exceed 100.
 */
package org.cyveria.mirror.sink.video;

import android.view.MotionEvent;

public class AudioLatencyChecker {
    private long mInputEventTimeMs = 0;
    private long mLastPresentationTimeUs;

    private boolean mLatencyCheckOngoing = false;

    private long mLatestLatency;
    private static final int MIN_AUDIO_LATENCY = 100;

    public synchronized void onInputEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLatencyCheckOngoing = false;
        } else {
            mInputEventTimeMs = System.currentTimeMillis();
            mLastPresentationTimeUs = 0;
            mLatencyCheckOngoing = true;
        }
    }

    public synchronized void onReceived(final long presentationTimeUs) {
        // Zero doubles as "nothing tracked", so only the first buffer after an input event is
        // kept, and a buffer whose real timestamp is 0 can never complete a check.
        if (mLastPresentationTimeUs == 0) {
            mLastPresentationTimeUs = presentationTimeUs;
        }
    }

    public synchronized void onDecoded(final long presentationTimeUs) {
        if (presentationTimeUs == mLastPresentationTimeUs
                && mLatencyCheckOngoing
                && presentationTimeUs != 0) {
            //Audio track written out
            mLatencyCheckOngoing = false;
            final long latency = System.currentTimeMillis() - mInputEventTimeMs;
            //Ignore cases where the latency is very small - likely a frame update
            if (latency > MIN_AUDIO_LATENCY) {
                mLatestLatency = latency;
            }
            mLastPresentationTimeUs = 0;
        }
    }

    public long getLatestLatency() {
        return mLatestLatency;
    }
}
