/*
 * Writes one audit row per business data change into IBPS_BO_DATA_LOG, but only while the instance
 * service reports update logging as on. Because the method is static, the JdbcTemplate is fetched
 * from the application context on each call.
 */
package com.lc.ibps.form.helper;

import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.service.impl.DefaultBoInstanceService;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.web.context.ContextUtil;

/**
 * 业务数据修改日志：修改日志打开时，把新旧数据记入 IBPS_BO_DATA_LOG
 */
public class BoDataLogHelper {

	public static void publishEvent(DefaultBoInstanceService boInstanceService, BoDefPo boDef, String op, String oldData, String newData) {
		// When logging is off, nothing is written and no bean lookup happens.
		if (!boInstanceService.isUpdateLogOpenning()) {
			return;
		}
		// The id comes from UniqueIdUtil, the time from the database's CURRENT_TIMESTAMP and the
		// user from the current context, while op and the old and new data are stored as passed.
		AppUtil.getBean(JdbcTemplate.class).update("INSERT INTO IBPS_BO_DATA_LOG (ID_, BO_CODE_, BO_VERSION_, OP_, OLD_DATA_, NEW_DATA_, USER_ID_, CREATE_TIME_) VALUES (?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)",
				UniqueIdUtil.getId(), boDef.getCode(), boDef.getVersion(), op, oldData, newData, ContextUtil.getCurrentUserId());
	}

}
