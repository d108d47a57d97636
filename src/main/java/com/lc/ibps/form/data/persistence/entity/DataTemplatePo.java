package com.lc.ibps.form.data.persistence.entity;

/**
 * 数据模板（表 IBPS_DATA_TEMPLATE）：TYPE_ 模板类型，SHOW_TYPE_ 展示类型，DATASET_KEY_ 绑定的数据集 key，
 * CATEGORY_ 分类，DATA_ 为模板 JSON
 */
public class DataTemplatePo {

	protected String id;
	protected String key;
	protected String name;
	protected String type;
	protected String showType;
	protected String datasetKey;
	protected String category;
	protected String data;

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

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public String getDatasetKey() {
		return datasetKey;
	}

	public void setDatasetKey(String datasetKey) {
		this.datasetKey = datasetKey;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

}
