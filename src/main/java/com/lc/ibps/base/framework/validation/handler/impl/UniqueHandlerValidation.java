package com.lc.ibps.base.framework.validation.handler.impl;

import java.util.HashMap;
import java.util.Map;

import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;

/**
 * 唯一执行校验：validate 的每个值是 key 下的一项执行权，未被占用则由本次运行取得，
 * 已被占用则记一条错误（拒绝本次运行）。执行权没有释放的调用，取得后一直占用到时效过去；
 * 无时效时占用到进程结束，其后的每次运行都被拒绝。执行权记在本进程内。
 */
public class UniqueHandlerValidation implements IHandlerValidator<UniqueHandlerValidation> {

	/** 执行权 -> 占用截止时刻（毫秒） */
	private static final Map<String, Long> HELD = new HashMap<String, Long>();

	private final String key;
	private final String handler;
	private final long holdMillis;

	public UniqueHandlerValidation(String key, String handler, long holdMillis) {
		this.key = key;
		this.handler = handler;
		this.holdMillis = holdMillis;
	}

	@Override
	public HandlerValidationErrors validate(String... values) {
		HandlerValidationErrors errors = new HandlerValidationErrors();
		synchronized (HELD) {
			long now = System.currentTimeMillis();
			for (String value : values) {
				String right = key + ":" + value;
				Long until = HELD.get(right);
				if (until != null && until > now) {
					errors.addError(handler + " is already running for " + right);
				} else {
					HELD.put(right, now + Math.min(holdMillis, Long.MAX_VALUE - now));
				}
			}
		}
		return errors;
	}

}
