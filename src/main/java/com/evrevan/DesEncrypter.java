/*
 * One static helper: encrypts the UTF-8 bytes of text with the given key and returns standard
 * Base64 without line breaks; every checked cipher exception goes to the caller.
 */
package com.evrevan;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加密，结果以 Base64 文本返回
 */
final class DesEncrypter {

	static String encrypt(String text, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// PKCS5 padding always adds 1 to 8 bytes, so 8 input bytes give 16 cipher bytes, which
		// become 24 Base64 characters.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
		return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}
}
