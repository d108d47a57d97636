/*
 * Pulls the deepest cause's message out of an exception chain.
 */
package com.lc.ibps.base.core.util;

/**
 * 异常工具
 */
public class ExceptionUtil {

	/**
	 * 最底层原因的消息（无消息时为其类名）
	 */
	public static String analysisCause(Exception e) {
		Throwable cause = e;
		// The self-reference check stops the walk at a throwable that names itself as its cause.
		while (cause.getCause() != null && cause.getCause() != cause) {
			cause = cause.getCause();
		}
		// For example, a RuntimeException wrapping SQLException("dup") gives "dup". A message-less
		// root gives its class name.
		return cause.getMessage() != null ? cause.getMessage() : cause.getClass().getName();
	}

}
