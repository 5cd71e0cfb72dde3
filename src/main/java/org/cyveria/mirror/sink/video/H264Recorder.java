/*
 * Optionally dumps raw H.264 bytes to a file on external storage, enabled when a system property
 * reads "1". One instance is created lazily through double-checked locking on a volatile field.
 * Callers call prepareStart to open the file, record for each chunk of data, and stop to flush and
 * close. While the flag is off, each method does nothing beyond logging.
 */
package org.cyveria.mirror.sink.video;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cyveria.mirror.support.tool.MirrorSystemProperties;

public class H264Recorder {

    private final static String TAG = "H264Recorder";

    private static final Object mLock = new Object();
    private static volatile H264Recorder instance;
    /**
     * The flag is static and only ever set to true, so once the constructor or prepareStart
     * enables it, it stays on for the life of the process.
     */
    private static boolean H264_DEBUG = false;

    File mParent = null;
    File mRecordingFile = null;
    private DataOutputStream dos = null;

    private H264Recorder() {
        if ("1".equals(MirrorSystemProperties.getSystemProperty("sys.speedplay.h264record.debug.enable", ""))) {
            H264_DEBUG = true;
        }
        if (H264_DEBUG) {
            mParent = new File(Environment.getExternalStorageDirectory().getPath() + "/h264data");
            if (!mParent.exists()) {
                mParent.mkdirs();
            }
        }
    }

    public static H264Recorder getInstance() {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new H264Recorder();
                }
            }
        }
        return instance;
    }

    public void prepareStart() {
        Log.d(TAG, "prepareStart");
        if ("1".equals(MirrorSystemProperties.getSystemProperty("sys.speedplay.h264record.debug.enable", ""))) {
            H264_DEBUG = true;
        }
        if (H264_DEBUG) {
            if (mParent == null) {
                mParent = new File(Environment.getExternalStorageDirectory().getPath() + "/h264data");
                if (!mParent.exists()) {
                    mParent.mkdirs();
                }
            }
            // Each prepareStart deletes the previous file and starts a new, empty one.
            mRecordingFile = new File(mParent, "speedplay.h264");
            if (mRecordingFile.exists()) {
                mRecordingFile.delete();
            }
            try {
                mRecordingFile.createNewFile();
                // The buffered stream writes to disk only when its buffer fills or when stop
                // flushes and closes it.
                dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mRecordingFile)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void record(byte[] data) {
        if (H264_DEBUG) {
            try {
                if (dos != null) {
                    // Bytes are appended exactly as given, with no framing, and nothing is written
                    // until prepareStart has opened a stream.
                    dos.write(data);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        Log.d(TAG, "stop");
        if (H264_DEBUG) {
            if (dos != null) {
                // Flush and close are wrapped separately, so a failed flush still lets close run.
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
