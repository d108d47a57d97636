package com.lc.ibps.socket.utils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the platform's socket messaging host (not rebuilt here): instead of pushing a message
 * to the user's browser, it writes each message to the application log.
 */
public class SocketMessageUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(SocketMessageUtil.class);

	/**
	 * 推送文件消息：用户可下载的附件
	 */
	public static void pushSomebodyFiles(String toUser, String md5, String fileName, String user, String filePath, String id, String storeType, String ext) {
		LOGGER.info("socket file message to {} from {}: attachment {} {}.{} ({}, {}, md5 {})", toUser, user, id, fileName, ext, storeType, filePath, md5);
	}

	/**
	 * 推送一条消息，variables 为附带的变量（可为 null）
	 */
	public static void createPushSocketMessageVo(String toUserId, String fromUserId, String type, String body, Map<String, Object> variables) {
		LOGGER.info("socket {} message to {} from {}: {} {}", type, toUserId, fromUserId, body, variables == null ? "" : variables);
	}

}
