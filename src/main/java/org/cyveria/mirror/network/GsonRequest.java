/*
 * Subclass of BaseRequest that passes every argument through unchanged. Its getHeaders override
 * only defers to the parent, so requests keep BaseRequest's headers, body and parsing.
 */
package org.cyveria.mirror.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.Map;

public class GsonRequest<T> extends BaseRequest<T>{
	private final Response.Listener<T> mListener;
    private final Class<T> mClass;

    public GsonRequest(int method, String url, Map<String, String> params,Class<T> clazz, Response.Listener<T> listener,
                                    Response.ErrorListener errorListener) {
    	super(method,url,params,clazz,listener,errorListener);
    	mClass = clazz;
    	mListener = listener;
    }
    
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
		return super.getHeaders();
	}
}
