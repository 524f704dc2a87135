package com.norrivik.engine;

import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored payment descriptions (encrypt, AES) and the support mail's records
 * (encryptWeak, a repeating XOR key). Null in gives null out.
 */
public class Cipher {
	private static final byte[] KEY = "nrvk-engine-key!".getBytes();

	public static byte[] encrypt(byte[] data) throws Exception {
		if (data == null) {
			return null;
		}
		javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		return c.doFinal(data);
	}

	public static byte[] encryptWeak(byte[] data) {
		if (data == null) {
			return null;
		}
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
		}
		return out;
	}
}
