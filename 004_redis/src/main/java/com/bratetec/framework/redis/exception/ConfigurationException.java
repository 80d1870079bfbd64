/*
 * Unchecked exception for invalid Redis configuration, carrying a message and an optional cause.
 */
package com.bratetec.framework.redis.exception;

/**
 * Redis配置错误
 */
public class ConfigurationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
