/*
 * Request to transfer several records of one template, named by their primary key values.
 */
package com.lc.ibps.form.vo;

import java.util.List;

/**
 * 按主键批量转换数据：模板key、主键字段（空时用模板的 unique）、主键值
 */
public class DataTemplateTransferVo {

	private String templateKey;
	private String pkKey;
	/**
	 * The primary key values, used with the field given by pkKey.
	 */
	private List<String> ids;

	public String getTemplateKey() {
		return templateKey;
	}

	public void setTemplateKey(String templateKey) {
		this.templateKey = templateKey;
	}

	public String getPkKey() {
		return pkKey;
	}

	public void setPkKey(String pkKey) {
		this.pkKey = pkKey;
	}

	public List<String> getIds() {
		return ids;
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
	}

}
