/*
 * Holds one IBPS_DATA_TEMPLATE row together with its fields and tpl rows. The repository fills the
 * two lists through loadInternal, and save deletes and rewrites every child row from them, so
 * whatever these lists hold at save time replaces the stored fields and tpls.
 */
package com.lc.ibps.form.data.persistence.entity;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.base.core.util.JacksonUtil;

/**
 * 数据模板（表 IBPS_DATA_TEMPLATE），带字段列表与模板列表；JSON 形式见 JacksonDataTemplateBuilder
 */
public class DataTemplatePo {

	private String id;
	private String key;
	private String name;
	private String type;
	private String showType;
	/**
	 * Key of the dataset, resolved through DatasetRepository.getDatasetByKey when the template is
	 * exported.
	 */
	private String datasetKey;
	private String unique;
	private String category;
	/**
	 * Both lists start empty, so save can iterate them for a new template that was given none.
	 */
	private List<DataTemplateFieldPo> fields = new ArrayList<>();
	private List<DataTemplateTplPo> tplList = new ArrayList<>();

	/**
	 * Serializes the whole object with JacksonUtil, the two child lists included.
	 */
	public String toJsonString() {
		return JacksonUtil.toJsonString(this);
	}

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

	public String getUnique() {
		return unique;
	}

	public void setUnique(String unique) {
		this.unique = unique;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public List<DataTemplateFieldPo> getFields() {
		return fields;
	}

	public void setFields(List<DataTemplateFieldPo> fields) {
		this.fields = fields;
	}

	public List<DataTemplateTplPo> getTplList() {
		return tplList;
	}

	public void setTplList(List<DataTemplateTplPo> tplList) {
		this.tplList = tplList;
	}

}
