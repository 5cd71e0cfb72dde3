/*
 * Hands out and recycles heap ByteBuffers from three static free lists, picked by requested size
 * in getBuffer and by capacity in returnBuffer. The lists and locks are static, so all instances
 * share them, and each constructor call adds another 10 medium, 10 large and 60 small buffers.
 * getBuffer pops from its list, or allocates a fresh buffer of exactly the requested size when the
 * list is empty or the popped buffer is too small. Each lock is held only around the list
 * operation.
 */
package org.cyveria.mirror.sink.video;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Pool of heap buffers in three classes (up to 512 bytes, up to 16 KiB, larger), each with its
 * own free list and lock. Heap buffers, as their users read them through array(), which a JVM's
 * direct buffers do not have.
 */
public class BufferPool {

    /**
     * This is only the preallocated size: the large class has no upper bound, so requests above
     * 256 KiB always get a new allocation.
     */
    private static final int LARGE_BUFFER_SIZE = 256 * 1024;
    private static final int MEDIUM_BUFFER_LIMIT = 16 * 1024;
    private static final int SMALL_BUFFER_LIMIT = 512;

    private static final int NUM_INITIAL_MEDIUM_LARGE_BUFFERS = 10;
    private static final int NUM_INITIAL_SMALL_BUFFERS = 60;

    private static final ReentrantLock mSmallBufferLock = new ReentrantLock();
    private static final ReentrantLock mMediumBufferLock = new ReentrantLock();
    private static final ReentrantLock mLargeBufferLock = new ReentrantLock();

    private static final LinkedList<ByteBuffer> mSmallFreeBuffers = new LinkedList<ByteBuffer>();
    private static final LinkedList<ByteBuffer> mMediumFreeBuffers = new LinkedList<ByteBuffer>();
    private static final LinkedList<ByteBuffer> mLargeFreeBuffers = new LinkedList<ByteBuffer>();

    public BufferPool() {
        for (int i = 0; i < NUM_INITIAL_MEDIUM_LARGE_BUFFERS; i++) {
            mMediumFreeBuffers.add(ByteBuffer.allocate(MEDIUM_BUFFER_LIMIT));
            mLargeFreeBuffers.add(ByteBuffer.allocate(LARGE_BUFFER_SIZE));
        }

        for (int i = 0; i < NUM_INITIAL_SMALL_BUFFERS; i++) {
            mSmallFreeBuffers.add(ByteBuffer.allocate(SMALL_BUFFER_LIMIT));
        }
    }

    public static ByteBuffer getBuffer(final int size) {
        final LinkedList<ByteBuffer> queue;
        final ReentrantLock lock;
        if (size <= SMALL_BUFFER_LIMIT) {
            queue = mSmallFreeBuffers;
            lock = mSmallBufferLock;
        } else if (size <= MEDIUM_BUFFER_LIMIT) {
            queue = mMediumFreeBuffers;
            lock = mMediumBufferLock;
        } else {
            queue = mLargeFreeBuffers;
            lock = mLargeBufferLock;
        }
        lock.lock();
        if (queue.isEmpty()) {
            lock.unlock();
            return ByteBuffer.allocate(size);
        } else {
            final ByteBuffer byteBuffer = queue.removeFirst();
            lock.unlock();
            // For example, a request of 300,000 bytes pops a 262,144-byte buffer, which is too
            // small, so a new 300,000-byte buffer is returned instead.
            if (byteBuffer.capacity() < size) {
                return ByteBuffer.allocate(size);
            }
            // The limit hides the spare capacity, so callers see exactly size bytes, and the
            // position is 0 because returnBuffer rewinds.
            byteBuffer.limit(size);
            return byteBuffer;
        }
    }

    public static void returnBuffer(final ByteBuffer byteBuffer) {
        final int capacity = byteBuffer.capacity();
        byteBuffer.limit(capacity);
        byteBuffer.rewind();
        final LinkedList<ByteBuffer> queue;
        final ReentrantLock lock;
        // Classified by capacity, not by the size first requested, so an exact 1,000-byte
        // allocation joins the medium list and a 20,000-byte one joins the large list.
        if (capacity <= SMALL_BUFFER_LIMIT) {
            queue = mSmallFreeBuffers;
            lock = mSmallBufferLock;
        } else if (capacity <= MEDIUM_BUFFER_LIMIT) {
            queue = mMediumFreeBuffers;
            lock = mMediumBufferLock;
        } else {
            queue = mLargeFreeBuffers;
            lock = mLargeBufferLock;
        }
        lock.lock();
        // Pushing at the front while getBuffer removes from the front makes each list last-in
        // first-out, so the most recently returned buffer is reused first.
        queue.addFirst(byteBuffer);
        lock.unlock();
    }
}
