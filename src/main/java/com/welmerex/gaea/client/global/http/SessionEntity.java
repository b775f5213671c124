package com.welmerex.gaea.client.global.http;

import com.welmerex.gaea.client.util.SessionKeeper;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

/**
 * A request body of a kept gateway session: the body masked with the session's key
 * (SessionKeeper), which the same XOR gives back.
 */
public class SessionEntity extends ByteArrayEntity {

	public SessionEntity(HttpEntity body) {
		super(mask(body));
		// The content type of the original body is carried over to the masked copy.
		setContentType(body.getContentType());
	}

	private static byte[] mask(HttpEntity body) {
		try {
			byte[] data = EntityUtils.toByteArray(body);
			// The whole body is masked, from its first byte.
			return SessionKeeper.mask(data, data.length, 0);
		} catch (IOException e) {
			// A body that cannot be read fails the construction.
			throw new IllegalStateException(e);
		}
	}
}
