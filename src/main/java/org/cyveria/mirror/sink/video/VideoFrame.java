/*
 * Holds one video frame's buffer, timestamp and session id in public fields, plus a cache flag
 * read and set through accessors.
 */
package org.cyveria.mirror.sink.video;

import java.nio.ByteBuffer;

public class VideoFrame {

    public ByteBuffer data;
    public long timestamp;
    public int sessionId;

    private boolean mCache;

    public VideoFrame(int id, long timestamp, ByteBuffer data) {
        this.data = data;
        this.sessionId = id;
        this.timestamp = timestamp;
    }

    public boolean isCache() {
        return mCache;
    }

    public void setCache(boolean cache) {
        mCache = cache;
    }
}
