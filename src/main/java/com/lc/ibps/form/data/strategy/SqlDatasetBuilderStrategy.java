/*
 * Derives the columns of an SQL dataset by running the filled-in statement on the dataset's data
 * source with a condition that matches nothing, reading only the result-set metadata.
 */
package com.lc.ibps.form.data.strategy;

import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.support.rowset.SqlRowSetMetaData;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.db.util.TableMetaUtil;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.form.data.helper.DatasetBuilder;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.select.Select;

/**
 * sql 类型：填入参数后 SQL_ 结果的字段（只允许 SELECT，不取数据行）
 */
public class SqlDatasetBuilderStrategy extends AbstractDatasetBuilderStrategy {

	@Override
	protected List<Column> getColumns() throws Exception {
		String sql = DatasetBuilder.buildSql(datasetPo.getSql(), datasetPo.getParams());
		// The filled SQL is parsed first. A parse failure propagates as an exception, and any
		// other statement kind, such as an UPDATE, is rejected before it reaches the database.
		if (!(CCJSqlParserUtil.parse(sql) instanceof Select)) {
			throw new BaseException("Only a SELECT statement is allowed");
		}
		// Wrapping the query as a derived table with WHERE 1 = 0 returns no rows but full column
		// metadata; the alias T_ is there because many databases require one for a subquery.
		SqlRowSetMetaData meta = TableMetaUtil.getJdbcTemplateByDsAlias(datasetPo.getDsAlias())
				.queryForRowSet("SELECT * FROM (" + sql + ") T_ WHERE 1 = 0").getMetaData();
		List<Column> columns = new ArrayList<>();
		// JDBC columns are 1-based. The label reflects any alias in the SELECT, and the comment is
		// left null, so the tree labels these columns by name.
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			columns.add(new Column(meta.getColumnLabel(i), meta.getColumnTypeName(i), meta.getPrecision(i), null));
		}
		return columns;
	}

}
