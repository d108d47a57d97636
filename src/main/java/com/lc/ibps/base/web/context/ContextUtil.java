/*
 * Resolves the current caller: the access token comes first from this thread's value, then from
 * the bound servlet request, and the user id is looked up from that token.
 */
package com.lc.ibps.base.web.context;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.lc.ibps.auth.SignInService;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.saas.context.TenantContext;

/**
 * 当前登录上下文：访问令牌取自本线程设置的值或请求头 Authorization（Bearer），用户由登录服务给出
 */
public class ContextUtil {

	private static final ThreadLocal<String> ACCESS_TOKEN = new ThreadLocal<String>();

	public static String getCurrentAccessToken() {
		String token = ACCESS_TOKEN.get();
		if (token != null) {
			return token;
		}
		// Outside a servlet request there is no header to read, so the result is null.
		if (!(RequestContextHolder.getRequestAttributes() instanceof ServletRequestAttributes)) {
			return null;
		}
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String header = request.getHeader("Authorization");
		// Only a case-sensitive Bearer prefix and the spaces after it are cut: "Bearer abc" gives
		// "abc", while "bearer abc" is returned whole.
		return header == null ? null : header.replaceFirst("^Bearer\\s+", "");
	}

	public static void setCurrentAccessToken(String accessToken) {
		ACCESS_TOKEN.set(accessToken);
	}

	public static void cleanAll() {
		ACCESS_TOKEN.remove();
	}

	public static String getCurrentUserId() {
		String token = getCurrentAccessToken();
		// With no token, the login service is not called.
		return token == null ? null : AppUtil.getBean(SignInService.class).getUserId(token);
	}

	/**
	 * 当前租户ID（无租户时为 null）
	 */
	public static String getCurrentTenantId() {
		return TenantContext.getCurrentTenantId();
	}

}
