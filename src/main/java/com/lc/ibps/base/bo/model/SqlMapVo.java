/*
 * Immutable pair returned with save statements: the main row's key and "add" or "update".
 */
package com.lc.ibps.base.bo.model;

/**
 * 保存语句对应的主数据主键与操作（add 或 update）
 */
public class SqlMapVo {

	/**
	 * The given id, or a generated one when the model had none, so it is never empty after a save.
	 */
	private String mainKey;
	private String op;

	public SqlMapVo(String mainKey, String op) {
		this.mainKey = mainKey;
		this.op = op;
	}

	public String getMainKey() {
		return mainKey;
	}

	public String getOp() {
		return op;
	}

}
