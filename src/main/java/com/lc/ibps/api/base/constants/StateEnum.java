/*
 * Numeric status codes, each read through getCode(). Codes in one area share a prefix, as 6100400
 * and 6100401 for the dataset cases.
 */
package com.lc.ibps.api.base.constants;

/**
 * 状态码，消息见 messages.properties 中的 state.&lt;code&gt;
 */
public enum StateEnum {

	SUCCESS(200),
	ERROR_FORM(6100000),
	ERROR_FORM_BO(6100100),
	ERROR_FORM_DESIGN(6100200),
	ERROR_FORM_DATATPL(6100300),
	ERROR_FORM_DATASET(6100400),
	ERROR_FORM_DATASET_NULL(6100401),
	ILLEGAL_DATASOURCE_ALIAS_NULL(6100500),
	ILLEGAL_DATABASE_SQL_NOT_SELECT(6100501),
	ERROR_CODEGEN_SCHEME(6100600);

	/**
	 * Set once by the constructor and never changed, so each constant keeps one code.
	 */
	private final int code;

	StateEnum(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
