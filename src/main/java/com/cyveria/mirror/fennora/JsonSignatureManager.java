package com.cyveria.mirror.fennora;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON body of a request to the companion's server and its signature: the MD5 of the body,
 * kept in {@link #sign} for the URL.
 */
public class JsonSignatureManager {

    public static String sign = "";

    public static JSONObject getCarbitJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("uuid", FennoRaConfigManager.getInstance().getDeviceUuid());
            json.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            android.util.Log.e("JsonSignatureManager", "getCarbitJSONObject: " + e);
        }
        sign = CarbitSignature.md5(json.toString());
        return json;
    }
}
