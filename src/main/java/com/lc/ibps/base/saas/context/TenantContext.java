/*
 * Per-thread tenant id kept in a ThreadLocal: other threads do not see it, and it stays on a
 * pooled thread until clear is called.
 */
package com.lc.ibps.base.saas.context;

/**
 * 当前线程的租户；为空表示无租户
 */
public class TenantContext {

	private static final ThreadLocal<String> TENANT = new ThreadLocal<>();

	public static String getCurrentTenantId() {
		return TENANT.get();
	}

	public static void setCurrentTenantId(String tenantId) {
		TENANT.set(tenantId);
	}

	public static void clear() {
		TENANT.remove();
	}

}
