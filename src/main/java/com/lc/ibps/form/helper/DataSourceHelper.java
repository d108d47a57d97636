/*
 * Lists every configured data source as a new DataSourceVo copy, so editing or clearing fields on
 * the result leaves the configured objects as they were.
 */
package com.lc.ibps.form.helper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;

/**
 * 数据源查询
 */
public class DataSourceHelper {

	/**
	 * 全部数据源配置的副本（可去掉敏感属性而不影响配置）
	 */
	public static List<DataSourceVo> findAllDataSource() {
		List<DataSourceVo> list = new ArrayList<>();
		for (DataSourceVo vo : AppUtil.getBean(IDataSource.class).getAllDataSourceVo()) {
			DataSourceVo copy = new DataSourceVo();
			// Spring's copyProperties is a shallow copy, so nested objects are still shared with
			// the configuration.
			BeanUtils.copyProperties(vo, copy);
			list.add(copy);
		}
		return list;
	}

}
