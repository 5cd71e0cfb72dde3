/*
 * Volley JSON request with a fixed retry policy. It decodes the body using the charset from the
 * response headers, falling back to the protocol charset, and builds a JSONObject for the
 * listener.
 */
package org.cyveria.mirror.network;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjRequest extends JsonObjectRequest {
    public JsonObjRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
    
    @Override
	  public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
	          // As in BaseRequest, the argument is ignored: every request gets a 15000 ms timeout
	          // and one retry, which then waits 30000 ms.
	          return super.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
	  }




    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            Log.d("Net", "return json is: " + jsonString);
            
            // A body that is not a JSON object, such as an array or an empty string, fails here
            // and reaches the error listener as a ParseError.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
        	Log.d("Net", "解析Encoding错误");
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
        	Log.d("Net", "Gson解析错误");
            return Response.error(new ParseError(je));
        }
    }
}
