package com.lc.ibps.cloud.provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.lc.ibps.cloud.entity.APIResult;

/**
 * 服务提供者基类：日志与异常结果
 */
public class GenericProvider {

	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * 设置异常结果：状态码、消息，异常信息作为 cause，并记录日志
	 */
	protected void setExceptionResult(APIResult<?> result, int state, String message, Exception e) {
		result.setState(state);
		result.setMessage(message);
		result.setCause(e.getMessage());
		logger.error(message, e);
	}

}
