/*
 * Immutable result of DefaultBoInstanceService.save, carrying the saved main key, the definition
 * it was saved under, and "add" or "update".
 */
package com.lc.ibps.base.bo.model;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;

/**
 * 业务对象保存结果：数据主键、定义、操作（add 或 update）
 */
public class BoResultVo {

	private String resultId;
	private BoDefPo boDef;
	/**
	 * Copied from SqlMapVo.getOp, so it is "add" when no row existed for the key and "update"
	 * otherwise.
	 */
	private String op;

	public BoResultVo(String resultId, BoDefPo boDef, String op) {
		this.resultId = resultId;
		this.boDef = boDef;
		this.op = op;
	}

	public String getResultId() {
		return resultId;
	}

	public BoDefPo getBoDef() {
		return boDef;
	}

	public String getOp() {
		return op;
	}

}
