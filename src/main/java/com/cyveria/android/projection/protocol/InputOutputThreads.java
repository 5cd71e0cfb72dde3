/*
 * Runs a reader thread and a writer thread over one Transport, with a FrameParser that sizes,
 * consumes and supplies frames. The reader reads a 4-byte header and asks the parser for the
 * payload length. It then reads that many bytes into the same buffer and passes header plus
 * payload on. The writer blocks in the parser for the next outgoing frame and writes it, retrying
 * failed writes. Both loops watch one atomic stop flag; stop sets it, shuts the transport, waits
 * briefly and interrupts the writer, and either thread calls stop itself on an I/O failure.
 */
package com.cyveria.android.projection.protocol;

import android.os.Trace;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 匹配一对 reader 和 writer 线程对往返 {@link Transport}.
 */
class InputOutputThreads {
    /**
     * Size of both thread buffers, so a received payload may be at most MAX_FRAME_SIZE - 4 = 65536
     * bytes and an outgoing frame at most 65540.
     */
    private static final int MAX_FRAME_SIZE = 65540;
    private static final String TAG = AndroidHeadUnitLogging.TAG_GAL_RECEIVER;
    private static final boolean VERBOSE_LOGGING_ENABLED = false;
    private static final boolean DBG_TRACE = true;
    private static final int READER_THREAD_PRIORITY = -19;
    private static final int WRITER_THREAD_PRIORITY = -19;

    /**
     * 外部实例与 2 线程通信.
     */
    public interface FrameParser {

        /**
         * 传入收到的原始数据帧.
         *
         * @param incomingFrame 接收到的数据帧.
         * @param frameSize     {@code incomingFrame} 的长度.
         */
        void enqueueIncomingFrame(byte[] incomingFrame, int frameSize);

        /**
         * 需要发送数据时，这里提供真正的数据.
         *
         * @param outgoingFrameBuf 用于存放要发送数据的缓冲区.
         * @return 返回要发送数据的长度.
         */
        int dequeueOutgoingFrame(byte[] outgoingFrameBuf);

        /**
         * 获取数据帧的实际长度，默认是4个字节的数据帧头标实际的数据尺寸.
         *
         * @param headerBuf    包含帧头的数据.
         * @param headerLength 帧头的长度.
         * @return 返回帧头之后要读取的数据长度.
         */
        int getFrameSizeToRead(byte[] headerBuf, int headerLength);

        /**
         * 当读取线程结束.
         */
        void readerTerminated();

        /**
         * 当收发出现错误.
         *
         * @param exception 异常类.
         */
        void onIoError(IOException exception);
    }

    private final FrameParser mFrameParser;
    /**
     * Shared by both threads and stop; requestStop flips it so teardown runs only for the first
     * caller.
     */
    private final AtomicBoolean mStopRequested = new AtomicBoolean(false);
    private Transport mTransport;


    /**
     * Only stores the parser; nothing runs until start.
     */
    public InputOutputThreads(FrameParser rhs) {
        mFrameParser = rhs;
    }

    /**
     * 开始从提供的 {@link Transport} 接收以及发送数据.
     */
    public void start(Transport transport) {
        // The threads are built once per instance, so start can run only once; a second
        // Thread.start throws IllegalThreadStateException.
        mTransport = transport;
        mStopRequested.set(false);
        mReaderThread.start();
        mWriterThread.start();
    }

    /**
     * 请求停止reader和writer线程.
     */
    public void stop() {
        // Returns early when a stop is already under way or start never ran; either worker thread
        // may also reach this after an I/O failure.
        if (!requestStop() || mTransport == null) {
            return;
        }

        // 这将会打断reader mThread.
        mTransport.stopTransport();

        try {
            // 临时等待reader 终止.
            Thread.sleep(200);
            // 打断writer mThread.
            mWriterThread.interrupt();
        } catch (InterruptedException e) {
            Log.e(TAG, "Failed to join. TODO: recover gracefully");
        }
        mTransport = null;
    }

