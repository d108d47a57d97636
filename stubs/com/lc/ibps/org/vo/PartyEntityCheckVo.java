package com.lc.ibps.org.vo;

import java.util.List;
import java.util.Map;

/**
 * 替代平台组织服务的参与者检查参数：source 每项为 参与者类型 → 逗号分隔的参与者ID，userId 为被检查的用户
 */
public class PartyEntityCheckVo {

	private List<Map<String, String>> source;
	private String userId;

	public List<Map<String, String>> getSource() {
		return source;
	}

	public void setSource(List<Map<String, String>> source) {
		this.source = source;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public PartyEntityCheckVo() {
	}

	public PartyEntityCheckVo(List<Map<String, String>> source, String userId) {
		this.source = source;
		this.userId = userId;
	}

}
