/*
 * Callbacks for the JSON requests in HttpVolley. Only onReallySuccess must be implemented; the
 * other hooks do nothing, except onFailure, which logs whether the network is available.
 */
package org.cyveria.mirror.network;

import android.util.Log;

import org.cyveria.mirror.util.NetworkUtils;

public abstract class HttpJsonListener<T extends BaseJsonResult> {

    public abstract void onReallySuccess(T result);

    public void onCodeError(int code, String errMsg) {
    }

    public void onTokenOverDue() {
    }

    public void onFailure(String errMsg) {
        if (NetworkUtils.isNetworkAvailable()) {
            Log.d("Net", "服务器繁忙");
        } else {
            Log.d("Net", "请检查网络");
        }
    }

    public void onFinish() {
    }
}
