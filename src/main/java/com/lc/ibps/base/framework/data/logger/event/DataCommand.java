/*
 * Fixed set of two operations, each paired with the lowercase code string returned by getCode.
 */
package com.lc.ibps.base.framework.data.logger.event;

/**
 * 数据修改日志的操作（IBPS_BO_DATA_LOG.OP_）
 */
public enum DataCommand {

	UPDATE("update"), REMOVE("remove");

	private final String code;

	DataCommand(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

}
