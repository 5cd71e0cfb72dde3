package org.cyveria.mirror.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue, made on the context given at start-up.
 */
public class VolleyRequestQueue {

    private static Context sContext;
    private static RequestQueue sQueue;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static synchronized RequestQueue getInstance() {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(sContext);
        }
        return sQueue;
    }
}
