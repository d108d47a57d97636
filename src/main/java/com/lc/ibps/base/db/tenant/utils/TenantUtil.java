/*
 * Resolves tenant-related names: the provider id is the application name property, a tenant's data
 * source alias is its tenant id, and tenant SQL passes through unchanged.
 */
package com.lc.ibps.base.db.tenant.utils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * 多租户：每个租户使用以其租户 id 为别名的数据源；无租户时 SQL 与别名保持不变
 */
public class TenantUtil {

	/**
	 * 提供者（本服务）标识：spring.application.name
	 */
	public static String getProviderId() {
		return AppUtil.getProperty("spring.application.name");
	}

	public static class TenantSchemaDmlUtil {

		/**
		 * 租户的语句：租户的库由其数据源别名选取，语句本身不需改写
		 */
		public static String getSchemaDmlSqlByTenantId(String tenantId, String providerId, String sql) {
			return sql;
		}

	}

	public static class TenantSchemaUtil {

		/**
		 * 租户的数据源别名；无租户时为 null（沿用当前别名）
		 */
		public static String getRealDsAlias(String tenantId, String providerId) {
			// For example, tenant "t1" yields alias "t1", while an empty tenant id yields null.
			return StringUtil.isEmpty(tenantId) ? null : tenantId;
		}

	}

}
