/*
 * Reuses inherited table-metadata lookups for views: getViews keeps only the keys of the objects
 * fetched with type VIEW, and a view's model takes its columns from the same lookup used for
 * tables.
 */
package com.lc.ibps.base.db.table.base;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.base.framework.table.IViewOperator;
import com.lc.ibps.base.framework.table.model.Table;

/**
 * 由 JDBC DatabaseMetaData 读取视图与其字段，各数据库类型共用
 */
public class BaseViewOperator extends BaseTableMeta implements IViewOperator {

	@Override
	public List<String> getViews(String name) {
		return new ArrayList<>(getObjects(name, "VIEW").keySet());
	}

	@Override
	public Table getModelByViewName(String name) {
		return new Table(name, getColumnsByTableName(name));
	}

}
