/*
 * Runs background work on one shared, fixed-size pool of low-priority threads. Plain runnables go
 * straight to the pool. Work for an AsyncWorker is wrapped so that it takes that worker's own
 * single-permit semaphore, so one worker's tasks never overlap while different workers' tasks can.
 * Extra tasks wait in an unbounded queue.
 */
package com.renvorio.pacs.listtext.async;

import com.renvorio.pacs.base.util.ProcessorUtilities;

import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class implements a task executor with a limited size. So never more than x can run in parallel, other task wait for completition
 * In addition, task for the same worker will not run in parallel but will be queued.
 *
 *
 */
public class AsyncWorkerPool
{
	/**
	 * The holder delays building the shared pool until getInstance first touches it, and class
	 * initialization builds it exactly once.
	 */
	private static class FieldHolder {
		static final AsyncWorkerPool field = new AsyncWorkerPool();
	}

	public static final AsyncWorkerPool getInstance()
	{
		return FieldHolder.field;
	}


	private static final class AsyncThreadFactory implements ThreadFactory {

		/**
		 * Because incrementAndGet runs before the first use, the first thread is named
		 * AsyncWorker-2.
		 */
		private static final AtomicInteger counter = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r)
		{
			Thread t = new Thread(r, "AsyncWorker-" + counter.incrementAndGet());
			t.setPriority(Thread.MIN_PRIORITY);
			return t;
		}

	};

	private static class DedicatedTask implements Runnable {
		public final AsyncWorker worker;
		public final Semaphore lock;
		public final AsyncTaskData taskData;

		public DedicatedTask(AsyncWorker worker, Semaphore lock, AsyncTaskData taskData)
		{
			this.worker = worker;
			this.lock = lock;
			this.taskData = taskData;
		}

		@Override
		public void run()
		{
			// A task waiting here holds a pool thread until the same worker's running task
			// releases the permit.
			this.lock.acquireUninterruptibly();
			try
			{
				worker.performBackgroundAction(taskData);
			}
			finally
			{
				// Releasing in finally keeps an exception from the worker from blocking that
				// worker's later tasks forever.
				this.lock.release();
			}
		}

	}


	private ThreadPoolExecutor pool;
	private BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

	/**
	 * Weak keys let a worker's entry disappear once the worker is otherwise unreachable. Lookup
	 * uses the worker's equals and hashCode.
	 */
	private WeakHashMap<AsyncWorker, Semaphore> workerLocks = new WeakHashMap<AsyncWorker, Semaphore>();

	public AsyncWorkerPool()
	{
		int poolSize = ProcessorUtilities.getNumberOfParallelThreads2Run();
		// Core and maximum sizes are equal and the queue is unbounded, so the pool never exceeds
		// poolSize threads and surplus tasks queue.
		pool = new ThreadPoolExecutor(poolSize, poolSize, 30, TimeUnit.SECONDS, queue, new AsyncThreadFactory());
		// Idle threads, core ones included, end after 30 seconds, so an idle pool can drop to zero
		// threads.
		pool.allowCoreThreadTimeOut(true);

	}

	public Executor getTaskExecutor()
	{
		return pool;
	}


	public void placeTask(Runnable task)
	{
		pool.execute(task);
	}


	public void placeTaskToWorker(AsyncWorker worker, AsyncTaskData taskData)
	{
		Semaphore lock = null;
		// Locking keeps two concurrent calls for one worker from creating two semaphores, which
		// would let its tasks overlap.
		synchronized (AsyncWorkerPool.this)
		{
			lock = this.workerLocks.get(worker);
			if (lock == null)
			{
				lock = new Semaphore(1);
				this.workerLocks.put(worker, lock);
			}
		}
		// The default semaphore is non-fair, so a worker's queued tasks may acquire it in a
		// different order than they were placed.
		pool.execute(new DedicatedTask(worker, lock, taskData));
	}


}
