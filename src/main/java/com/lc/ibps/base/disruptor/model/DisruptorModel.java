/*
 * Task carried through the Disruptor queue: the publisher fills context, execution and input
 * through the setters, and the consumer thread calls execute.
 */
package com.lc.ibps.base.disruptor.model;

import java.util.Map;
import java.util.function.Function;

import org.slf4j.MDC;

/**
 * 放入 Disruptor 队列的任务：执行函数、其输入，以及发布线程的日志上下文（MDC）
 */
public class DisruptorModel<T> {

	private Map<String, String> context;
	private Function<T, Void> execution;
	private T executionInput;

	public void setContext(Map<String, String> context) {
		this.context = context;
	}

	public void setExecution(Function<T, Void> execution) {
		this.execution = execution;
	}

	public void setExecutionInput(T executionInput) {
		this.executionInput = executionInput;
	}

	/**
	 * 在消费线程上带发布时的 MDC 执行任务
	 */
	public void execute() {
		if (context != null) {
			MDC.setContextMap(context);
		}
		try {
			execution.apply(executionInput);
		} finally {
			// Clearing in finally keeps one task's MDC from leaking into the next task on the same
			// consumer thread, even when the task throws.
			MDC.clear();
		}
	}

}
