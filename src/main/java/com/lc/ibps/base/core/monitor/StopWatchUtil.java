/*
 * Times named steps per thread. initAndStartLocal creates a Spring StopWatch under an id and
 * records the log level for it. stopAndStartNewLocal ends the current task and starts the next
 * one. stopAndPrintLocal removes both entries and logs the timing table at the recorded level.
 * State lives in thread-local maps, so all three calls for one id must happen on the same thread.
 */
package com.lc.ibps.base.core.monitor;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.util.StopWatch;

/**
 * 本线程的分步计时：按 id 开始、换步、停止并按开始时给定的日志级别打印各步耗时
 */
public class StopWatchUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(StopWatchUtil.class);
	/**
	 * Per-thread maps keyed by caller-chosen id. Entries stay until stopAndPrintLocal removes
	 * them.
	 */
	private static final ThreadLocal<Map<String, StopWatch>> WATCHES = ThreadLocal.withInitial(HashMap::new);
	private static final ThreadLocal<Map<String, Level>> LEVELS = ThreadLocal.withInitial(HashMap::new);

	/**
	 * Reusing an id replaces the earlier watch and level without printing them.
	 */
	public static void initAndStartLocal(String id, Level level, String step, String task) {
		StopWatch watch = new StopWatch(step);
		watch.start(task);
		WATCHES.get().put(id, watch);
		LEVELS.get().put(id, level);
	}

	/**
	 * An unknown id, or one already printed, is a silent no-op.
	 */
	public static void stopAndStartNewLocal(String id, String step, String task) {
		StopWatch watch = WATCHES.get().get(id);
		if (watch == null) {
			return;
		}
		// StopWatch throws if start is called while a task is running, so the running task is
		// stopped first.
		if (watch.isRunning()) {
			watch.stop();
		}
		watch.start(task);
	}

	public static void stopAndPrintLocal(String id, String step) {
		// Both maps are cleared before the null check, so a stale level never outlives its watch.
		StopWatch watch = WATCHES.get().remove(id);
		Level level = LEVELS.get().remove(id);
		if (watch == null) {
			return;
		}
		if (watch.isRunning()) {
			watch.stop();
		}
		String text = step + " " + watch.prettyPrint();
		// A missing level defaults to DEBUG, and DEBUG itself also lands in the default branch.
		switch (level == null ? Level.DEBUG : level) {
		case ERROR: LOGGER.error(text); break;
		case WARN: LOGGER.warn(text); break;
		case INFO: LOGGER.info(text); break;
		case TRACE: LOGGER.trace(text); break;
		default: LOGGER.debug(text);
		}
	}

}
