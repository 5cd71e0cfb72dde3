package org.cyveria.mirror.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * The licence's RSA checks: a signature over the licence fields, and the licence text decrypted
 * with the maker's public key. That key (Base64 X.509) is the maker's and is not in this source,
 * so with it left empty every check fails and nothing counts as licensed.
 */
public class RsaUtils {

    private static final String PUBLIC_KEY = "";

    public static boolean verify(String data, String sign) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(publicKey());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return signature.verify(Base64.decode(sign, Base64.DEFAULT));
    }

    public static String decrypt(String data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey());
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    private static PublicKey publicKey() throws GeneralSecurityException {
        if (PUBLIC_KEY.isEmpty()) {
            throw new GeneralSecurityException("no licence public key");
        }
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
    }
}
