/*
 * Runs published tasks one by one on a single daemon consumer thread: publishEvent copies a task
 * into a ring slot, and the handler set up in start runs it. start must run before publishEvent.
 */
package com.lc.ibps.base.disruptor.engine;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.util.DaemonThreadFactory;

/**
 * 异步任务引擎：任务发布到 Disruptor 环形队列，由其消费线程逐个执行
 */
@Component
public class DisruptorEngine {

	private static final Logger LOGGER = LoggerFactory.getLogger(DisruptorEngine.class);
	private static volatile boolean started;

	private Disruptor<Slot> disruptor;

	/** 环上的槽，装一个待执行的任务 */
	private static class Slot {
		private DisruptorModel<?> model;
	}

	@PostConstruct
	public void start() {
		// Disruptor needs a power-of-two ring size; 1024 tasks can be pending before publishing
		// waits.
		disruptor = new Disruptor<>(Slot::new, 1024, DaemonThreadFactory.INSTANCE);
		disruptor.handleEventsWith((slot, sequence, endOfBatch) -> {
			DisruptorModel<?> model = slot.model;
			// Clearing the slot lets a finished task be collected before the slot is reused.
			slot.model = null;
			// Catching here keeps a failing task from reaching Disruptor's exception handler, so
			// later tasks still run.
			try {
				model.execute();
			} catch (RuntimeException e) {
				LOGGER.error("disruptor task failed", e);
			}
		});
		disruptor.start();
		started = true;
	}

	@PreDestroy
	public void stop() {
		started = false;
		disruptor.shutdown();
	}

	/**
	 * 引擎是否已启动，可接收任务
	 */
	public static boolean isDisruptorInvoke() {
		return started;
	}

	public <T> void publishEvent(DisruptorModel<T> model) {
		disruptor.getRingBuffer().publishEvent((slot, sequence, m) -> slot.model = m, model);
	}

}
