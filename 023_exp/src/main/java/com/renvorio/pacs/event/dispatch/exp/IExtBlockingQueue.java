package com.renvorio.pacs.event.dispatch.exp;

import java.util.concurrent.BlockingQueue;

/**
 * Extension interface of {@link BlockingQueue} with a <em>put uninterrupted</em> method.
 */
public interface IExtBlockingQueue<T> extends BlockingQueue<T> {
    /**
     * Puts the element and returns only when done, waiting through interrupts.
     */
    public void putUninterruptly(T element);
}
