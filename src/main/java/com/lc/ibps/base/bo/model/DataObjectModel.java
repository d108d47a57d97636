/*
 * Holds one business-object record as JSON text together with its definition and request context.
 * BoInstanceRepository builds, reads and rewrites data, and DefaultBoInstanceService turns it into
 * insert and update statements. getId is the only derived value; it parses data each time it is
 * called.
 */
package com.lc.ibps.base.bo.model;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;

/**
 * 业务对象数据模型。data 为数据 JSON 文本：属性按编码，主键值在 "id"，
 * 子对象在其定义编码下（一对一为对象，一对多为列表），如
 * {"id":"1","days":3,"item":[{"id":"2","name":"a"}]}
 */
public class DataObjectModel {

	/** 业务对象定义（按 code、version 识别） */
	private BoDefPo boDef;
	/**
	 * JSON text, not a map. Each change goes through setData with freshly serialized text, so
	 * readers always parse the latest copy.
	 */
	private String data;
	/** 保存模式，table：存入定义对应的表 */
	private String saveMode;
	/** 表单选项，见 JacksonFormDefDataBuilder.buildFormOptionData */
	private String formOptions;
	/** 取子对象或放入子对象的键 */
	private String key;
	/** 放入 key 下的数据 */
	private Object item;
	/** 合并进 data 的新数据（JSON 文本） */
	private String newData;
	/**
	 * Plain request context fields: none of this document's save or read code reads them.
	 */
	private String curUserId;
	private Integer pageVersion;
	private String tenantId;
	/** 操作者 IP */
	private String optIp;

	/**
	 * Used by callers that fill fields by setters; getId then needs data to be set.
	 */
	public DataObjectModel() {
	}

	/**
	 * Used by BoInstanceRepository for new, loaded and child models, with data already serialized.
	 */
	public DataObjectModel(BoDefPo boDef, String data) {
		this.boDef = boDef;
		this.data = data;
	}

	/**
	 * 数据主键值（data 中的 id）
	 */
	public String getId() {
		// Reads only the top-level "id". With {"id":"1","item":[{"id":"2"}]} the result is "1". An
		// empty result makes DefaultBoInstanceService treat the record as new.
		return MapUtil.getString(JacksonUtil.toMap(data), "id");
	}

	public BoDefPo getBoDef() {
		return boDef;
	}

	public void setBoDef(BoDefPo boDef) {
		this.boDef = boDef;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getSaveMode() {
		return saveMode;
	}

	public void setSaveMode(String saveMode) {
		this.saveMode = saveMode;
	}

	public String getFormOptions() {
		return formOptions;
	}

	public void setFormOptions(String formOptions) {
		this.formOptions = formOptions;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getItem() {
		return item;
	}

	public void setItem(Object item) {
		this.item = item;
	}

	public String getNewData() {
		return newData;
	}

	public void setNewData(String newData) {
		this.newData = newData;
	}

	public String getCurUserId() {
		return curUserId;
	}

	public void setCurUserId(String curUserId) {
		this.curUserId = curUserId;
	}

	public Integer getPageVersion() {
		return pageVersion;
	}

	public void setPageVersion(Integer pageVersion) {
		this.pageVersion = pageVersion;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getOptIp() {
		return optIp;
	}

	public void setOptIp(String optIp) {
		this.optIp = optIp;
	}

}
