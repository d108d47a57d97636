package com.lc.ibps.common.utils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.lc.ibps.common.log.persistence.entity.LogPo;

/**
 * Stand-in for the platform's operation log service (not rebuilt here): builds an entry (business
 * key, type, operation, module, the request's IP and URL) and records it in IBPS_COMMON_LOG with the
 * current user and time.
 */
public class LogUtils {

	public static Builder create() {
		return new Builder();
	}

	public static void saveLog(LogPo po) {
		AppUtil.getBean(JdbcTemplate.class).update("INSERT INTO IBPS_COMMON_LOG (ID_, BIZ_KEY_, TYPE_, OP_, MODULE_CODE_, IP_, URL_, USER_ID_, CREATE_TIME_) VALUES (?, ?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)",
				UniqueIdUtil.getId(), po.getBizKey(), po.getType(), po.getOp(), po.getModuleCode(), po.getIp(), po.getUrl(), ContextUtil.getCurrentUserId());
	}

	/** 日志条目的构造器 */
	public static class Builder {
		private final LogPo po = new LogPo();

		public Builder bizKey(String bizKey) {
			po.setBizKey(bizKey);
			return this;
		}

		public Builder type(String type) {
			po.setType(type);
			return this;
		}

		public Builder op(String op) {
			po.setOp(op);
			return this;
		}

		public Builder moduleCode(String moduleCode) {
			po.setModuleCode(moduleCode);
			return this;
		}

		public Builder request(HttpServletRequest request) {
			if (request != null) {
				po.setIp(RequestUtil.getIpAddr(request));
				po.setUrl(request.getRequestURI());
			}
			return this;
		}

		public LogPo build() {
			return po;
		}
	}

}
