/*
 * Plain bean describing how rows are shown as a tree: which columns hold id, parent id and label,
 * plus the root's parent id and label.
 */
package com.lc.ibps.api.form.sql.model;

/**
 * 树形展示字段：主键、父键、名称字段，根节点父ID（可为 Groovy 脚本）与根节点名称
 */
public class TreeDisplayField {

	private String idKey;
	private String pidKey;
	private String nameKey;
	/**
	 * When true, rootPid is to be read as a script, per the class comment, rather than as a
	 * literal id.
	 */
	private boolean script;
	/**
	 * Parent id that marks root rows; it is either the literal id or the script text, as script
	 * says.
	 */
	private String rootPid;
	private String rootLabel;

	public String getIdKey() {
		return idKey;
	}

	public void setIdKey(String idKey) {
		this.idKey = idKey;
	}

	public String getPidKey() {
		return pidKey;
	}

	public void setPidKey(String pidKey) {
		this.pidKey = pidKey;
	}

	public String getNameKey() {
		return nameKey;
	}

	public void setNameKey(String nameKey) {
		this.nameKey = nameKey;
	}

	public boolean isScript() {
		return script;
	}

	public void setScript(boolean script) {
		this.script = script;
	}

	public String getRootPid() {
		return rootPid;
	}

	public void setRootPid(String rootPid) {
		this.rootPid = rootPid;
	}

	public String getRootLabel() {
		return rootLabel;
	}

	public void setRootLabel(String rootLabel) {
		this.rootLabel = rootLabel;
	}

}
