package com.lc.ibps.api.base.constants;

/**
 * 状态码，消息见 messages.properties 中的 state.&lt;code&gt;
 */
public enum StateEnum {

	SUCCESS(200),
	ERROR_FORM(6100000),
	ERROR_FORM_BO(6100100);

	private final int code;

	StateEnum(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
