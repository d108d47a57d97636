/*
 * Formats the current time.
 */
package com.lc.ibps.base.core.util.time;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * 按格式（如 yyyyMMddHHmmss）给出当前时间
	 */
	public static String getCurrentTime(String pattern) {
		// Uses the system default time zone. An invalid pattern throws IllegalArgumentException.
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
	}

}
