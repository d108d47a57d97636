/*
 * Strips connection details from data source settings.
 */
package com.lc.ibps.base.datasource.config.util;

import java.util.List;

import com.lc.ibps.base.datasource.config.entity.DataSourceVo;

/**
 * 数据源配置工具
 */
public class DataSourceXmlUtil {

	/**
	 * 去掉敏感属性：连接地址、用户名、密码
	 */
	public static void removeSensitiveAttibutes(List<DataSourceVo> list) {
		// Changes the given objects in place, so every other holder of the same objects also sees
		// null fields.
		for (DataSourceVo vo : list) {
			vo.setUrl(null);
			vo.setUsername(null);
			vo.setPassword(null);
		}
	}

}
