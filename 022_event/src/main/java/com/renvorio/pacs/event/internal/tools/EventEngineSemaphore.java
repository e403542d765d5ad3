package com.renvorio.pacs.event.internal.tools;

import com.renvorio.pacs.logging.ALogger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A non-reentrant semaphore supporting either positive integers or
 * <tt>Integer.MAX_VALUE</tt> for initialization and max. count.
 */
public class EventEngineSemaphore {

	/**
	 * Logger for this class
	 */
	private static final ALogger LOGGER = ALogger.getLogger(EventEngineSemaphore.class);
	
	private final int maxCount; 
	private int curCount;
	private AtomicInteger waitingThreads = new AtomicInteger();
	private final Lock lock = new ReentrantLock();
	private final Condition condition = lock.newCondition();
	
	/**
	 * Standard constructor creating a non-reentrant mutex with
	 * <code>curCount == maxCount == 1</code>.
	 */
	public EventEngineSemaphore(){ maxCount = 1; curCount = 1; }
	
	/**
	 * Constructor creating a semaphore with <code>curCount == maxCount</code>.
	 */
	public EventEngineSemaphore(int maxCount){ this.maxCount = maxCount; this.curCount = maxCount; }
	
	/**
	 * Constructor creating a semaphore with the given max. count and
	 * current count.
	 */
	public EventEngineSemaphore(int maxCount, int curCount){
		this.maxCount = maxCount; this.curCount = curCount; 
	}
	
	/**
	 * Wait for the semaphore, <i>i.e.</i> decrement the current count by <code>1</code>.
	 * Reduces value, or blocks if necessary.<br>
	 * This method is blocking a thread.
	 * @return <code>TRUE</code> if the calling thread had to wait
	 */
	public boolean P() {
		this.lock.lock();
		try {
			this.waitingThreads.incrementAndGet();
			boolean blocked = false;
			// Loop rather than if, because after a signal another thread may take the count first;
			// the count is only decremented once it is positive.
			while(this.curCount <= 0) {
				try {
					blocked = true;
					this.condition.await(); 
				}catch(Exception e) {
					// An interrupt is logged and the thread waits again, so this method never
					// returns without taking the count.
					LOGGER.error("Exception in Semaphore: "+e);
				}
			}
			this.waitingThreads.decrementAndGet();
			this.curCount--;
			return blocked;
		} finally {
			this.lock.unlock();
		}
	}
	
	/**
	 * Wait for the semaphore, <i>i.e.</i> decrement the current count by <code>1</code>.
	 * Reduces value, or blocks if necessary up to <tt>timeout</tt> milliseconds per wait.<br>
	 * This method is blocking a thread.
	 * @return <code>TRUE</code> if the current count was reduced,
	 * <code>FALSE</code> in case noone released the thread within the time
	 */
	public boolean P(int timeout) {
		this.lock.lock();
		try {
			this.waitingThreads.incrementAndGet();
			boolean noTimeout = true;
			while(this.curCount <= 0 && noTimeout) {
				try {
					// The timeout applies to each single wait, so the total wait can exceed it if
					// the thread is woken but loses the count to another thread.
					noTimeout = this.condition.await(timeout, TimeUnit.MILLISECONDS); 
				}catch(Exception e) {
					LOGGER.error("Exception in Semaphore: "+e);
				}
			}
			this.waitingThreads.decrementAndGet();
			// The count is only taken when the last wait did not time out; a timed-out caller
			// leaves it unchanged.
			if(noTimeout)
				this.curCount--;
			return noTimeout;
		} finally {
			this.lock.unlock();
		}
	}
	
	/**
	 * This method is like <code>P()</code> but does NOT terminate
	 * in case of an <code>InterruptedException</code>.<br>
	 * It restores the interrupted status. 
	 * This method is blocking the calling thread.
	 */		
	public boolean P_uninterruptly() {
		this.lock.lock();
		try {
			this.waitingThreads.incrementAndGet();
			boolean blocked = false;
			boolean interrupted = false;
			while(this.curCount <= 0) {
				try {
					blocked = true;
					this.condition.await(); 
				}catch(InterruptedException e) {
					// The interrupt is remembered and restored only after the count is taken, so
					// the wait loop itself keeps blocking.
					interrupted = true;
				}
			}
			if(interrupted)
				Thread.currentThread().interrupt();
			this.waitingThreads.decrementAndGet();
			this.curCount--;
			return blocked;
		} finally {
			this.lock.unlock();
		}
	}
	
	/**
	 * Satisfy semaphore if possible.
	 * This method is non-blocking.
	 * @return <code>TRUE</code> if the current count was reduced.
	 */
	public boolean P_nonBlocking(){
		this.lock.lock();
		try {
			if(this.curCount <= 0)
				return false;
			else
				this.curCount--;
			return true;
		} finally {
			this.lock.unlock();
		}
	}
	
	/**
	 * Decrement the current count by <code>count</code> unconditionally.
	 * This method is non-blocking.
	 * @return the new count, which can be <= 0
	 */
	public int addP_nonBlocking(int count){
		this.lock.lock();
		try {
			// No lower bound is enforced, so the count may go negative and later V calls must
			// bring it back above zero before P returns.
			this.curCount -= count;
			return this.curCount;
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Signal the semaphore.
	 * Increment the current count by <code>1</code>.
	 */
	public int V() {
		this.lock.lock();
		try {
			// The count is not capped at maxCount, so extra V calls can raise it above the
			// maximum.
			this.curCount++;
			if(this.waitingThreads.get() > 0)
				this.condition.signal();
			return this.curCount;
		} finally {
			this.lock.unlock();
		}
	}
	
	/**
	 * Signal the semaphore.
	 * Increment the current count by <code>count</code>.
	 */
	public int V(int count) {
		this.lock.lock();
		try {
			this.curCount += count;
			if(this.waitingThreads.get() > 0 ){
				// With more than one permit added, all waiters are woken so that several can
				// proceed; each waiter rechecks the count.
				if(count > 1)
					this.condition.signalAll();
				else
					this.condition.signal();
			}
			return this.curCount;
		} finally {
			this.lock.unlock();
		}
	}
	
	/**
	 * Return the current count.
	 */
	public int getCurrCount(){ 
		this.lock.lock();
		try{
			return this.curCount;		
		} finally {
			this.lock.unlock();
		}
	}
	
	/**
	 * Return the max count.
	 */
	public int getMaxCount(){ return this.maxCount; }
	
	/**
	 * Check whether the semaphore <i>could</i> block,
	 * <i>i.e.</i> its current count is not greater than zero.
	 */
	public boolean isBlocking(){ return this.curCount <= 0; }
	
}
