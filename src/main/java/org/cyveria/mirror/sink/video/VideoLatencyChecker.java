/*
 * Estimates the delay between a touch and its effect on screen by timing from a non-down input
 * event to the decode finish of the first unusually large frame whose decoding starts afterwards.
 * onDecodingStart keeps a two-frame running average of ordinary frame sizes. While a check is
 * armed, a frame more than four times that average and over 4096 bytes is taken as the response,
 * and its presentation time is remembered. onDecodingFinish with that timestamp records the
 * elapsed time and disarms the check, and getLatestLatency reports it, or 0 when it exceeds 500
 * ms.
 */
package org.cyveria.mirror.sink.video;

import android.util.Log;
import android.view.MotionEvent;

public class VideoLatencyChecker {
    private static final boolean DBG = false;
    private static final String TAG = "VIDEO";
    private static final int NUM_FRAMES_FOR_AVERAGE_SIZE = 2;
    /**
     * After a large frame is picked, the next two frames are skipped for both detection and
     * averaging.
     */
    private static final int NO_LATENCY_CHECK_PERIOD = 2;
    private static final int FRAME_SIZE_MULTIPLIER = 4;
    private static final int FRAME_SIZE_THRESHOLD = 4096;
    private static final long LATENCY_IGNORE_ABOVE_THIS = 500;

    // Moving window of NUM_FRAMES_FOR_AVERAGE_SIZE frames' sizes to get the average
    private final int[] mFrameSizes = new int[NUM_FRAMES_FOR_AVERAGE_SIZE];
    private int mCurrentFrameLocation = 0;
    private int mAverageFrameSize = 0;
    private int mFrameSize = 0;

    private int mNoLatencyCheckCounter = 0;

    private long mInputEventTimeMsVideo = 0;

    private long mDecodingStartTimeMs;
    private long mPresentationTimeUs = 0;
    private boolean mVideoLatencyCheckOngoing = false;

    private long mLatestVideoLatency = 0;

    public synchronized void onInputEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mVideoLatencyCheckOngoing = false;
            // ACTION_DOWN also clears the skip counter, so detection resumes on the very next
            // frame.
            mNoLatencyCheckCounter = 0;
        } else {
            final long currentTimeMs = System.currentTimeMillis();
            // The latency is therefore measured from the first non-down event since the last
            // ACTION_DOWN or finished check.
            if (!mVideoLatencyCheckOngoing) {
                //Don't restart checks
                mInputEventTimeMsVideo = currentTimeMs;
                mVideoLatencyCheckOngoing = true;
            }
        }
    }

    public synchronized void onDecodingStart(final int size, final long presentationTimeUs) {
        // The average must already be above zero, so no frame can be picked until at least one
        // size sample has been added.
        if (mNoLatencyCheckCounter > 0) {
            mNoLatencyCheckCounter--;
        } else if ((mAverageFrameSize > 0
                && mVideoLatencyCheckOngoing
                && (size > (mAverageFrameSize * FRAME_SIZE_MULTIPLIER))
                && (size > FRAME_SIZE_THRESHOLD))) {
            //Track latency correlated to frames with large sizes
            mDecodingStartTimeMs = System.currentTimeMillis();
            mPresentationTimeUs = presentationTimeUs;
            mNoLatencyCheckCounter = NO_LATENCY_CHECK_PERIOD;
            mFrameSize = size;
            if (DBG) Log.d(TAG, "Start video latency check");
        } else {
            //Add latest sample
            final int previousSize = mFrameSizes[mCurrentFrameLocation];
            final int newSize = size;
            // This is integer arithmetic: starting from a window of [0, 0], a 3000-byte frame
            // gives an average of 1500, and then a 3001-byte frame adds 3001 / 2 = 1500, giving
            // 3000. A later 13000-byte frame exceeds both 12000 and 4096, so it would start a
            // check.
            mAverageFrameSize += (newSize - previousSize) / NUM_FRAMES_FOR_AVERAGE_SIZE;
            mFrameSizes[mCurrentFrameLocation] = newSize;
            // Move to next spot in window
            mCurrentFrameLocation++;
            if (mCurrentFrameLocation >= NUM_FRAMES_FOR_AVERAGE_SIZE) {
                mCurrentFrameLocation = 0;
            }
        }
    }

    public synchronized void onDecodingFinish(final long presentationTimeUs) {
        // The match is on presentation time alone; whether a check is armed is not checked here.
        if (presentationTimeUs == mPresentationTimeUs) {
            //Video Render time - note latency
            mLatestVideoLatency = (System.currentTimeMillis() - mInputEventTimeMsVideo);
            if (DBG) Log.d(TAG, "Video render time w/ latency check : " + mLatestVideoLatency +
                    ", size : " + mFrameSize + ", average size : " + mAverageFrameSize);
            mVideoLatencyCheckOngoing = false;
            mInputEventTimeMsVideo = 0;
        }
    }

    public synchronized long getLatestLatency() {
        // The stored value is kept, so the getter keeps returning 0 until a new measurement
        // replaces it.
        if (mLatestVideoLatency > LATENCY_IGNORE_ABOVE_THIS) {
            if (DBG) Log.e(TAG, "Invalid video latency: " + mLatestVideoLatency);
            return 0;
        }
        return mLatestVideoLatency;
    }

}
