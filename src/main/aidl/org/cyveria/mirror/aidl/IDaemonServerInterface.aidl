package org.cyveria.mirror.aidl;

import org.cyveria.mirror.aidl.IDaemonClientInterface;

interface IDaemonServerInterface {
    void registerCallBack(IDaemonClientInterface callback);
    void unregisterCallBack(IDaemonClientInterface callback);
    void requestHandShake(int sequence);
}
