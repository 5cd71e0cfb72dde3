/*
 * Drives the SDK's activation and undo-activation requests through the shared Volley queue and
 * checks what each request carries and how a network refusal is reported. The server can't answer,
 * so the test reads request bodies straight out of the pending queue. It then sleeps and idles the
 * main looper until the listener callback arrives.
 */
package org.cyveria.mirror.activation;

import static org.junit.Assert.assertEquals;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonRequest;
import com.quatetec.speedplay.AppHost;

import org.cyveria.mirror.network.VolleyRequestQueue;
import org.cyveria.mirror.sdk.ActivateResultListener;
import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.cyveria.mirror.sdk.UndoActivationResultListener;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Requests to the licence server, whose hidden address can't be reached here: it refuses. */
@RunWith(RobolectricTestRunner.class)
public class ActivationRequestTest {

    /**
     * Polls up to 100 times, 20 ms apart, for about two seconds. cancelAll with a filter that
     * records each body and returns false reads the pending requests without cancelling any. The
     * cast assumes every queued request is a JsonRequest.
     */
    private static JSONObject awaitRequestBody() throws Exception {
        final List<byte[]> bodies = new ArrayList<>();
        for (int i = 0; i < 100 && bodies.isEmpty(); i++) {
            Thread.sleep(20);
            VolleyRequestQueue.getInstance().cancelAll(new com.android.volley.RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    bodies.add(((JsonRequest<?>) request).getBody());
                    return false;
                }
            });
        }
        // The loop stops at the first poll that sees any request, so more than one body means
        // several requests were pending at the same moment.
        assertEquals(1, bodies.size());
        return new JSONObject(new String(bodies.get(0), "UTF-8"));
    }

    @Test
    public void activationCodeFailsAtTheNetworkAndTheUndoCarriesItsPassword() throws Exception {
        // Starts the services alone, with no activity.
        AppHost.startServices();
        final List<String> heard = new ArrayList<>();
        MirrorSDKManager.getInstance().requestActivateProduct("ABCD1234EFGH", new ActivateResultListener() {
            @Override
            public void onReallySuccess(int state) {
                heard.add("success");
            }

            @Override
            public void onFailure(String errorReason) {
                heard.add("failure");
            }

            @Override
            public void onCodeError(int errorCode, String errorReason) {
                heard.add("code " + errorCode);
            }
        });
        assertEquals("ABCD1234EFGH", awaitRequestBody().getString("activateCode"));
        // Each round sleeps so the network attempt can fail off the main thread, then idles the
        // main looper so a posted result is delivered. The loop stops at the first callback or
        // after about two seconds.
        for (int i = 0; i < 100 && heard.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // the refusal reaches the listener as the code's "network is unavailable" error
        assertEquals(List.of("code 985985"), heard);

        // The undo listener ignores its result. Only the outgoing body is checked, and it must
        // carry the password exactly as given.
        MirrorSDKManager.getInstance().requestUndoActivation("s3cret", new UndoActivationResultListener() {
            @Override
            public void onReallySuccess() {
            }

            @Override
            public void onFailure(String errorReason) {
            }

            @Override
            public void onCodeError(int errorCode, String errorReason) {
            }
        });
        assertEquals("s3cret", awaitRequestBody().getString("password"));
    }
}
