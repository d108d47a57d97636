/*
 * Replaces the range rows of one print template in a single transaction: the old rows are deleted,
 * then each comma-separated item is inserted with a fresh id.
 */
package com.lc.ibps.form.form.domain;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import com.lc.ibps.base.framework.id.UniqueIdUtil;

/**
 * 表单打印模版使用范围的写操作
 */
@Component
public class FormPrintRange {

	@Resource
	private JdbcTemplate jdbcTemplate;

	/**
	 * 以逗号分隔的范围替换模版原有的范围，每项一行（空项略过）
	 */
	@Transactional
	public void save(String templateId, String range) {
		// The delete comes first so the stored rows end up equal to the new list; the transaction
		// rolls the delete back if an insert fails.
		jdbcTemplate.update("DELETE FROM IBPS_FORM_PRINT_RANGE WHERE TEMPLATE_ID_ = ?", templateId);
		// range must be non-null. For example, " a, ,b" stores "a" and "b", an empty string only
		// clears the rows, and duplicate items are stored twice.
		for (String item : range.split(",")) {
			if (!item.trim().isEmpty()) {
				jdbcTemplate.update("INSERT INTO IBPS_FORM_PRINT_RANGE (ID_, TEMPLATE_ID_, RANGE_) VALUES (?, ?, ?)", UniqueIdUtil.getId(), templateId, item.trim());
			}
		}
	}

}
