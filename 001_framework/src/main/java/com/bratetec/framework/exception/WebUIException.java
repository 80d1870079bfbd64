/*
 * Unchecked exception for web UI errors, so methods throwing it need no throws clause.
 */
package com.bratetec.framework.exception;

/**
 * 统一异常处理
 *
 */
public class WebUIException extends RuntimeException {
	private static final long serialVersionUID = -3761749141961330162L;
	public WebUIException(String message, Throwable cause) {
		super(message, cause);
	}
	public WebUIException(String message) {
		super(message);
	}
	/**
	 * With only a cause, RuntimeException sets the message to the cause's toString().
	 */
	public WebUIException(Throwable cause) {
		super(cause);
	}
}
