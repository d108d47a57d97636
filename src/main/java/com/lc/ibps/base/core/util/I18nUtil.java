/*
 * Resolves localized messages through Spring's MessageSource for the current thread's locale.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/**
 * 国际化消息，读取 messages.properties
 */
@Component
public class I18nUtil {

	/**
	 * Set by the constructor when Spring creates the component. Static calls made before that have
	 * no source.
	 */
	private static MessageSource messageSource;

	public I18nUtil(MessageSource messageSource) {
		I18nUtil.messageSource = messageSource;
	}

	public static String getMessage(String key) {
		return getMessage(key, new Object[0]);
	}

	public static String getMessage(String key, Object... args) {
		// The key is passed as the default message, so an unknown key returns the key itself.
		return messageSource.getMessage(key, args, key, LocaleContextHolder.getLocale());
	}

}
