/*
 * Unchecked exception that carries only a message, so business code can throw it without declaring
 * it.
 */
package com.privilix.core.utils;

/**
 * 业务异常，消息直接提示给用户
 *
 */
public class ApplicationException extends RuntimeException {

	private static final long serialVersionUID = -3274658174235640132L;

	public ApplicationException(String message) {
		super(message);
	}
}
