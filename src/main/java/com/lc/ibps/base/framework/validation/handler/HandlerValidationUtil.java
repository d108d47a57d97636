/*
 * Each call returns a new UniqueHandlerValidation for the key and handler; the rights it takes are
 * shared with all other validators through that class's static set.
 */
package com.lc.ibps.base.framework.validation.handler;

import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;

/**
 * 处理器校验工具
 */
public class HandlerValidationUtil {

	/**
	 * 唯一执行校验器：见 UniqueHandlerValidation。后两个参数（执行权时效）不使用，执行权不过期
	 */
	public static IHandlerValidator<UniqueHandlerValidation> createUniqueHandlerValidator(String key, String handler, Object expire, Object unit) {
		return new UniqueHandlerValidation(key, handler);
	}

}
