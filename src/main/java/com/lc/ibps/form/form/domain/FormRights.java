/*
 * Wraps FormRightsRepository and checks input before rights are saved or deleted by flow.
 */
package com.lc.ibps.form.form.domain;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;
import com.lc.ibps.form.form.repository.FormRightsRepository;

/**
 * 表单权限领域对象
 */
@Component
public class FormRights {

	@Resource
	private FormRightsRepository formRightsRepository;

	/**
	 * 删除表单在该范围的已存权限，恢复默认；po 得到被删权限的ID
	 */
	public void resetRights(FormRightsPo po) {
		// Delegates straight to the repository with the given po.
		formRightsRepository.remove(po);
	}

	/**
	 * 保存表单在该范围的权限 JSON（格式见 FormRightsRepository）
	 */
	public void saveRights(String permission, FormRightsPo po) {
		// Rejects anything that is not a JSON object, e.g. an array or plain text, before po is
		// changed.
		if (!JacksonUtil.isJsonObject(permission)) {
			throw new IllegalArgumentException("permission is not a JSON object");
		}
		// Changes the caller's po; the repository then stores it.
		po.setPermission(permission);
		formRightsRepository.save(po);
	}

	public void removeByFlowKey(String flowKey) {
		// A null or empty flowKey fails here before any delete reaches the repository.
		if (BeanUtils.isEmpty(flowKey)) {
			throw new IllegalArgumentException("flowKey is required");
		}
		formRightsRepository.removeByFlowKey(flowKey);
	}

}
