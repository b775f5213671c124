package com.welmerex.pay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs an order for Alipay: SHA1 with RSA over the order's UTF-8 bytes, the signature in base64.
 */
public class SignUtils {

	/**
	 * The signature of content made with privateKey (PKCS#8, base64); null when the key can't be
	 * read (an empty key among them) or signing fails.
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
			// RSA PKCS#1 v1.5 signature over the SHA-1 digest of the content.
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line, without a line break every 76 characters.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Every failure, a bad key included, ends here and gives null, never an exception.
			e.printStackTrace();
			return null;
		}
	}
}
