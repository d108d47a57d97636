/*
 * Reads the columns of the table named in FROM_ through table metadata bound to the JdbcTemplate
 * of the dataset's data source alias.
 */
package com.lc.ibps.form.data.strategy;

import java.util.List;

import com.lc.ibps.base.db.table.base.BaseTableMeta;
import com.lc.ibps.base.db.util.TableMetaUtil;
import com.lc.ibps.base.framework.table.model.Column;

/**
 * table 类型：表 FROM_ 的字段
 */
public class TableDatasetBuilderStrategy extends AbstractDatasetBuilderStrategy {

	@Override
	protected List<Column> getColumns() {
		BaseTableMeta meta = new BaseTableMeta();
		// Set before getColumnsByTableName so the lookup runs on the dataset's own data source.
		meta.setJdbcTemplate(TableMetaUtil.getJdbcTemplateByDsAlias(datasetPo.getDsAlias()));
		return meta.getColumnsByTableName(datasetPo.getFrom());
	}

}
