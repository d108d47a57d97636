package com.lc.ibps.base.framework.table;

import java.util.Map;

/**
 * 表的元数据
 */
public interface ITableMeta {

	/**
	 * 名称包含 name（不分大小写，空为全部）的表：表名→注释
	 */
	Map<String, String> getTablesByName(String name);

}
