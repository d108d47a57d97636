package com.lc.ibps.common.log.persistence.entity;

/**
 * Stand-in for the platform's operation log entry (the log service is not rebuilt here): one row of
 * IBPS_COMMON_LOG, built by LogUtils.
 */
public class LogPo {

	private String bizKey;
	private String type;
	private String op;
	private String moduleCode;
	private String ip;
	private String url;

	public String getBizKey() {
		return bizKey;
	}

	public void setBizKey(String bizKey) {
		this.bizKey = bizKey;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public String getModuleCode() {
		return moduleCode;
	}

	public void setModuleCode(String moduleCode) {
		this.moduleCode = moduleCode;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
