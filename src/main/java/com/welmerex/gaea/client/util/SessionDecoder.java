package com.welmerex.gaea.client.util;

/**
 * Unmasks a reply body of a kept gateway session (SessionKeeper), given in one piece or in
 * pieces in order.
 */
public class SessionDecoder {

	/**
	 * The offset in the body of the next byte to unmask, so pieces must come in order.
	 */
	private long position;

	/** The first len bytes of data, unmasked. */
	public byte[] decode(byte[] data, int len) {
		byte[] out = SessionKeeper.mask(data, len, position);
		position += len;
		return out;
	}
}
