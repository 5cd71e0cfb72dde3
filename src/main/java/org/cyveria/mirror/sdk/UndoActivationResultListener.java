package org.cyveria.mirror.sdk;

/**
 * Results of undoing activation: success with no data, or a failure or error code with its reason.
 */
public interface UndoActivationResultListener {
    /**
     * 撤销激活成功
     */
    void onReallySuccess();
    /**
     * 撤销激活请求失败
     * @param errorReason String
     */
    void onFailure(String errorReason);

    /**
     * 撤销激活返回错误代码
     * @param errorCode int
     * @param errorReason String
     */
    void onCodeError(int errorCode, String errorReason);
}
