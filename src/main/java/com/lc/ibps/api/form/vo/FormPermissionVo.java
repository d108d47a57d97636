/*
 * Request bean for looking up a user's form permissions, giving the form key, a scope string,
 * scope-dependent lookup keys and the user id.
 */
package com.lc.ibps.api.form.vo;

import java.util.Map;

/**
 * 按用户取表单权限：rightsMap 在 node、flow、inst 范围给 flowKey、nodeId、parentFlowKey，其它范围给 dataTemplateKey、rightsKey
 */
public class FormPermissionVo {

	private String formKey;
	/**
	 * Held as a raw string; RightsScope.fromKey is how this document maps such keys, with empty
	 * meaning FORM.
	 */
	private String rightsScopeStr;
	/**
	 * Null until set. Which keys are read from it depends on the scope in rightsScopeStr.
	 */
	private Map<String, String> rightsMap;
	private String userId;

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String getRightsScopeStr() {
		return rightsScopeStr;
	}

	public void setRightsScopeStr(String rightsScopeStr) {
		this.rightsScopeStr = rightsScopeStr;
	}

	public Map<String, String> getRightsMap() {
		return rightsMap;
	}

	public void setRightsMap(Map<String, String> rightsMap) {
		this.rightsMap = rightsMap;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
