package com.welmerex.gaea.client.util;

import java.security.SecureRandom;

/**
 * The key of a kept gateway session. Once the gateway has asked for one (a
 * "session-keepcookie" reply header, AppConfig.sessionKeepCookie), the background connection
 * sends this key in the "session-keepcookie" header of every request, masks its request bodies
 * with it (SessionEntity) and unmasks the replies (SessionDecoder). The key is made once for a
 * run of the client.
 */
public class SessionKeeper {

	private static String keepCookie;

	public static synchronized String getKeepCookie() {
		if (keepCookie == null) {
			// Eight random bytes become sixteen lower-case hex digits. OR-ing 0x100 keeps a
			// leading zero: 0x0a gives "10a", then "0a".
			byte[] random = new byte[8];
			new SecureRandom().nextBytes(random);
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < random.length; i++) {
				hex.append(Integer.toHexString((random[i] & 0xff) | 0x100).substring(1));
			}
			keepCookie = hex.toString();
		}
		return keepCookie;
	}

	/**
	 * Masks or unmasks len bytes of data that start at offset position of a body: each is
	 * XORed with the key's byte at that offset (the key repeated), so masking twice gives
	 * the bytes back.
	 */
	public static byte[] mask(byte[] data, int len, long position) {
		// The key is the bytes of that hex text, so the mask repeats every 16 bytes of the body
		// and always depends on the offset.
		byte[] key = getKeepCookie().getBytes();
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++) {
			out[i] = (byte) (data[i] ^ key[(int) ((position + i) % key.length)]);
		}
		return out;
	}
}
