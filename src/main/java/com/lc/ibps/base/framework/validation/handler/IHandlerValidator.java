package com.lc.ibps.base.framework.validation.handler;

/**
 * 处理器校验器，T 为其校验方式
 */
public interface IHandlerValidator<T> {

	/**
	 * 校验各值，无错误时错误集为空
	 */
	HandlerValidationErrors validate(String... values);

	/**
	 * 释放本校验器取得的执行权
	 */
	void release();

}
