/*
 * Builds the signed query parameters for the companion's server. getRequestParams puts uuid and a
 * time in seconds into a TreeMap so the pairs come out sorted by key. It joins them as key=value&
 * text and adds the MD5 hex of that text as sign. JsonSignatureManager uses md5 as well, to sign a
 * JSON body.
 */
package com.cyveria.mirror.fennora;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The parameters of a request to the companion's server: device id and time, signed with the MD5
 * of the sorted key=value pairs.
 */
public class CarbitSignature {

    public static HashMap<String, Object> getRequestParams() {
        TreeMap<String, Object> sorted = new TreeMap<>();
        sorted.put("uuid", FennoRaConfigManager.getInstance().getDeviceUuid());
        // Integer division turns milliseconds into whole seconds; a reading of 5,123 ms gives 5.
        sorted.put("timestamp", System.currentTimeMillis() / 1000);
        StringBuilder text = new StringBuilder();
        // The TreeMap puts timestamp before uuid, so the signed text reads
        // timestamp=<seconds>&uuid=<id>&, with an ampersand after the last pair.
        for (Map.Entry<String, Object> e : sorted.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        // sign is added only after the text is built, so it is not part of what it signs. The
        // HashMap copy drops the sorted order, which nothing needs once the signature exists.
        HashMap<String, Object> params = new HashMap<>(sorted);
        params.put("sign", md5(text.toString()));
        return params;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // b & 0xFF turns the signed byte into 0 to 255 so that %02x gives two digits; -1
                // gives ff. The 16 digest bytes give 32 hex characters.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5; the checked exception is rethrown unchecked so
            // callers need no try.
            throw new IllegalStateException(e);
        }
    }
}
