/*
 * Filled by DataTemplateRepository.getCascadeData with the template's id, key, name and type, its
 * built response_data and the rows its dataset yields.
 */
package com.lc.ibps.form.data.persistence.vo;

import java.util.List;
import java.util.Map;

/**
 * 级联数据：模板的 response_data 与其全部数据行（值来源、对话框选择器用）
 */
public class DataTemplateVo {

	private String id;
	private String key;
	private String name;
	private String type;
	private Map<String, Object> responseData;
	/**
	 * Filled by getTreeData as a plain ArrayList of column-name-to-value maps, one per row, with
	 * no page information.
	 */
	private List<?> data;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Map<String, Object> getResponseData() {
		return responseData;
	}

	public void setResponseData(Map<String, Object> responseData) {
		this.responseData = responseData;
	}

	public List<?> getData() {
		return data;
	}

	public void setData(List<?> data) {
		this.data = data;
	}

}
