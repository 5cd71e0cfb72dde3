package org.cyveria.mirror.sdk;

import java.util.List;

import org.cyveria.mirror.headunit.SoftProduct;

/**
 * Results of a product list request: the list on success, a failed request with its reason, or an
 * error code with its reason.
 */
public interface ProductListResultListener {
    /**
     * 获取产品列表成功
     * @param productList List<SoftProduct> 产品列表
     */
    void onReallySuccess(List<SoftProduct> productList);

    /**
     * 获取产品列表失败
     * @param errorReason String
     */
    void onFailure(String errorReason);

    /**
     * 获取产品列表返回错误代码
     * @param errorCode int
     * @param errorReason String
     */
    void onCodeError(int errorCode, String errorReason);
}
