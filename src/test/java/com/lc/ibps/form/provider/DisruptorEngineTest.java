/*
 * Checks that an event published to the DisruptorEngine runs its execution with the given input on
 * a thread other than the test's, using a future to carry the result back.
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;

/** 数据模板异步导出所依赖的队列：任务在消费线程上运行 */
class DisruptorEngineTest extends AbstractProviderTest {

	@Resource
	private DisruptorEngine disruptorEngine;

	@Test
	void taskRunsOnConsumerThread() throws Exception {
		CompletableFuture<String> done = new CompletableFuture<>();
		DisruptorModel<String> model = new DisruptorModel<>();
		model.setExecution(input -> {
			done.complete(input + Thread.currentThread().getName());
			return null;
		});
		model.setExecutionInput("in:");
		disruptorEngine.publishEvent(model);
		// Waits at most five seconds; if the task never runs, get throws and the test fails.
		String ran = done.get(5, TimeUnit.SECONDS);
		assertEquals(true, ran.startsWith("in:"));
		// Both strings start with the same input, so inequality means the thread name differs and
		// the work did not run on the test thread.
		assertNotEquals("in:" + Thread.currentThread().getName(), ran);
	}

}
