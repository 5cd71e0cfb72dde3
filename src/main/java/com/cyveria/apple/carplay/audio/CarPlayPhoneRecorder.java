/*
 * Records raw phone PCM to a debug file when the system property is exactly "1". The singleton
 * uses double-checked locking, and the constructor creates an "h264data" folder in external
 * storage only when debugging is on. Callers run prepareStart, then record for each chunk, then
 * stop. With debugging off, each method only logs or does nothing.
 */
package com.cyveria.apple.carplay.audio;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cyveria.mirror.support.tool.MirrorSystemProperties;

public class CarPlayPhoneRecorder {
    private static final String TAG = "CarPlayPhoneRecorder";
    /**
     * It is volatile so that the double-checked lock in getInstance never hands out a partly built
     * instance.
     */
    private static volatile CarPlayPhoneRecorder instance;
    private static final Object mLock = new Object();
    /**
     * Only ever set to true, by the constructor, so it stays on for the life of the process once
     * the property matched.
     */
    private static boolean PCM_DEBUG = false;

    private CarPlayPhoneRecorder() {
        String value = MirrorSystemProperties.getSystemProperty("sys.speedplay.h264record.debug.enable", "");
        if ("1".equals(value)) {
            PCM_DEBUG = true;
        }

        if (PCM_DEBUG) {
            // mParent is only set when debugging is on, and prepareStart reads it only under the
            // same condition.
            mParent = new File(Environment.getExternalStorageDirectory().getPath() + "/h264data");
            if (!mParent.exists()) {
                mParent.mkdirs();
            }
        }

    }

    public static CarPlayPhoneRecorder getInstance() {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new CarPlayPhoneRecorder();
                }
            }
        }
        return instance;
    }


    File mParent = null;
    File mRecordingFile = null;
    private DataOutputStream dos = null;

    public void prepareStart() {
        Log.d(TAG, "prepareStart");
        if (PCM_DEBUG) {
            // Deleting the old file means each session starts from an empty CarPlayPhone.pcm
            // rather than appending.
            mRecordingFile = new File(mParent, "CarPlayPhone.pcm");
            if (mRecordingFile.exists()) {
                mRecordingFile.delete();
            }
            try {
                mRecordingFile.createNewFile();
                dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mRecordingFile)));
            } catch (IOException e) {
                // On failure dos keeps its previous value, and record then writes to whatever
                // stream that holds.
                e.printStackTrace();

            }
        }
    }

    public void record(byte[] pcm) {
        if (PCM_DEBUG) {
            try {
                if (dos != null) {
                    // Writes go through the buffered stream, so data may not reach the disk until
                    // the buffer fills or stop flushes it.
                    dos.write(pcm);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        Log.d(TAG, "stop");
        if (PCM_DEBUG) {
            if ( dos != null) {
                // Flush and close have separate try blocks, so a failed flush still closes the
                // file; dos is not set to null afterwards.
                try {
                    dos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
