package com.renvorio.pacs.event.dispatch.exp;

import com.renvorio.pacs.event.internal.task.Task;
import com.renvorio.pacs.event.internal.task.TaskGroup;
import com.renvorio.pacs.event.internal.tools.EventEngineSemaphore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Class which encapsulates a {@link BlockingQueue} for {@link TaskGroup}s, 
 * an {@link Exploder} instance for transforming event into tasks and an appropriate 
 * number of {@link TaskProcessor}s, which notify the appropriate synchronization container
 * about events and tasks. Each Exploder and each processor is connected to a synchronized queue for 
 * recursive event handling.
 * 
 */
public class StackSet {
    
    /**
     * Shared by every processor of this level: the Exploder puts tasks in and the workers take
     * them.
     */
    protected BlockingQueue<Task> virtualParallelTasks;
    public IExtBlockingQueue<TaskGroup> expandedTasks;
    public Exploder exploder;
    /**
     * streamSem has size 1, so only one STREAMED group at a time runs on this level.
     */
    public EventEngineSemaphore streamSem = new EventEngineSemaphore(1);
    public EventEngineSemaphore flushSem = new EventEngineSemaphore(1);
    public EventEngineSemaphore orderedSem = new EventEngineSemaphore(1);
    /**
     * Only set on level 0; null means external groups are not limited on this level.
     */
    public EventEngineSemaphore maxExtSem;
    
    protected ArrayList<TaskProcessor> workers = new ArrayList<TaskProcessor>();
    protected int stackDepth;
    
    public StackSet(int level, int countWorkingThreads, List<StackSet> stack, EventEngineSemaphore maxExtSem) {
    
        this.stackDepth = level;    
        this.maxExtSem = maxExtSem;
        this.expandedTasks = new ExtLinkedBlockingQueue<TaskGroup>();
        this.virtualParallelTasks = new LinkedBlockingQueue<Task>();
        
        // create Exploder thread
        this.exploder = new 
            Exploder("" + level, this.expandedTasks, virtualParallelTasks,
                     streamSem, flushSem, orderedSem, maxExtSem);
        
        // create task processor threads for level
        for (int i = 0; i < countWorkingThreads; i++) {
            // Each processor gets the shared list of levels, so events it sends go to the next
            // level.
            workers.add(new TaskProcessor((level + "-" + i), virtualParallelTasks, this, stack));
        }
        
    }
    
    /** Method for starting the exploder and all worker threads for the
     * current stack level. */
    public void startThreads() {

        // start exploder
        exploder.start();
        
        // start corresponding worker threads
        for (TaskProcessor worker : workers) {
            worker.start();
        }
    }
    
    public int getStackDepth() {
        return stackDepth;
    }

    
    public String dbgDetailedIndo(String prefix) {
        StringBuffer buf = new StringBuffer();
        buf.append(exploder.dbgDetailedIndo(prefix));
        return buf.toString();
    }
    
    public int dbgGetVirtualParallelQueueDepth() {
        return virtualParallelTasks.size();
    }


}
