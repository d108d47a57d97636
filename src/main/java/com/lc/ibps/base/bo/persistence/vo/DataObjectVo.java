/*
 * Plain request bean naming a business object by code and version, with its data as JSON text.
 */
package com.lc.ibps.base.bo.persistence.vo;

/**
 * 按业务对象编码、版本及数据（JSON 文本）创建数据对象的参数
 */
public class DataObjectVo {

	private String code;
	private Integer version;
	/**
	 * Raw JSON text, passed through as is.
	 */
	private String data;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

}
