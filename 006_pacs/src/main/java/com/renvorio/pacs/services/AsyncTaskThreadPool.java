/*
 * Process-wide singleton executor that runs each submitted task on a pooled daemon thread, with
 * the pool creating its threads through this class's newThread.
 */
package com.renvorio.pacs.services;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncTaskThreadPool implements ThreadFactory, Executor
{
	private final static AsyncTaskThreadPool instance = new AsyncTaskThreadPool();

	private ExecutorService threadPool;
	private int cnt;

	public static AsyncTaskThreadPool getInstance()
	{
		return instance;
	}

	private AsyncTaskThreadPool()
	{
		// create a Thread Pool with queue=SynchronousQueue, maxThreads=INT_MAX, idleTimeOut=5Min.
		threadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 5, TimeUnit.MINUTES, new SynchronousQueue<Runnable>(), this);
	}

	/**
	 * Create new Workerthreads of the pool here
	 */
	public Thread newThread(Runnable runnable)
	{
		// The counter only numbers thread names; daemon threads let the JVM exit while tasks are
		// still running.
		Thread th = new Thread(runnable, "Async Task " + cnt);
		cnt++;
		th.setDaemon(true);
		return th;
	}

	public void execute(Runnable cmd)
	{
		threadPool.execute(cmd);
	}
}
