/*
 * Collects error messages in the order added; hasError turns true with the first message and stays
 * true.
 */
package com.lc.ibps.base.framework.validation.handler;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理器校验的错误
 */
public class HandlerValidationErrors {

	private final List<String> errors = new ArrayList<String>();

	public void addError(String error) {
		errors.add(error);
	}

	public boolean hasError() {
		return !errors.isEmpty();
	}

}
