/*
 * Request to save or reset the form permissions of one flow.
 */
package com.lc.ibps.form.vo;

import java.util.List;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;

/**
 * 流程的表单权限：permissions 各项给出 formKey、rightsType（flow、node、inst，默认 flow）、nodeId 与 permission，流程key取自本对象
 */
public class PermissionVo {

	/**
	 * FormRightsTxService copies this onto every entry of permissions.
	 */
	private String flowKey;
	/**
	 * Also copied onto every entry, replacing whatever each entry held.
	 */
	private String parentFlowKey;
	/**
	 * Each entry is keyed and saved separately; a null list makes the service throw.
	 */
	private List<FormRightsPo> permissions;

	public String getFlowKey() {
		return flowKey;
	}

	public void setFlowKey(String flowKey) {
		this.flowKey = flowKey;
	}

	public String getParentFlowKey() {
		return parentFlowKey;
	}

	public void setParentFlowKey(String parentFlowKey) {
		this.parentFlowKey = parentFlowKey;
	}

	public List<FormRightsPo> getPermissions() {
		return permissions;
	}

	public void setPermissions(List<FormRightsPo> permissions) {
		this.permissions = permissions;
	}

}
