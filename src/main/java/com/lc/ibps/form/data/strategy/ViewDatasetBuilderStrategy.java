/*
 * Reads the columns of the view named in FROM_ through a view operator bound to the JdbcTemplate
 * of the dataset's data source alias.
 */
package com.lc.ibps.form.data.strategy;

import java.util.List;

import com.lc.ibps.base.db.table.base.BaseViewOperator;
import com.lc.ibps.base.db.util.TableMetaUtil;
import com.lc.ibps.base.framework.table.model.Column;

/**
 * view 类型：视图 FROM_ 的字段
 */
public class ViewDatasetBuilderStrategy extends AbstractDatasetBuilderStrategy {

	@Override
	protected List<Column> getColumns() {
		BaseViewOperator view = new BaseViewOperator();
		// Set before getModelByViewName so the view is looked up on the dataset's own data source.
		view.setJdbcTemplate(TableMetaUtil.getJdbcTemplateByDsAlias(datasetPo.getDsAlias()));
		return view.getModelByViewName(datasetPo.getFrom()).getColumnList();
	}

}
