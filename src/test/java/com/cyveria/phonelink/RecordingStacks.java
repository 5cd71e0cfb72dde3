/*
 * Robolectric shadows replace native methods of CarplayJni and AirPlayJni. They record requests as
 * short strings in CALLS and count stream pulls in PLAYED, both shared with the tests. awaitCall
 * polls CALLS while idling the main looper, so work the app posts there can reach the shadows.
 */
package com.cyveria.phonelink;

import com.cyveria.apple.airplay.AirPlayJni;
import com.cyveria.carplayjni.CarplayJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand where the phone-link device stacks are and write down the requests that reach them. */
public final class RecordingStacks {

    /**
     * A concurrent list, so the shadows can append while a test reads. Nothing here clears it
     * between tests.
     */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    /** How often a player pulled a stream's data. */
    public static final java.util.concurrent.atomic.AtomicInteger PLAYED = new java.util.concurrent.atomic.AtomicInteger();

    /**
     * Only static members and nested shadows, so no instance is ever made.
     */
    private RecordingStacks() {
    }

    /**
     * Up to 100 rounds, each sleeping 30 ms and then idling the main looper for 30 ms. The match
     * is exact, and the final check still counts a call that landed after the last round.
     */
    public static boolean awaitCall(String call) throws InterruptedException {
        for (int i = 0; i < 100 && !CALLS.contains(call); i++) {
            Thread.sleep(30);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        return CALLS.contains(call);
    }

    @Implements(value = CarplayJni.class, isInAndroidSdk = false)
    public static class Carplay {

        /**
         * Records the link type and initial mode, so tests can match requests such as "start 0 1".
         */
        @Implementation
        protected int start(int linkType, int initialMode) {
            CALLS.add("start " + linkType + " " + initialMode);
            return 0;
        }

        /**
         * Only the key is recorded, for both overloads. Tests can check that a setting was sent
         * but not its value or save flag.
         */
        @Implementation
        protected void setValue(String key, int value, boolean save) {
            CALLS.add("set " + key);
        }

        @Implementation
        protected void setValue(String key, String value, boolean save) {
            CALLS.add("set " + key);
        }

        /**
         * Reports decoder setup as successful without doing anything.
         */
        @Implementation
        protected boolean initCarplayDecoder() {
            return true;
        }

        /**
         * Counts each call and ignores the audio data.
         */
        @Implementation
        protected void playStream(int type, byte[] data, int length, int bitsPerSample, long pts) {
            PLAYED.incrementAndGet();
        }

        /**
         * The "at " prefix marks AT commands apart from the other records.
         */
        @Implementation
        protected void native_send_at_command(String command) {
            CALLS.add("at " + command);
        }
    }

    @Implements(value = AirPlayJni.class, isInAndroidSdk = false)
    public static class AirPlay {

        /**
         * Records the address as lowercase two-digit hex and the name. The ports, flags and
         * timeout are not recorded.
         */
        @Implementation
        protected int start_server(byte[] mac, String name, int audioPort, int videoPort,
                                   boolean enableTimeReset, boolean rtspOptions, int idleTimeout) {
            StringBuilder hex = new StringBuilder();
            for (byte b : mac) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            CALLS.add("start_server " + hex + " " + name);
            return 0;
        }
    }
}
