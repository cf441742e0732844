package com.game.count.platform.http;

/**
 * Checked error of SimpleHttpRequest; the code holds one of the HTTP_REQUEST_EXCEPTION_* values.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * No response, or a status other than 200
	 */
	public static int HTTP_REQUEST_EXCEPTION_RESPONSE_NULL = 1;

	/**
	 * A response without content
	 */
	public static int HTTP_REQUEST_EXCEPTION_RESPONSE_CONTENT_NULL = 2;

	/**
	 * IO error
	 */
	public static int HTTP_REQUEST_EXCEPTION_IO_ERROR = 3;

	/**
	 * Compare it with the HTTP_REQUEST_EXCEPTION_* fields by value. The constructor stores any int
	 * without checking it.
	 */
	private int code;

	public HttpException(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
