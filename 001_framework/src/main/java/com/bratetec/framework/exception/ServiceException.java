/*
 * Unchecked service-layer exception carrying a message and, optionally, the underlying cause.
 */
package com.bratetec.framework.exception;

/**
 * 服务层异常
 *
 */
public class ServiceException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
	public ServiceException(String message) {
		super(message);
	}
}
