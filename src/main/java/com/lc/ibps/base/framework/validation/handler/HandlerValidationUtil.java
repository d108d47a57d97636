package com.lc.ibps.base.framework.validation.handler;

import java.util.concurrent.TimeUnit;

import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;

/**
 * 处理器校验工具
 */
public class HandlerValidationUtil {

	/**
	 * 唯一执行校验器：见 UniqueHandlerValidation。expire、unit 为执行权的时效，
	 * 为空时不过期，执行权在本进程存续期间一直被占用。
	 */
	public static IHandlerValidator<UniqueHandlerValidation> createUniqueHandlerValidator(String key, String handler, Long expire, TimeUnit unit) {
		return new UniqueHandlerValidation(key, handler, expire == null ? Long.MAX_VALUE : unit.toMillis(expire));
	}

}
