package com.renvorio.pacs.data.export.internal;

import java.util.concurrent.Semaphore;

/**
 * Synchronizes {@link #getOutputStream(String, String[]) getOutputStream(..)} and {@link #closeOutputStream(String) closeOutputStream(..)}
 *
 */
abstract public class AbstractSynchronizedDataSink implements IDataSink {

    public AbstractSynchronizedDataSink() {
    }

    /**
     * One permit, so at most one holder between lock() and unlock(); a second caller blocks until
     * the first releases.
     */
    private final Semaphore lock = new Semaphore(1);

    protected void lock() {
        try {
            // An interrupt while waiting is kept on the thread and the method still returns holding
            // the permit.
            lock.acquire();
        } catch (InterruptedException e) {
            lock.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
    }

    protected void unlock() {
        lock.release();
    }
}
