/*
 * Holds the Spring application context in a static field once Spring hands it over, so static code
 * can fetch beans and environment properties. Every static method reads that field, so callers
 * must run after the context has been set.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 取 Spring 容器中的 bean 与配置属性
 */
@Component
public class AppUtil implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		AppUtil.context = applicationContext;
	}

	/**
	 * Throws Spring's bean exceptions when no single bean of the type exists.
	 */
	public static <T> T getBean(Class<T> clazz) {
		return context.getBean(clazz);
	}

	public static String getProperty(String key) {
		// Returns null when the property is absent.
		return context.getEnvironment().getProperty(key);
	}

	/**
	 * Converts the property through the environment and returns defaultValue when the key is
	 * absent.
	 */
	public static <T> T getProperty(String key, Class<T> targetType, T defaultValue) {
		return context.getEnvironment().getProperty(key, targetType, defaultValue);
	}

}
