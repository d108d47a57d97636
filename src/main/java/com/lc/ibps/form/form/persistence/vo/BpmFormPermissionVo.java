/*
 * Pairs a source flow key with a target flow key as plain strings, with no checks.
 */
package com.lc.ibps.form.form.persistence.vo;

/**
 * 流程表单权限复制：把流程 flowKey 的表单权限复制到流程 newFlowKey
 */
public class BpmFormPermissionVo {

	private String flowKey;
	private String newFlowKey;

	public String getFlowKey() {
		return flowKey;
	}

	public void setFlowKey(String flowKey) {
		this.flowKey = flowKey;
	}

	public String getNewFlowKey() {
		return newFlowKey;
	}

	public void setNewFlowKey(String newFlowKey) {
		this.newFlowKey = newFlowKey;
	}

}
