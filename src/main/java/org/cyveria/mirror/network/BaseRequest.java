/*
 * Volley request that sends form parameters and turns the response body into an instance of tClass
 * with Gson, passing the result to the success listener. Volley calls getParams to build the body,
 * then parseNetworkResponse, then deliverResponse with the parsed object.
 */
package org.cyveria.mirror.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class BaseRequest<T> extends Request<T>{
	private final Response.Listener<T> mListener;
    private Class<T> tClass;
   
    
    /**
     * Returned unchanged by getParams, which Volley encodes as the form body of a POST.
     */
    private Map<String, String> params;

    public BaseRequest(int method, String url, Map<String, String> params,Class<T> tClass,Response.Listener<T> listener,
                                    Response.ErrorListener errorListener) {
        super(method,url,errorListener);
        this.tClass = tClass;
		this.params = params;
		this.mListener = listener;
    }
    
    @Override
    protected void deliverResponse(T response) {
        // mListener is called without a null check, so callers must supply a listener.
        mListener.onResponse(response);
    }
    
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}
    
  //设置超时时间，重试机制
		@Override
		public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
			// The given policy is ignored in favour of a fixed one: 10000 ms timeout and 1 retry
			// with multiplier 1.0, so the retry waits 10000 + 10000 × 1.0 = 20000 ms. The Volley
			// Request constructor calls setRetryPolicy itself, so this applies from construction.
			return super.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		}
		
		@Override
		protected Response<T> parseNetworkResponse(NetworkResponse response) {
		        try {
		            // The body is decoded as UTF-8 whatever the response charset header says. JSON
		            // that does not fit tClass becomes a ParseError, which Volley sends to the
		            // error listener.
		            String jsonString = new String(response.data,"UTF-8");
		            Log.d("Net", "return json is: " + jsonString);
		            return Response.success(new Gson().fromJson(jsonString, tClass),
		                    HttpHeaderParser.parseCacheHeaders(response));
		        } catch (UnsupportedEncodingException e) {
		        	Log.d("Net", "解析Encoding错误");
		            return Response.error(new ParseError(e));
		        }  catch (JsonSyntaxException e) {
		        	Log.d("Net", "Gson解析错误");
		            return Response.error(new ParseError(e));
		        }
		}

}
