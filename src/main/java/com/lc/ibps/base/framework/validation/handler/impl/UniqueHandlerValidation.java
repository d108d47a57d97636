/*
 * All validators share the static HELD set, while each keeps in taken only the rights it acquired
 * itself.
 */
package com.lc.ibps.base.framework.validation.handler.impl;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;

/**
 * 唯一执行校验：validate 的每个值是 key 下的一项执行权，未被占用则由本次运行取得，
 * 已被占用则记一条错误（拒绝本次运行）。release 放回本校验器取得的执行权。执行权记在本进程内。
 */
public class UniqueHandlerValidation implements IHandlerValidator<UniqueHandlerValidation> {

	private static final Set<String> HELD = ConcurrentHashMap.newKeySet();

	private final String key;
	private final String handler;
	private final Set<String> taken = new HashSet<String>();

	public UniqueHandlerValidation(String key, String handler) {
		this.key = key;
		this.handler = handler;
	}

	@Override
	public HandlerValidationErrors validate(String... values) {
		HandlerValidationErrors errors = new HandlerValidationErrors();
		for (String value : values) {
			String right = key + ":" + value;
			// add is an atomic check-and-take: key job with value 42 forms job:42, which only the
			// first caller adds; validate("a", "a") records an error on the repeat.
			if (HELD.add(right)) {
				taken.add(right);
			} else {
				errors.addError(handler + " is already running for " + right);
			}
		}
		return errors;
	}

	@Override
	public void release() {
		// Removes only the rights this validator took; without release they stay held
		// indefinitely.
		HELD.removeAll(taken);
		taken.clear();
	}

}
