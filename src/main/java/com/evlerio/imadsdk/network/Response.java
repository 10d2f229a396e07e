package com.evlerio.imadsdk.network;

/**
 * Encapsulates a response from a HTTP request.
 *
 * @see HttpClient
 */
public class Response {

	/** Whether the request succeeded. */
	public boolean success;
	/** Requesting object. */
	public Object tag;
	/** Returned binary content. */
	public byte[] body;

	/**
	 * Keeps only the success flag, tag and body. The URL is not retained.
	 */
	public Response(String url, boolean success, Object tag, byte[] body) {
		this.success = success;
		this.tag = tag;
		this.body = body;
	}

	public byte[] getBody() {
		return body;
	}

	public boolean isSuccess() {
		return success;
	}

}
