package org.cyveria.mirror.aidl;

interface IDaemonClientInterface {
    void onHandShake(int sequence);
}
