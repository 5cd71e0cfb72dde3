/*
 * Groups the callbacks the proxy manager invokes: one for connection state changes and one for
 * each kind of query reply.
 */
package net.fennora.service.proxy;

public interface IEasyProxyCallback {
    interface IEasyProxyInitCallback {
        void onProxyConnectionStateChange(boolean connected);
    }

    interface IQrRegisterInfoCallback {
        void onQrRegisterInfoReply(String qrString);
    }

    interface ISpeedPlayAuthCallback {
        void onSpeedPlayAuthResult(int replyCode, String replyMsg);
    }

    interface IQueryUuidCallback {
        void onQueryUuidResult(String uuid);
    }
}
