/*
 * Pairs a blocking task queue with a per-frame flush counter; both are public mutable fields, and
 * toString appends the counter to the identity string.
 */
package com.renvorio.pacs.event.internal.processor;

import com.renvorio.pacs.event.internal.task.Task;

import java.util.concurrent.BlockingQueue;

public class ProcessorFrame {

    
    public ProcessorFrame(BlockingQueue<Task> src ){
        this.src = src;
    }
    
    public BlockingQueue<Task> src;
    
    public int flushSemLocalCount = 0;
    
    @Override
    public String toString() {
        return super.toString() + " flush=" + flushSemLocalCount;
    }
}
