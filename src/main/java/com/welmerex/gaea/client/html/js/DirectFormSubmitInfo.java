package com.welmerex.gaea.client.html.js;

/**
 * One field of a form a script submits itself (FormView.getSubmitInfos): a value (type_ 0) or a
 * file (type_ 1, value_ its path). The network module writes the multipart header of the field
 * into boundaryInfo_.
 */
public class DirectFormSubmitInfo {

	// One boundary for every field: a submit's Content-type takes it from its first file field
	// and each part from its own field, so they must agree.
	private static final String BOUNDARY = "---------------------------7d93b1a2e0c4";

	public String name_;
	public String value_;
	/**
	 * 0 for a value field, 1 for a file field whose value_ is its path.
	 */
	public int type_;
	/**
	 * Every field shares BOUNDARY, so changing boundary_ on one field alone makes it disagree with
	 * the submit's header.
	 */
	public String boundary_ = BOUNDARY;
	/**
	 * Starts empty; the network module fills it.
	 */
	public StringBuffer boundaryInfo_ = new StringBuffer();
}
