/*
 * Checked exception carrying only a message, for failures the caller must handle.
 */
package com.bratetec.framework.exception;

/**
 * 必须处理的严重异常
 *
 */
public class FatalException extends Exception {
	private static final long serialVersionUID = 1L;
	public FatalException(String message) {
		super(message);
	}
}
