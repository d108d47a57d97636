/*
 * Declares a single GET endpoint under /custom/query that takes a query alias and answers with an
 * untyped list of objects wrapped in APIResult.
 */
package com.lc.ibps.form.api;

import java.util.List;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIResult;

/**
 * 自定义对话框查询接口
 */
@RequestMapping("/custom/query")
public interface ICustomQueryService {

	@ResponseBody
	@RequestMapping(value = "/getAllDataByAlias", method = RequestMethod.GET)
	APIResult<List<Object>> getAllDataByAlias(String alias);

}
