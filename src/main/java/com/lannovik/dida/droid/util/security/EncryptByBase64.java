/*
 * Implements Encrypt with Android Base64 in DEFAULT mode: a keyless, reversible encoding. Null or
 * empty input returns null in both directions.
 */
package com.lannovik.dida.droid.util.security;

import android.text.TextUtils;
import android.util.Base64;

public class EncryptByBase64 implements Encrypt {
	@Override
	public String encrypt(String plainText) {
		if (TextUtils.isEmpty(plainText))
			return null;
		// getBytes uses the platform's default charset; DEFAULT mode also breaks the output into
		// lines.
		return Base64.encodeToString(plainText.getBytes(), Base64.DEFAULT);
	}

	@Override
	public String decrypt(String cipherText) {
		if (TextUtils.isEmpty(cipherText))
			return null;
		return new String(Base64.decode(cipherText.getBytes(), Base64.DEFAULT));
	}
}
