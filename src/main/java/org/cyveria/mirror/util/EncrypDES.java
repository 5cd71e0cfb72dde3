/*
 * Decrypts DES data with one cipher set up in the constructor from the first eight bytes of the
 * key string's default-charset encoding. The string overload parses hex text into bytes, decrypts
 * them, and builds a string from the plaintext bytes.
 */
package org.cyveria.mirror.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncrypDES {
	private static String strDefaultKey = "YOUR_DES_KEY";

	private Cipher decryptCipher = null;

	public EncrypDES(String strKey) throws Exception {
		Key key = getKey(strKey.getBytes());

		decryptCipher = Cipher.getInstance("DES");
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
	}

	public EncrypDES() throws Exception {
		this(strDefaultKey);
	}

	/**
	 * Each pair of characters is parsed as one base-16 byte, so "0aff" gives {10, -1}. An
	 * odd-length string throws when the last pair runs past the end.
	 */
	private static byte[] hexStr2ByteArr(String strIn) throws Exception {
		byte[] arrB = strIn.getBytes();
		int iLen = arrB.length;

		byte[] arrOut = new byte[iLen / 2];
		for (int i = 0; i < iLen; i = i + 2) {
			String strTmp = new String(arrB, i, 2);
			arrOut[i / 2] = (byte) Integer.parseInt(strTmp, 16);
		}
		return arrOut;
	}

	public byte[] decrypt(byte[] arrB) throws Exception {
		return decryptCipher.doFinal(arrB);
	}

	public String decrypt(String strIn) throws Exception {
		return new String(decrypt(hexStr2ByteArr(strIn)));
	}

	// DES uses the first 8 bytes of the key, zero-padded if shorter
	private Key getKey(byte[] arrBTmp) throws Exception {
		byte[] arrB = new byte[8];

		for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
			arrB[i] = arrBTmp[i];
		}
		Key key = new SecretKeySpec(arrB, "DES");
		return key;
	}
}
