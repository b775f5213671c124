package com.welmerex.xpush.model;

/**
 * The result a push command reply carries: code 0 is success; the description is the server's
 * words, "" for a failure it did not explain, and null when the reply carries no result (a list).
 */
public class ServiceResult {

	/**
	 * 0 means success; parseResult gives -1 for a code it cannot read.
	 */
	public int resultCode;
	public String resultDesc;
}
