/*
 * Writes print template versions to IBPS_FORM_PRINT_TPL. save inserts or updates one row. deploy
 * and setMainVersion keep only the chosen version of a key marked main, and deleteByTemplateId
 * removes a template together with its range rows. Column values come from args, whose order fits
 * both the INSERT and the UPDATE statement.
 */
package com.lc.ibps.form.form.domain;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.form.form.persistence.entity.FormPrintTemplatePo;
import com.lc.ibps.form.form.repository.FormPrintTemplateRepository;

/**
 * 表单打印模版的写操作：保存、发布新版本、设主版本、删除
 */
@Component
public class FormPrintTemplate {

	@Resource
	private JdbcTemplate jdbcTemplate;
	@Resource
	private FormPrintTemplateRepository formPrintTemplateRepository;

	/**
	 * 无 id 时新增（新 id，版本默认 1，主版本标记默认 Y），否则更新
	 */
	public void save(FormPrintTemplatePo po) {
		// An empty id selects the insert path; the generated id is written back into po, so the
		// caller sees it afterwards.
		if (BeanUtils.isEmpty(po.getId())) {
			po.setId(UniqueIdUtil.getId());
			if (po.getVersion() == null) {
				po.setVersion(1);
			}
			if (BeanUtils.isEmpty(po.getIsMain())) {
				po.setIsMain("Y");
			}
			// args puts ID_ last, which matches the last column of this insert and the WHERE ID_ =
			// ? of the update.
			jdbcTemplate.update("INSERT INTO IBPS_FORM_PRINT_TPL (KEY_, VERSION_, IS_MAIN_, FORM_KEY_, NAME_, CONTENT_, ID_) VALUES (?, ?, ?, ?, ?, ?, ?)", args(po));
		} else {
			jdbcTemplate.update("UPDATE IBPS_FORM_PRINT_TPL SET KEY_ = ?, VERSION_ = ?, IS_MAIN_ = ?, FORM_KEY_ = ?, NAME_ = ?, CONTENT_ = ? WHERE ID_ = ?", args(po));
		}
	}

	/**
	 * 发布为 key 的新版本（最大版本 + 1），成为主版本，同 key 的其他版本不再是主版本
	 */
	@Transactional
	public void deploy(FormPrintTemplatePo po) {
		// Clearing the id forces save down the insert path, so a deployed version is always a new
		// row.
		po.setId(null);
		// For example, existing versions 1 and 2 give version 3.
		po.setVersion(formPrintTemplateRepository.getMaxVersion(po.getKey()) + 1);
		po.setIsMain("Y");
		// This must run before save, because demoting afterwards would also demote the new row.
		// The transaction undoes the demotion if the insert fails.
		jdbcTemplate.update("UPDATE IBPS_FORM_PRINT_TPL SET IS_MAIN_ = 'N' WHERE KEY_ = ?", po.getKey());
		save(po);
	}

	/**
	 * 设为其 key 的主版本，同 key 的其他版本不再是主版本
	 */
	@Transactional
	public void setMainVersion(String id) throws BaseException {
		FormPrintTemplatePo po = formPrintTemplateRepository.get(id);
		// An unknown id raises a localized message before anything changes.
		if (po == null) {
			throw new BaseException(I18nUtil.getMessage("com.lc.ibps.form.provider.FormPrintTemplateProvider.formPrintTemplateId.ex"));
		}
		// One statement sets Y on the chosen row and N on every other row of its key. The OR ID_
		// branch still reaches the chosen row when its key is NULL. For example, ids 1, 2 and 3 of
		// one key with id 2 chosen leave only 2 as main.
		jdbcTemplate.update("UPDATE IBPS_FORM_PRINT_TPL SET IS_MAIN_ = CASE WHEN ID_ = ? THEN 'Y' ELSE 'N' END WHERE KEY_ = ? OR ID_ = ?", id, po.getKey(), id);
	}

	/**
	 * 删除模版及其使用范围
	 */
	@Transactional
	public void deleteByTemplateId(String id) {
		// The range rows are deleted first, then the template, both in one transaction.
		jdbcTemplate.update("DELETE FROM IBPS_FORM_PRINT_RANGE WHERE TEMPLATE_ID_ = ?", id);
		jdbcTemplate.update("DELETE FROM IBPS_FORM_PRINT_TPL WHERE ID_ = ?", id);
	}

	private static Object[] args(FormPrintTemplatePo po) {
		return new Object[] { po.getKey(), po.getVersion(), po.getIsMain(), po.getFormKey(), po.getName(), po.getContent(), po.getId() };
	}

}
