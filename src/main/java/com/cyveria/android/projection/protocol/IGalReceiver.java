/*
 * Receiver contract: start on a Transport with a status Handler, queue outgoing packets, then
 * stop.
 */
package com.cyveria.android.projection.protocol;

import android.os.Handler;

/**
 * 通过 {@link Transport} 收发数据包的接收端接口.
 */
public interface IGalReceiver {
    void start(Transport transport, Handler h);

    void stop();

    void addPackage(byte[] mBarray);
}
