package com.lc.ibps.api.form.service;

import java.util.List;

/**
 * 自定义对话框查询
 */
public interface CustomQueryService {

	/**
	 * 按别名执行自定义查询，返回全部行
	 */
	List<Object> getAllDataByAlias(String alias);

}
