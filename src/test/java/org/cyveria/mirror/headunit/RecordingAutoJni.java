/*
 * A Robolectric shadow, installed by HeadUnitCase's Config, whose four implementations replace
 * those AndroidAutoJni methods and each append one line of text to a shared list that tests
 * compare against.
 */
package org.cyveria.mirror.headunit;

import com.cyveria.android.auto.AndroidAutoJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stands where Android Auto's device stack is and writes down the requests that reach it. */
@Implements(value = AndroidAutoJni.class, isInAndroidSdk = false)
public class RecordingAutoJni {

    /**
     * A copy-on-write list, so the test thread can poll and read it while other threads add to it.
     */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    @Implementation
    protected void sd_auto_interface_send_key_event(int key, int status) {
        CALLS.add("key " + key + " " + status);
    }

    @Implementation
    protected int sd_auto_interface_set_link_type(int type) {
        CALLS.add("link " + type);
        // Always reports 0 to the caller.
        return 0;
    }

    @Implementation
    protected int reportLocationData(long timestamp, int latitude, int longitude, boolean hasLatitude, int altitude,
            boolean hasAltitude, int speed, boolean hasSpeed, int bearing, boolean hasBearing, int accuracy) {
        // Only latitude and longitude are recorded; the other arguments are dropped.
        CALLS.add("location " + latitude + " " + longitude);
        return 0;
    }

    @Implementation
    protected void sd_auto_interface_send_touch_event(int type, int x, int y) {
        CALLS.add("touch " + type + " " + x + " " + y);
    }
}