    /**
     * 专门用于处理从 {@link Transport} 接收原始的数据流.
     */
    private final Thread mReaderThread = new Thread("ReaderThread") {
        private static final int HEADER_READ_LENGTH = 4;

        @Override
        public void run() {
            android.os.Process.setThreadPriority(READER_THREAD_PRIORITY);
            // One buffer is reused for every frame, with the header at bytes 0 to 3 and the
            // payload after it, so the parser must copy what it keeps before returning.
            byte[] headerBuf = new byte[MAX_FRAME_SIZE];
            while (!isStopRequested()) {
                if (DBG_TRACE) {
                    Trace.beginSection("readerThread");
                }
                int sz = read(headerBuf, 0, HEADER_READ_LENGTH);
                // Zero means a stop was requested or a read failed before any byte arrived, so the
                // loop condition decides whether to go on.
                if (sz <= 0) {
                    if (DBG_TRACE) {
                        Trace.endSection();
                    }
                    continue;
                } else if (sz != HEADER_READ_LENGTH) {
                    // 这里不应触发
                    Log.e(TAG, "read returned " + sz + " while expecting " + HEADER_READ_LENGTH);
                    if (DBG_TRACE) {
                        Trace.endSection();
                    }
                    break;
                }

                // The parser turns the 4 header bytes into the payload length.
                int len = mFrameParser.getFrameSizeToRead(headerBuf, 4);
                Log.d(TAG, "read len: " + len);

                // Accepts 0 to 65536, the room left after the header; a length of 70000, for
                // example, ends the reader.
                if (len < 0 || len > headerBuf.length - HEADER_READ_LENGTH) {
                    Log.e(TAG, "invalid frame length " + len + ", max " + (headerBuf.length - HEADER_READ_LENGTH));
                    if (DBG_TRACE) {
                        Trace.endSection();
                    }
                    break;
                }

                sz = read(headerBuf, HEADER_READ_LENGTH, len);

                if (sz != len) {
                    Log.e(TAG, "read returned " + sz + " while expecting " + len);
                    if (DBG_TRACE) {
                        Trace.endSection();
                    }
                    break;
                }

                if (!isStopRequested()) {
                    // The frame size counts the header, so a 100-byte payload arrives as size 104;
                    // frames finished after a stop request are dropped.
                    mFrameParser.enqueueIncomingFrame(headerBuf, HEADER_READ_LENGTH + sz);
                }
                if (DBG_TRACE) {
                    Trace.endSection();
                }
            }

            // Runs on every exit, whether from a stop or an error, so the parser learns the reader
            // is gone.
            mFrameParser.readerTerminated();
        }

        /**
         * 尝试从 mTransport 读取整整 {@code length} 字节的数据. 这将会返回 {@code length} 字节数据，除非失败或者中断.
         *
         * @return 返回读取到的字节数.
         */
        private int read(byte[] headerBuf, int offset, int length) {
            if (DBG_TRACE) {
                Trace.beginSection("read");
            }
            int totalSizeRead = 0;
            // Reads until length bytes are in or a stop is requested, so after a stop it can
            // return fewer bytes than asked.
            while (totalSizeRead < length && !isStopRequested()) {
                try {
                    int sizeRead = mTransport.read(headerBuf, offset + totalSizeRead, length - totalSizeRead);
                    if (sizeRead > 0) {
                        totalSizeRead += sizeRead;
                    }
                    // Short reads and non-positive return values are not treated as errors;
                    // take whatever's there and retry.
                } catch (IOException e) {
                    Log.e(TAG, "Caught exception on read. Exiting." + e);
                    // Stops both threads first, then reports the error; the partial count returned
                    // makes the reader loop end.
                    InputOutputThreads.this.stop();
                    mFrameParser.onIoError(e);
                    break;
                }
            }
            if (DBG_TRACE) {
                Trace.endSection();
            }
            return totalSizeRead;
        }
    };

    /**
     * 专门用于发送数据到 {@link Transport}.
     */
    private final Thread mWriterThread = new Thread("WriterThread") {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(WRITER_THREAD_PRIORITY);
            byte[] buf = new byte[MAX_FRAME_SIZE];
            try {
                while (!isStopRequested()) {
                    if (DBG_TRACE) {
                        Trace.beginSection("writerThread");
                    }

                    // Blocks in the parser until a frame is ready; a result of 0 or less, as when
                    // the wait is interrupted, goes back to the loop check.
                    int sz = mFrameParser.dequeueOutgoingFrame(buf);
                    if (sz <= 0) {
                        // 没有可发送的数据，继续等待.
                        Log.i(TAG, "Writer thread continue.");
                        continue;
                    }
                    if (DBG_TRACE) {
                        Trace.beginSection("write");
                    }

                    int retryCount = 0;
                    // Up to 10 attempts per frame; a successful write breaks out, and a stop
                    // request ends retrying with the frame unsent.
                    while (retryCount < 10 && !isStopRequested()) {
                        try {
                            mTransport.write(buf, 0, sz);
                            break;
                        } catch (IOException e) {
                            ++retryCount;
                            Log.w(TAG, "IOException while writing, retryCount: " + retryCount + " " + e);
                        }
                    }
                    // Ten failures in a row become an IOException that ends the writer through the
                    // handler below.
                    if (retryCount >= 10) {
                        throw new IOException("max retry reached");
                    }
                    if (DBG_TRACE) {
                        // Closes the write and writerThread sections opened above, in reverse
                        // order.
                        Trace.endSection();
                        Trace.endSection();
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "Caught exception on write. Exiting." + e);
                // Same teardown as a failed read: stop both threads, then report.
                InputOutputThreads.this.stop();
                mFrameParser.onIoError(e);
            }
        }
    };

    private boolean isStopRequested() {
        return mStopRequested.get();
    }

    private boolean requestStop() {
        // True only for the call that changes the flag from false to true.
        return !mStopRequested.getAndSet(true);
    }

    private String hexdumpBuffer(byte[] buffer, int size) {
        StringBuilder msg = new StringBuilder();
        // Stops after index 32, so at most 33 bytes print, followed by "..."; a size of 100, for
        // example, gives 33 hex bytes and then "...".
        for (int i = 0; i < size; ++i) {
            msg.append(String.format(" %02x", buffer[i]));
            if (i == 32) {
                msg.append("...");
                break;
            }
        }
        return msg.toString();
    }
}
