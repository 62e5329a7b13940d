/*
 * Runs each submitted task on one shared cached pool, which reuses an idle thread or starts a new
 * one, so no task waits in a queue behind another.
 */
package com.rallemex.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared thread pool. Its threads are daemon threads, so endless tasks such as the Redis pool
 * monitor don't keep the program alive after its main returns.
 */
public class ExecutorUtil
{
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r);
		thread.setDaemon(true);
		return thread;
	});
	
	public static void execute(Runnable task)
	{
		EXECUTOR.execute(task);
	}
}
