/*
 * Reads print templates from IBPS_FORM_PRINT_TPL and renders one into a PDF. Every lookup uses the
 * one static PoRowMapper, and single-row reads pass their result list through PoRowMapper.first.
 * preview wraps the caller's stream in a new PdfExporter, fills the template content with the
 * data, and returns the exporter still open, so the caller must finish the document itself.
 */
package com.lc.ibps.form.form.repository;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.db.util.PoRowMapper;
import com.lc.ibps.form.form.pdf.util.PdfExporter;
import com.lc.ibps.form.form.persistence.entity.FormPrintTemplatePo;

/**
 * 表单打印模版
 */
@Repository
public class FormPrintTemplateRepository {

	/**
	 * A single mapper instance is held statically and reused by every query in this class.
	 */
	private static final PoRowMapper<FormPrintTemplatePo> MAPPER = new PoRowMapper<FormPrintTemplatePo>(FormPrintTemplatePo.class);

	@Resource
	private JdbcTemplate jdbcTemplate;

	public List<FormPrintTemplatePo> query(QueryFilter queryFilter) {
		// Only the base select and the mapper come from here; any conditions, sorting or paging
		// are up to the QueryFilter.
		return queryFilter.query(jdbcTemplate, "SELECT * FROM IBPS_FORM_PRINT_TPL", MAPPER);
	}

	/**
	 * 按 id 取模版，id 为空或不存在时为 null
	 */
	public FormPrintTemplatePo get(String id) {
		// A null or empty id returns null without touching the database.
		if (BeanUtils.isEmpty(id)) {
			return null;
		}
		return PoRowMapper.first(jdbcTemplate.query("SELECT * FROM IBPS_FORM_PRINT_TPL WHERE ID_ = ?", MAPPER, id));
	}

	/**
	 * key 与表单 key 下的主版本，没有时为 null
	 */
	public FormPrintTemplatePo getMainByKeyFormKey(String key, String formKey) {
		// Only rows flagged IS_MAIN_ = 'Y' for both the key and the form key match; the match is
		// narrowed to one row by PoRowMapper.first.
		return PoRowMapper.first(jdbcTemplate.query("SELECT * FROM IBPS_FORM_PRINT_TPL WHERE KEY_ = ? AND FORM_KEY_ = ? AND IS_MAIN_ = 'Y'", MAPPER, key, formKey));
	}

	/**
	 * 同一 key 下最大的版本号，没有时为 0
	 */
	public int getMaxVersion(String key) {
		// MAX over no rows is SQL NULL, which comes back as a null Integer.
		Integer max = jdbcTemplate.queryForObject("SELECT MAX(VERSION_) FROM IBPS_FORM_PRINT_TPL WHERE KEY_ = ?", Integer.class, key);
		// A key with no templates therefore reports 0 instead of null.
		return max == null ? 0 : max;
	}

	/**
	 * 用数据填写模版内容，写成 PDF 到 outputStream；文档由调用方 closeDocument 完成
	 */
	public PdfExporter preview(FormPrintTemplatePo po, Map<String, Object> data, OutputStream outputStream) {
		// The exporter writes straight into the caller's outputStream.
		PdfExporter exporter = new PdfExporter(outputStream);
		// The template's stored content is filled with the data map.
		exporter.export(po.getContent(), data);
		return exporter;
	}

}
