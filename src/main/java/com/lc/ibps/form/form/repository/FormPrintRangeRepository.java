/*
 * Reads the usage-range rows of one form print template through the injected JdbcTemplate, mapping
 * each row to FormPrintRangePo with PoRowMapper.
 */
package com.lc.ibps.form.form.repository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.db.util.PoRowMapper;
import com.lc.ibps.form.form.persistence.entity.FormPrintRangePo;

/**
 * 表单打印模版使用范围
 */
@Repository
public class FormPrintRangeRepository {

	@Resource
	private JdbcTemplate jdbcTemplate;

	/**
	 * 模版的范围，按范围值排序
	 */
	public List<FormPrintRangePo> findByTemplateId(String templateId) {
		// Rows come back sorted by RANGE_, and a template id with no rows gives an empty list.
		return jdbcTemplate.query("SELECT * FROM IBPS_FORM_PRINT_RANGE WHERE TEMPLATE_ID_ = ? ORDER BY RANGE_", new PoRowMapper<FormPrintRangePo>(FormPrintRangePo.class), templateId);
	}

}
