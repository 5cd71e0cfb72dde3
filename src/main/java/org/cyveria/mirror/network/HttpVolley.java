/*
 * Singleton that wraps calls in Volley request objects, adds them to the shared VolleyRequestQueue
 * and maps each outcome onto listener callbacks. The form variant reads the state from a
 * BaseResult that Gson has parsed. The JSON variants read a status or code field from the raw
 * JSONObject and, only on success, parse the whole object again with Gson into the result class.
 * On most paths onFinish is the last call, after the success, code-error or failure callback.
 */
package org.cyveria.mirror.network;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpVolley {

    private static HttpVolley mHttpVolley;
    /**
     * One Gson instance shared by every response callback.
     */
    private Gson gson = new Gson();

    private HttpVolley() {

    }

    public static HttpVolley getInstance() {
        if (mHttpVolley == null) {
            synchronized (HttpVolley.class) {
                if (mHttpVolley == null) {
                    mHttpVolley = new HttpVolley();
                }
            }
        }
        return mHttpVolley;
    }

    public <T extends BaseResult> void request(final String url, final Class<T> c, final Map<String, String> params, final HttpListener<T> httpListener) {
        VolleyRequestQueue.getInstance().add(new GsonRequest<T>(Request.Method.POST, url, params, c, new Response.Listener<T>() {
            @Override
            public void onResponse(T t) {
                Log.d("Net", "response success State :" + t.getState());
                // State 1 means success, and state 0 a server error reported with the fixed code
                // 100; any other state goes to onTokenOverDue. For example, state 2 calls
                // onTokenOverDue and then onFinish.
                if (t.getState() == 1) {
                    httpListener.onReallySuccess(t);
                } else if (t.getState() == 0) {
                    httpListener.onCodeError(100, t.getErrMsg());
                } else {
                    httpListener.onTokenOverDue();
                }

                httpListener.onFinish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("Net", "visit network error:  " + volleyError.getMessage());
                // The Volley message is only logged here; onFailure receives null.
                httpListener.onFailure(null);
                httpListener.onFinish();

            }
        }));
    }

    public <T extends BaseJsonResult> void request(final String url, final Class<T> tClass, final JSONObject jsonObject, final HttpJsonListener<T> httpListener) {
        VolleyRequestQueue.getInstance().add(new JsonObjRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Net", "response -> " + response.toString());
                // With a null listener the request is fire-and-forget; the response is still
                // logged.
                if (httpListener != null) {
                    Log.d("Net", "response onReallySuccess ");
                    try {
                        // getInt throws JSONException when status is missing or not numeric, which
                        // skips both callbacks but still reaches onFinish.
                        int status = response.getInt("status");
                        if (status == 200) {
                            // The response is turned back into text and parsed again, so tClass
                            // receives every field, including status and message.
                            httpListener.onReallySuccess(gson.fromJson(response.toString(), tClass));
                        } else {
                            // getString throws if message is absent, so a non-200 reply without it
                            // produces no onCodeError, only onFinish.
                            String errMsg = response.getString("message");
                            httpListener.onCodeError(status, errMsg);
                        }
                    } catch (JSONException e) {
                    	e.printStackTrace();
                    	Log.d("Net", "deson response ex:  "+e.getMessage());
                    	
                    }
                    
                    httpListener.onFinish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Net", "onErrorResponse,response -> " + error.toString());
                if (httpListener != null) {
                	// onFailure runs first, then one synthetic code error: 985984 when the Volley
                	// message contains SSLHandshakeException, otherwise 985985, which also covers
                	// a null or empty message.
                	httpListener.onFailure(error.getMessage());
                	if (TextUtils.isEmpty(error.getMessage()) || !error.getMessage().contains("SSLHandshakeException")) {
                		httpListener.onCodeError(985985, "Network is unavailable");
                	}else {
                		httpListener.onCodeError(985984, "SSLHandshakeException,time was not synchronized");
                	}
                    httpListener.onFinish();
                }
            }
        }));
    }

    public <T extends BaseJsonResult> void getRequest(final String url, final Class<T> tClass, final JSONObject jsonObject, final HttpJsonListener<T> httpListener) {
        // Same success handling as the POST JSON variant, with the JSON body attached to a GET
        // request.
        VolleyRequestQueue.getInstance().add(new JsonObjRequest(Request.Method.GET, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Net", "response -> " + response.toString());
                if (httpListener != null) {
                    Log.d("Net", "response onReallySuccess ");
                    try {
                        int status = response.getInt("status");
                        if (status == 200) {
                            httpListener.onReallySuccess(gson.fromJson(response.toString(), tClass));
                        } else {
                            String errMsg = response.getString("message");
                            httpListener.onCodeError(status, errMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    httpListener.onFinish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only onFailure is called: there is no synthetic code error, and
                // onFinish is not called on this path.
                if (httpListener != null) {
                    httpListener.onFailure(error.getMessage());
                }
            }
        }));
    }

    public <T extends BaseJsonResult> void requestCarbit(final String url, final Class<T> tClass, final JSONObject jsonObject, final HttpJsonListener<T> httpListener) {
        VolleyRequestQueue.getInstance().add(new JsonObjRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Net", "response -> " + response.toString());
                if (httpListener != null) {
                    Log.d("Net", "response onReallySuccess ");
                    try {
                        // Success here is a code field equal to 0 rather than status 200; any
                        // other code is passed unchanged to onCodeError.
                        int status = response.getInt("code");
                        if (status == 0) {
                            httpListener.onReallySuccess(gson.fromJson(response.toString(), tClass));
                        } else {
                            String errMsg = response.getString("message");
                            httpListener.onCodeError(status, errMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    httpListener.onFinish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Net", "onErrorResponse,response -> " + error.toString());
                if (httpListener != null) {
                	httpListener.onFailure(error.getMessage());
                	// Errors are mapped as in the POST JSON request: onFailure, then 985984 or
                	// 985985, then onFinish.
                	if (TextUtils.isEmpty(error.getMessage()) || !error.getMessage().contains("SSLHandshakeException")) {
                		httpListener.onCodeError(985985, "Network is unavailable");
                	}else {
                		httpListener.onCodeError(985984, "SSLHandshakeException,time was not synchronized");
                	}
                    httpListener.onFinish();
                }
            }
        }));
    }
}
