package com.lc.ibps.base.framework.validation.handler.impl;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;

/**
 * 唯一执行校验：validate 的每个值是 key 下的一项执行权，未被占用则由本次运行取得，
 * 已被占用则记一条错误（拒绝本次运行）。执行权没有释放的调用，取得后占用到进程结束，
 * 其后的每次运行都被拒绝。执行权记在本进程内。
 */
public class UniqueHandlerValidation implements IHandlerValidator<UniqueHandlerValidation> {

	private static final Set<String> HELD = ConcurrentHashMap.newKeySet();

	private final String key;
	private final String handler;

	public UniqueHandlerValidation(String key, String handler) {
		this.key = key;
		this.handler = handler;
	}

	@Override
	public HandlerValidationErrors validate(String... values) {
		HandlerValidationErrors errors = new HandlerValidationErrors();
		for (String value : values) {
			String right = key + ":" + value;
			if (!HELD.add(right)) {
				errors.addError(handler + " is already running for " + right);
			}
		}
		return errors;
	}

}
