package org.cyveria.mirror.sdk;

/**
 * Results of a QR code request: the code string on success, or a failure or error code with its
 * reason.
 */
public interface QRCodeResultListener {
    /**
     * 获取二维码成功
     * @param codePairs String
     */
    void onReallySuccess(String codePairs);

    /**
     * 获取二维码失败
     * @param errorReason String
     */
    void onFailure(String errorReason);

    /**
     * 获取二维码返回错误代码
     * @param errorCode int
     * @param errorReason String
     */
    void onCodeError(int errorCode, String errorReason);
}
