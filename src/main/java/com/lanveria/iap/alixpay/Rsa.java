package com.lanveria.iap.alixpay;

import android.util.Base64;

import com.lanveria.entity.common.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs the Alipay order: RSA with SHA-1 over its UTF-8 bytes, with a Base64 PKCS#8 private key.
 */
public class Rsa {
	/** The Base64 signature, or "" when the key can't be read (Alipay then refuses the order). */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e("Rsa", "order not signed: " + e);
			return "";
		}
	}
}
