/*
 * Runs a configured custom query found by alias. Its definition row is read from
 * IBPS_FORM_CUSTOM_QUERY through the default JdbcTemplate. Then either the row's own SQL or a
 * select-all on its table runs on the JdbcTemplate that TableMetaUtil returns for the row's data
 * source alias.
 */
package com.lc.ibps.form.form.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import com.lc.ibps.api.form.service.CustomQueryService;
import com.lc.ibps.base.db.util.TableMetaUtil;

/**
 * 自定义对话框查询：IBPS_FORM_CUSTOM_QUERY 中一行给出别名、名称、数据源别名，
 * 以及要读取的表（OBJ_NAME_）或 SQL（SQL_，优先），在该数据源（空为默认）上执行
 */
@Service
public class DefaultCustomQueryService implements CustomQueryService {

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public List<Object> getAllDataByAlias(String alias) {
		List<Map<String, Object>> defs = jdbcTemplate.queryForList("SELECT * FROM IBPS_FORM_CUSTOM_QUERY WHERE ALIAS_ = ?", alias);
		if (defs.isEmpty()) {
			// An unknown alias throws instead of returning an empty list.
			throw new IllegalArgumentException("custom query not found: " + alias);
		}
		// If several rows share the alias, the first one returned is used.
		Map<String, Object> def = defs.get(0);
		String sql = (String) def.get("SQL_");
		// A null or whitespace-only SQL_ falls back to reading every row of OBJ_NAME_.
		if (sql == null || sql.trim().isEmpty()) {
			sql = "SELECT * FROM " + def.get("OBJ_NAME_");
		}
		// Each result row is a column-to-value map, copied into a List<Object> to match the
		// interface type.
		return new ArrayList<Object>(TableMetaUtil.getJdbcTemplateByDsAlias((String) def.get("DS_ALIAS_")).queryForList(sql));
	}

}
