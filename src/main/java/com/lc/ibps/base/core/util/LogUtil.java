package com.lc.ibps.base.core.util;

import java.util.Map;

import org.slf4j.MDC;

/**
 * 日志上下文
 */
public class LogUtil {

	/**
	 * 当前线程的 MDC 副本（无则为 null），供其他线程沿用
	 */
	public static Map<String, String> getMDC() {
		// This is a copy, so later MDC changes on this thread do not reach the other thread.
		return MDC.getCopyOfContextMap();
	}

}
