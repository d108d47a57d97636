/*
 * Holds one stored rights entry: the form key, the rights type, the flow, node, parent flow and
 * data template keys, and the permission JSON. FormRights.saveRights sets permission only after
 * checking that it is a JSON object.
 */
package com.lc.ibps.form.form.persistence.entity;

import com.lc.ibps.base.core.util.JacksonUtil;

/**
 * 表单权限（IBPS_FORM_RIGHTS）：表单 formKey 在范围 rightsType 下的权限 JSON permission（格式见 FormRightsRepository）
 */
public class FormRightsPo {

	private String id;
	private String formKey;
	private String rightsType;
	private String flowKey;
	private String nodeId;
	private String parentFlowKey;
	private String dataTemplateKey;
	private String permission;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String getRightsType() {
		return rightsType;
	}

	public void setRightsType(String rightsType) {
		this.rightsType = rightsType;
	}

	public String getFlowKey() {
		return flowKey;
	}

	public void setFlowKey(String flowKey) {
		this.flowKey = flowKey;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getParentFlowKey() {
		return parentFlowKey;
	}

	public void setParentFlowKey(String parentFlowKey) {
		this.parentFlowKey = parentFlowKey;
	}

	public String getDataTemplateKey() {
		return dataTemplateKey;
	}

	public void setDataTemplateKey(String dataTemplateKey) {
		this.dataTemplateKey = dataTemplateKey;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	@Override
	public String toString() {
		// Serialises through JacksonUtil, so the text shows every property, including the full
		// permission JSON, as one JSON object.
		return JacksonUtil.toJsonString(this);
	}

}
