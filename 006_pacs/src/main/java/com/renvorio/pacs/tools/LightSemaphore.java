package com.renvorio.pacs.tools;

import com.renvorio.pacs.logging.ALogger;

/**
 * Implementation of counting semaphore for thread synchronization.
 */

public class LightSemaphore {
  /**
   * default logging class
   */
  private static ALogger logger = ALogger.getLogger(LightSemaphore.class);
  /**
   * current value of semaphore
   */
  private int curCount;
  /**
   * Counts threads blocked in P so V can skip notify when nobody waits.
   */
  volatile int waitingThreads = 0;

  /**
   * Constructor.
   * Initializes semaphore to 1 resources.
   */
  public LightSemaphore() {
    curCount = 1;
  }

  /**
   * Constructor.
   * Initializes semaphore with the given count.
   *
   * @param newCount new count value
   */
  public LightSemaphore(int newCount) {
    curCount = newCount;
  }

  /**
   * Constructor.
   * Initializes semaphore with the given count.
   *
   * @param maxCount not used
   * @param newCount new count value
   * @deprecated maxCount is ignored. Use {@link #LightSemaphore(int)} instead
   */
  @Deprecated
  public LightSemaphore(int maxCount, int newCount) {
    curCount = newCount;
  }

  /**
   * P method (Dijkstra). Waits until one resource has been acquired.
   */
  public synchronized void P() {
    waitingThreads++;
    // Loops because a woken thread must recheck the count; another thread may have taken the
    // resource first.
    while (curCount <= 0) {
      try {
        this.wait();
      } catch (Exception e) {
        logger.error("Exception in Semaphore: " + e);
      }
    }
    waitingThreads--;
    // decrement current count
    curCount--;
  }

  /**
   * P method (Dijkstra). Waits until one resource has been acquired.
   * Uninterruptible.
   */
  public synchronized void P_uninterruptly()
  {
    waitingThreads++;
    boolean interrupted=false;
    while (curCount <= 0) {
      try {
        this.wait();
      } catch (InterruptedException e) {
        interrupted = true;
      }
    }
    // Restores the interrupt status after the resource is acquired.
    if (interrupted) Thread.currentThread().interrupt();
    waitingThreads--;
    // decrement current count
    curCount--;
  }

  /**
   * Acquires a resource non-blocking. If successfull a true is reported, otherwise false. If the count limit is reached then a false
   * is reported. In this case the caller can try again later or directly P().
   * @return true if success
   */
  public synchronized boolean P_nonBlocking() {
    boolean ret;
    if (curCount <= 0) ret = false;
    else {
      ret = true;
      curCount--;
    }
    return ret;
  }


  /**
   * Lowers the count without waiting, so it can go negative and block P until enough V calls.
   */
  public synchronized void addP_nonBlocking(int n) {
    curCount = curCount - n;
  }


  /**
   * V method (Dijkstra). Releases one resource and notifies a waiting thread.
   */
  public synchronized void V() {
    curCount++;
    // notify waiting threads that semaphore is now available
    if (waitingThreads>0)
      this.notify();
  }

  /**
   * V method (Dijkstra). Release one or more resources and notifies other waiting threads.
   *
   * @param level no. of resources to be released
   */
  public synchronized void V(int level) {
    curCount = curCount + level;
    
    
    if (waitingThreads > 0) {
      // Several released resources may satisfy several waiters, so all are woken to recheck.
      if (level > 1) {
          this.notifyAll();
      } else {
          this.notify();
      }
    }
  }

  /**
   * Returns current count value of semaphore
   *
   * @return  current count
   */
  public int getCurrCount() {
    // Reads without synchronization, so the value may be stale.
    return curCount;
  }
  
  /**
   * Queries if semaphore accepts a {@code P} (acquire) operation.
   * 
   * @return {@code true} if the semaphore is blocking {@code P} operations,
   *         {@code false} if a {@code P} operation will return immediately.
   */
  public boolean isBlocking() {
    return curCount <= 0 ? true : false;
  }
  
  /**
   * Set current semaphore count
   *
   * @param newCount new counter value
   */
  public void setSem(int newCount) {
    // Unsynchronized and notifies nobody; waiters stay blocked until a later V.
    curCount = newCount;
  }

}
