package com.welmerex.pay;

/**
 * The merchant's Alipay account: partner id, seller account, the URL Alipay notifies of a payment
 * and the RSA private key (PKCS#8, base64) orders are signed with. The client is shipped without
 * a merchant account, so all four are empty and no order can be signed.
 */
public final class Keys {

	public static final String PARTNER = "";

	public static final String SELLER = "";

	public static final String NOTIFY_URL = "";

	/**
	 * Must be base64 of PKCS#8 bytes; SignUtils.sign returns null for any key KeyFactory cannot
	 * read.
	 */
	public static final String PRIVATE_KEY = "";
}
