/*
 * Loads form definitions and their business object binding from IBPS_FORM_DEF and IBPS_FORM_BO,
 * and updates a definition's JSON. getByFormKey and getMainByFormKey select the row marked
 * IS_MAIN_ = 'Y' and can attach the binding through getFormBoByFormKey.
 */
package com.lc.ibps.form.form.repository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.db.util.PoRowMapper;
import com.lc.ibps.form.form.persistence.entity.FormBoPo;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;

/**
 * 表单定义
 */
@Repository
public class FormDefRepository {

	@Resource
	private JdbcTemplate jdbcTemplate;

	public FormBoPo getFormBoByFormKey(String formKey) {
		return PoRowMapper.first(jdbcTemplate.query("SELECT * FROM IBPS_FORM_BO WHERE FORM_KEY_ = ?", new PoRowMapper<FormBoPo>(FormBoPo.class), formKey));
	}

	/**
	 * 表单主版本，含绑定的业务对象
	 */
	public FormDefPo getByFormKey(String formKey) {
		return getMainByFormKey(formKey, true);
	}

	/**
	 * 表单主版本；withBo 时带上绑定的业务对象
	 */
	public FormDefPo getMainByFormKey(String formKey, boolean withBo) {
		List<FormDefPo> list = jdbcTemplate.query("SELECT * FROM IBPS_FORM_DEF WHERE KEY_ = ? AND IS_MAIN_ = 'Y'", new PoRowMapper<FormDefPo>(FormDefPo.class), formKey);
		// Without a main version the result is null, and the binding is not looked up.
		if (list.isEmpty()) {
			return null;
		}
		// If several rows are marked main, the first one returned is used.
		FormDefPo po = list.get(0);
		if (withBo) {
			// The binding is looked up by form key, so every version of a form shares the same
			// binding.
			po.setFormBo(getFormBoByFormKey(formKey));
		}
		return po;
	}

	/**
	 * 全部表单定义（各版本）
	 */
	public List<FormDefPo> findAll() {
		// Ordered by ID_ so repeated calls return rows in the same order.
		return jdbcTemplate.query("SELECT * FROM IBPS_FORM_DEF ORDER BY ID_", new PoRowMapper<FormDefPo>(FormDefPo.class));
	}

	/**
	 * 更新表单定义 JSON
	 */
	public void updateData(String id, String data) {
		// Only DATA_ changes; the key, version and main flag stay as they are.
		jdbcTemplate.update("UPDATE IBPS_FORM_DEF SET DATA_ = ? WHERE ID_ = ?", data, id);
	}

}
