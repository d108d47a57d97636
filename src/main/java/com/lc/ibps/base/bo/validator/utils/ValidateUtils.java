/*
 * Passes unique-value checks straight through to JacksonValidateUtils. Callers pair uniqueBefore
 * and uniqueAfter on one thread.
 */
package com.lc.ibps.base.bo.validator.utils;

/**
 * 唯一性校验，交由 JacksonValidateUtils
 */
public class ValidateUtils {

	public static void uniqueBefore(String formOptions, String data) {
		JacksonValidateUtils.uniqueBefore(formOptions, data);
	}

	public static void uniqueAfter(String formOptions, String data) {
		JacksonValidateUtils.uniqueAfter(formOptions, data);
	}

}
