/*
 * Singleton front end for the app's HTTP calls. It builds the full URL and body and hands them to
 * the shared HttpVolley instance, which queues the request and reports back through the listener.
 * Most endpoint paths, the base URL among them, are held encrypted and decrypted on every call
 * through mEncrypDES. The JSON variants copy map parameters key by key into a JSONObject, while
 * postCommon sends them as form fields.
 */
package org.cyveria.mirror.network;

import android.util.Log;

import com.cyveria.mirror.fennora.JsonSignatureManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.cyveria.mirror.util.EncrypDES;

public class HttpClient {

    private static HttpClient httpClient;

    /**
     * Resolved once when the class loads; every request method routes through this one queue
     * wrapper.
     */
    private static HttpVolley httpVolley = HttpVolley.getInstance();
    
    /**
     * If construction throws, this stays null, and each getter below then catches the resulting
     * exception and returns an empty string.
     */
    private EncrypDES mEncrypDES;

    public static final String CARBIT_BASEURL_APP = "http://service.example";
    
    public static final String CARBIT_BASEURL_FILE_APP = "http://service.example";

    public static final String CYVERIA_PROVIDER_SUBMIT = "/provider/submit";//入驻接口
    public static final String CYVERIA_PROVIDER_ACTIVE = "/provider/activate";//入驻激活
    public static final String CYVERIA__PROVIDER_UNDO_ACTIVATION = "/provider/undoActivate";//入驻注销
   

    private HttpClient() {
    	try {
			mEncrypDES = new EncrypDES();// 实例化支持DES算法的密钥
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }

    public static HttpClient getInstance() {
        if (httpClient == null) {
            synchronized (HttpClient.class) {
                if (httpClient == null) {
                    httpClient = new HttpClient();
                }
            }
        }
        return httpClient;
    }

    /**
     * The path is appended to the decrypted base URL; if decryption fails, the base is empty and
     * url is used as given.
     */
    public <T extends BaseResult> void postCommon(String url, Class<T> c, Map<String, String> params, HttpListener<T> l) {
        httpVolley.request(getBASEURL_APP() + url, c, params, l);
    }

    public <T extends BaseJsonResult> void postCyveria(String url, Class<T> c, Map<String, ?> params, HttpJsonListener<T> l){
    	JSONObject jsonObject=new JSONObject();
        // Null or empty params send an empty JSON object. A JSONException stops copying at the
        // failing key, but the request is still sent with the keys copied so far.
        if(params!=null&&params.size()>0){
            try {
                for (String key : params.keySet()) {
					jsonObject.put(key, params.get(key));
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        httpVolley.request(getBASEURL_APP()+url, c, jsonObject, l);
    }

    public <T extends BaseJsonResult> void getCyveria(String url, Class<T> c, Map<String, ?> params, HttpJsonListener<T> l){
    	JSONObject jsonObject=new JSONObject();
        if(params!=null&&params.size()>0){
            try {
                for (String key : params.keySet()) {
					jsonObject.put(key, params.get(key));
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        // Builds the body the same way as postCyveria, but attaches the JSON object to a GET
        // request.
        httpVolley.getRequest(getBASEURL_APP()+url, c, jsonObject, l);
    }

    public <T extends BaseJsonResult> void postCarbit(String url, Class<T> c, Map<String, ?> params, HttpJsonListener<T> l) {
    	// url and params are not used: the body and the sign query value come from
    	// JsonSignatureManager, and the target is the fixed base constant plus /api.php.
    	JSONObject jsonObject=JsonSignatureManager.getCarbitJSONObject();
        String url_tmp = CARBIT_BASEURL_APP+"/api.php?sign="+JsonSignatureManager.sign;
        httpVolley.requestCarbit(url_tmp, c, jsonObject, l);
        Log.d("Net","request:   "+url_tmp+"   params"+jsonObject.toString());
    }

    /**
     * Each getter decrypts a fixed ciphertext with mEncrypDES on every call, with no caching, and
     * returns an empty string if that throws.
     */
    public String getREGISTER() {
        try {
            return mEncrypDES.decrypt("7c282db23047d996292c4af499ee2ff8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getLOGIN() {
        try {
            return mEncrypDES.decrypt("ecdf0ca23edaa4327b143e30bd4f96c7");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getBASEURL_APP() {
        try {
            return mEncrypDES.decrypt("7007acbb9cf9747ffd5d59fb8a372b66280ad9f69856fca7");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getCYVERIA_PRODUCT_LISTS() {
        try {
            return mEncrypDES.decrypt("b40d62f2eb859ff71b81a19d31ceb6bb");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getCYVERIA_DEVICE_CHECK() {
        try {
            return mEncrypDES.decrypt("81da0a65adc336d5b9189b08cac203dabfd01a2148691ead");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getCYVERIA_DEVICE_ACTIVE() {
        try {
            return mEncrypDES.decrypt("81da0a65adc336d54c757ab5832d2c396b2302faf2ab3737");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getCYVERIA_DEVICE_QRCODE() {
        try {
            return mEncrypDES.decrypt("4b4550162fd60c3560bea7cb75c34d34");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getCYVERIA_UNDO_ACTIVATION() {
        try {
            return mEncrypDES.decrypt("81da0a65adc336d57c69579e415c9736");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
