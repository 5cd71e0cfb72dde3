package org.cyveria.mirror.voice;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * The head unit's microphone for a phone session: started with the session's format, read into
 * the session's buffer, stopped when the session ends its capture.
 */
public class HalPcmRecorder {

    private static final String TAG = "HalPcmRecorder";
    private static HalPcmRecorder sInstance;
    private AudioRecord mAudioRecord;

    public static synchronized HalPcmRecorder getInstance() {
        if (sInstance == null) {
            sInstance = new HalPcmRecorder();
        }
        return sInstance;
    }

    /**
     * @param sampleRate Hz
     * @param channels   1 or 2
     * @param bits       8 or 16
     * @param periodMs   the buffer's length in milliseconds
     */
    @SuppressLint("MissingPermission")
    public synchronized int audio_record_start(int sampleRate, int channels, int bits, int periodMs) {
        audio_record_stop();
        int channelMask = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int encoding = bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        int min = AudioRecord.getMinBufferSize(sampleRate, channelMask, encoding);
        int wanted = sampleRate * channels * Math.max(bits / 8, 1) * periodMs / 1000;
        try {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelMask, encoding, Math.max(min, wanted));
            mAudioRecord.startRecording();
            return 0;
        } catch (Exception e) {
            Log.e(TAG, "audio_record_start: " + e);
            if (mAudioRecord != null) {
                mAudioRecord.release();
            }
            mAudioRecord = null;
            return -1;
        }
    }

    /** Bytes read into buf, or -1 when not recording. */
    public synchronized int audio_record_read(byte[] buf, int size) {
        return mAudioRecord == null ? -1 : mAudioRecord.read(buf, 0, size);
    }

    public synchronized void audio_record_stop() {
        if (mAudioRecord != null) {
            try {
                mAudioRecord.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "audio_record_stop: " + e);
            }
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }
}
