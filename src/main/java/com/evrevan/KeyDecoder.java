/*
 * Inverse of the Base64 text form; DEFAULT mode accepts line breaks, and malformed input throws
 * IllegalArgumentException.
 */
package com.evrevan;

import android.util.Base64;

/**
 * 把 Base64 文本还原为密钥字节
 */
final class KeyDecoder {

	static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
