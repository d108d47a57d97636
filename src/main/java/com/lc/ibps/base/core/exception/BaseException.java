/*
 * A checked business exception that carries only a message.
 */
package com.lc.ibps.base.core.exception;

/**
 * 业务异常
 */
public class BaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}

}
