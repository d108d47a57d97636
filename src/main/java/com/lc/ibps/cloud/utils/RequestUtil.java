/*
 * Reads request parameters through getParameterMap, which is rebuilt on every call, and treats
 * empty values as missing.
 */
package com.lc.ibps.cloud.utils;

import javax.servlet.http.HttpServletRequest;

import com.lc.ibps.cloud.entity.APIRequest;

/**
 * 取请求参数：按键取 APIRequest 的参数值（缺少或为空时用默认值）；取客户端 IP
 */
public class RequestUtil {

	/**
	 * 参数值，缺少时为空串
	 */
	public static String getString(APIRequest request, String key) {
		return getString(request, key, "");
	}

	public static String getString(APIRequest request, String key, String defaultValue) {
		String value = request.getParameterMap().get(key);
		return value == null || value.isEmpty() ? defaultValue : value;
	}

	/**
	 * 参数值为 true（不区分大小写）时为 true
	 */
	public static boolean getBoolean(APIRequest request, String key, boolean defaultValue) {
		String value = getString(request, key, null);
		// Only "true" in any case, after trimming, gives true: " TRUE " is true, "yes" is false,
		// and a missing value gives the default.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	/**
	 * 逗号分隔的参数值拆成数组，缺少时为空数组
	 */
	public static String[] getStringAryByStr(APIRequest request, String key) {
		String value = getString(request, key);
		// Spaces around commas are removed and trailing empty items dropped: "a, b ,c," gives [a,
		// b, c].
		return value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
	}

	/**
	 * 客户端 IP：先看代理头 X-Forwarded-For（第一个）、X-Real-IP，否则为连接地址
	 */
	public static String getIpAddr(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		if (ip != null && !ip.isBlank() && !"unknown".equalsIgnoreCase(ip)) {
			return ip.split(",")[0].trim();
		}
		ip = request.getHeader("X-Real-IP");
		return ip != null && !ip.isBlank() ? ip : request.getRemoteAddr();
	}

}
