package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.message.Request;

/**
 * Cancels the queued network request requestId. With all it is stopped at once, not only marked
 * cancelled.
 */
public class CancelParams extends Request {

	/**
	 * The network module sends the cancel to every queue, since the id alone does not say which
	 * queue holds the request.
	 */
	public int requestId;
	public boolean all;

	public CancelParams() {
		super(125);
	}
}
