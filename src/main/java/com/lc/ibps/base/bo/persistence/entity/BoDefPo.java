/*
 * Bean for a business-object definition row, looked up by id or by code plus version. A child
 * definition points at its parent by parentId; the parent's data holds the child under the child's
 * code. Child rows reference the parent key through the column named by fk.
 */
package com.lc.ibps.base.bo.persistence.entity;

/**
 * 业务对象定义（IBPS_BO_DEF）。子定义以 parentId 挂在父定义下，relation 为 one2one 或 one2many，
 * 子表的 fk 字段存父对象主键值
 */
public class BoDefPo {

	private String id;
	/**
	 * Together with version it identifies a definition in getByCode. For a child, it is also the
	 * child's key in the parent's data JSON.
	 */
	private String code;
	private Integer version;
	private String name;
	/** 数据源别名，空为默认数据源 */
	private String dsAlias;
	/** 主键字段名 */
	private String pk;
	private String parentId;
	/**
	 * Only the exact string "one2one" means one-to-one. Any other value, null included, is handled
	 * as one-to-many by BoInstanceRepository.isOneToMany.
	 */
	private String relation;
	/**
	 * Column name in the child table, written with the parent key on insert and matched on read
	 * and delete.
	 */
	private String fk;
	/** 数据（JSON 文本），创建子对象时带入 */
	private String data;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * BoDefRepository.get and getByCode replace an empty value with the default alias; definitions
	 * from findByParentId keep what is stored.
	 */
	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getFk() {
		return fk;
	}

	public void setFk(String fk) {
		this.fk = fk;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

}
