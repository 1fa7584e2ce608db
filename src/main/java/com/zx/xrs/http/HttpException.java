/*
 * Exception carrying a category string in exception_type, which starts empty and is set after
 * construction. The string constants are the category values, and SERVER_ERROR holds the text
 * timeout, so compare against the constant.
 */
package com.zx.xrs.http;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public static final String SUCCESS = "success";
	public static final String SESSION_OUT = "seesion_out";

	private String exception_type = "";

	public static final String NULL_URL = "null_url";
	public static final String NET_ERROR = "net_error";
	public static final String SERVER_ERROR = "timeout";
	public static final String PARSE_ERROR = "parse_error";
	public static final String HOST_SERVER_ERROR = "HostConnectException";

	public String getException_type() {
		return exception_type;
	}

	public void setException_type(String exception_type) {
		this.exception_type = exception_type;
	}
}
