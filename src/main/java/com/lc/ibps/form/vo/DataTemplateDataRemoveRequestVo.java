/*
 * Request holding a form key and an array of primary key values to remove.
 */
package com.lc.ibps.form.vo;

/**
 * 数据模板数据删除请求：表单key与主键值
 */
public class DataTemplateDataRemoveRequestVo {

	private String formKey;
	/**
	 * The array is stored and returned as given, without copying.
	 */
	private String[] ids;

	public DataTemplateDataRemoveRequestVo() {
	}

	public DataTemplateDataRemoveRequestVo(String formKey, String[] ids) {
		this.formKey = formKey;
		this.ids = ids;
	}

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String[] getIds() {
		return ids;
	}

	public void setIds(String[] ids) {
		this.ids = ids;
	}

}
