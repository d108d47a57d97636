package com.lc.ibps.cloud.provider;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * 服务已把内容（如 PDF）直接写入并提交响应后，其返回的 APIResult 无法按已设的内容类型写出：
 * 此时保留已写出的响应
 */
@ControllerAdvice
public class WrittenResponseAdvice {

	@ExceptionHandler(HttpMessageNotWritableException.class)
	public void written(HttpMessageNotWritableException e, HttpServletResponse response) {
		// An uncommitted response means nothing was sent yet, so the exception is rethrown for
		// normal handling; on a committed one, returning quietly leaves the written body as it is.
		if (!response.isCommitted()) {
			throw e;
		}
	}

}
