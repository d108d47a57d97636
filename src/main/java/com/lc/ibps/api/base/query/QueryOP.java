/*
 * SQL comparison operators whose op() text QueryFilter.getWhereSql places between the field name
 * and its placeholder.
 */
package com.lc.ibps.api.base.query;

/**
 * 查询条件运算符
 */
public enum QueryOP {

	EQUAL("="), NOT_EQUAL("<>"), LIKE("LIKE"), GREAT(">"), GREAT_EQUAL(">="), LESS("<"), LESS_EQUAL("<="), IN("IN");

	private final String op;

	QueryOP(String op) {
		this.op = op;
	}

	public String op() {
		return op;
	}

}
