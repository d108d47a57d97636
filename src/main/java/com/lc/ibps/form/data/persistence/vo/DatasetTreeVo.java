package com.lc.ibps.form.data.persistence.vo;

/**
 * 数据集的字段树，以平铺列表给出，节点以 parentId 挂接：
 * 第一个节点为根，代表数据集本身（id 为数据集 key，parentId 为 "0"，name 为 FROM_ 或数据集 key，label 为数据集名称，type 为数据集类型）；
 * 其后每个字段一个节点（id 为 "数据集key.字段名"，parentId 为根 id，name 为字段名，label 为字段注释、无注释时为字段名，type 为字段类型）。
 */
public class DatasetTreeVo {

	private String id;
	private String parentId;
	private String name;
	private String label;
	private String type;

	public DatasetTreeVo() {
	}

	/**
	 * Argument order is id, parentId, name, label, type. The root node passes "0" as parentId, and
	 * each field node passes the root id, which is the dataset key.
	 */
	public DatasetTreeVo(String id, String parentId, String name, String label, String type) {
		this.id = id;
		this.parentId = parentId;
		this.name = name;
		this.label = label;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
