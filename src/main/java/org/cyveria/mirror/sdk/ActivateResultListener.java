package org.cyveria.mirror.sdk;

/**
 * Results of an activation request: success with a state, a failed request with its reason, or an
 * error code with its reason.
 */
public interface ActivateResultListener {
    /**
     * 激活完成回调
     * @param state 激活状态
     */
    void onReallySuccess(int state);

    /**
     * 请求激活失败
     * @param errorReason String
     */
    void onFailure(String errorReason);

    /**
     * 激活返回错误代码
     * @param errorCode int
     * @param errorReason String
     */
    void onCodeError(int errorCode, String errorReason);
}
