package com.cyveria.android.projection.protocol;

/**
 * 管理了一些各自独立在运行的模块可能需要互相发信息时用到的消息ID宏。
 */
public class HandlerMsgId {
    /**
     * {@link InputOutputThreads} 的reader线程终止时的消息ID宏。
     *
     * <p>obj: 无</p>
     */
    public static final int READER_TERMINATED = 1000;

    /**
     * {@link InputOutputThreads} 读/写设备发生IO错误的消息ID宏。
     *
     * <p>obj: {@link java.io.IOException} 包含详细的错误信息。</p>
     */
    public static final int ON_IO_ERROR = 1001;
}
