/*
 * A random UUID without hyphens: 32 lowercase hexadecimal characters.
 */
package com.lc.ibps.base.framework.id;

import java.util.UUID;

/**
 * 唯一ID
 */
public class UniqueIdUtil {

	public static String getId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

}
