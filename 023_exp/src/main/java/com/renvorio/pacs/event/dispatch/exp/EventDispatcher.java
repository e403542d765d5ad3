package com.renvorio.pacs.event.dispatch.exp;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.event.IEventDispatcher;
import com.renvorio.pacs.event.IListenerSynchronization;
import com.renvorio.pacs.event.ListenerSynchronization;
import com.renvorio.pacs.event.context.EventPropagatedContextManager;
import com.renvorio.pacs.event.internal.Event;
import com.renvorio.pacs.event.internal.Transfer;
import com.renvorio.pacs.event.internal.debug.DebugStreamFactory;
import com.renvorio.pacs.event.internal.debug.IDebugStream;
import com.renvorio.pacs.event.internal.task.Task;
import com.renvorio.pacs.event.internal.task.TaskGroup;
import com.renvorio.pacs.event.internal.tools.EventEngineSemaphore;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the event dispatcher implementation used for the EventEngine.
 * It implements the {@link IEventDispatcher} interface.
 * Internally each event is represented as {@link TaskGroup}
 * objects, which will forwarded to the appropriate {@link StackSet}. When arriving 
 * at the {@link StackSet}, the event tasks are placed into {@linkplain Exploder}s 
 * which split the events into tasks that are put into queues to be consumed by
 * {@linkplain TaskProcessor}s, which concretely execute listener notifications.
 *
 */
public class EventDispatcher implements IEventDispatcher {

    private final static ALogger LOGGER = ALogger.getLogger(EventDispatcher.class);

    private static final String DEBUG_STREAM_NAME = "EventDispatcher";
    private static final boolean DEBUG = DebugStreamFactory.isDebugEnabled();
    private final IDebugStream dbgStream;
    
    protected final List<StackSet> stack = new ArrayList<StackSet>();
    
    /* count of threads for processing tasks on each stack level */
    protected int countWorkingThreads;
    
    public EventDispatcher() {
        
        // Worked example: on an 8-core machine with a heap of at least 196 MB this gives 7 threads
        // per stack level; on a single core it gives 0, which the floor of 2 below raises.
        int proc =  Runtime.getRuntime().availableProcessors()-1;
        // reduce thread count if Java Heap Size < 196
        long mxm = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        if (mxm < 196) {
            proc = 2;
        }
        
        // There are never fewer than 2 processors per level unless the configuration below sets a
        // smaller positive value.
        this.countWorkingThreads = Math.max(2, proc);
        
        // check whether thread count configured in .config
        int configuredThreads = (int) ConfigurationProviderFactory.getConfig().getLong("com.renvorio.pacs.event.processingThreads");
        // A configured value of zero or less is ignored and the computed count stays.
        if (configuredThreads > 0)
            this.countWorkingThreads = configuredThreads;
        
        LOGGER.debug("Multi Processor Distribution used. (Task Processor Count = {})", this.countWorkingThreads);

        // create initial stack bottom and start its threads
        StackSet stackSet0 = new StackSet(0, this.countWorkingThreads, stack, new EventEngineSemaphore(10));
        stackSet0.startThreads(); // start exploder and processor threads
        stack.add(0, stackSet0); 
        
        // Level 1 is created eagerly because any event sent from a level-0 processor lands on
        // depth 1.
        StackSet stackSet1 = new StackSet(1, this.countWorkingThreads, stack, null);
        stackSet1.startThreads();
        stack.add(1, stackSet1);
        
        if (DEBUG)  this.dbgStream = DebugStreamFactory.getDebugStream(DEBUG_STREAM_NAME);
        else        this.dbgStream = null;
        
    }
    
    public void send(Event e) {
        
        // get the time stamp of the event in milliseconds 
        e.timestamp = System.currentTimeMillis();
        
        // clone the propagated context of the current thread to be set in TaskProcessors later on
        if (EventPropagatedContextManager.getThreadLocalContext() != null)
            e.senderLocalContext = EventPropagatedContextManager.clone(EventPropagatedContextManager.getThreadLocalContext());
        
        // get current thread from which the event has been sent
        Thread currentThread = Thread.currentThread();
        
        // Events sent from inside a listener go one level deeper than the sender's level, so a
        // processor never waits on the queue it is itself draining.
        if (currentThread instanceof TaskProcessor) {
            // as the event wasn't sent by the application, we will append it to the
            // stack set of the sender thread.
            int depth = ((TaskProcessor)currentThread).getStackDepth();
            e.stackDepth = depth + 1;
            // controlled creation of stack sets if needed
            while (stack.size() <= e.stackDepth) {
                synchronized(stack) {
                    StackSet stackSet = new StackSet(stack.size(), this.countWorkingThreads, stack, null);
                    stackSet.startThreads();
                    stack.add(stackSet);
                }
            }
        }
        else {
            // the event comes from application, and we distribute it on bottom stack set
            e.stackDepth = 0;
        }

        // distribute
        distribute(e, currentThread, stack.get(e.stackDepth));

        // check for synchronous delivery
        if (e.transfer == Transfer.EXCLUSIVE) {
            // EXCLUSIVE waits for the syncSem permits taken in send(TaskGroup), one per task, so
            // the sender resumes only after every listener task of this event has released its
            // permit.
            boolean dbgBlocked = waitForExclusive(e, currentThread);
            if (DEBUG)
                dbgStream.sdebug("Blocked to wait for listeners processing EXTERNAL event: %s", dbgBlocked);
        }
    }

    /** Method for sending events: wraps event in task group instance and forwards that
     * to the proper {@link StackSet} for subsequent processing. 
     *  
     * @param e Event Object.  */
    @SuppressWarnings("null")
    protected void distribute(Event e, Thread currentThread, StackSet currentStack) {
        
        TaskGroup tg = null;           
        
        try {
            // check for pre-flushing
            if (e.transfer == Transfer.FLUSHED || e.transfer == Transfer.BLOCKING) {
                // FLUSHED and BLOCKING both wait first until this level and all deeper levels have
                // drained; BLOCKING waits again after sending.
                boolean dbgBlockedForFlush = waitForFlushing(e, currentThread);
                if (DEBUG)
                    dbgStream.sdebug("Blocked to wait for EventEngine flushed BEFORE send(): %s", dbgBlockedForFlush);
            }
            
            // create new task group
            tg = new TaskGroup(e);
            if (DEBUG)
                dbgStream.fdebug("******* Processing task group: %s", tg);
            /** if caller is TaskProcessor and sends an EXTERNAL event -> enable
             * synchronization bypass for the tasks of the same listener object */
            if (e.stackDepth > 0) {
                // The cast holds because stackDepth is only above zero when the sender thread is a
                // TaskProcessor.
                TaskProcessor tp = (TaskProcessor) currentThread;
                if (e.transfer == Transfer.EXCLUSIVE) {
                    IListenerSynchronization senderSync = tp.senderHistory.getSync();
                    if (senderSync != null) {
                        for (Task go = tg.head; go != null; go = go.next) {
                            // If the target listener shares its sync object with the sending
                            // listener, a bypass is allowed; otherwise an EXCLUSIVE send from
                            // inside that sync would wait on itself and never finish.
                            if (go.l != null && go.l.getSync() == senderSync) {
                                ((ListenerSynchronization)senderSync).allowBypass(e);
                                if (DEBUG)
                                    dbgStream.fdebug("Allowed event bypass for listener sync: %s", senderSync);
                            }
                        }
                    }
                }
            }
            // send task group to the processing
            send(tg);
            
            // check for blocking
            if (e.transfer == Transfer.BLOCKING) {
                boolean dbgBlockedForFlush = waitForFlushing(e, currentThread);
                if (DEBUG)
                    dbgStream.sdebug("Blocked to wait for EventEngine flushed after send(): %s", dbgBlockedForFlush);
            }
        }
        catch (RuntimeException rt) {
            // A RuntimeException before the task group exists is passed to the caller; once it
            // exists, the error is only logged, so the event may already be partly queued.
            if (tg == null)
                throw rt;
            else
                LOGGER.error( "RuntimeException while sending event ", rt);
        }
        catch (Throwable th) {
            LOGGER.error( "Error while sending event ", th);
        }
    }
    
    /** This method puts a task group into the expanded tasks queue of the
     * stack set matching the stack depth of its event.
     * 
     * @param tg Task groups. */
    public void send(TaskGroup tg) {
        
        Event e = tg.event;
        
        // non-blocking P() on exlusiveSem
        if (e.transfer == Transfer.EXCLUSIVE) {
           // Permits are taken without blocking, before queueing, so the counts already cover the
           // tasks before any processor can release them.
           int dbgExlusiveSemCount = e.syncSem.addP_nonBlocking(tg.count);
           if (DEBUG)
               dbgStream.sdebug("Acquired permits [NON BLOCKING] from exlusiveSem [%s]", dbgExlusiveSemCount);
        }
        StackSet set = stack.get(e.stackDepth);
            
        // Taking the flush permits before the put keeps a concurrent waitForFlushing from seeing
        // this level as empty while the group is still on its way in.
        int dbgFlushSemCount = set.flushSem.addP_nonBlocking(tg.count);
        if (DEBUG)
            dbgStream.sdebug("Acquired permits [NON BLOCKING] from StackSet[%s].flushSem [%s]", 
                    set.stackDepth, dbgFlushSemCount);
        
        // only external events are limited by maxExtSem
        if (tg.event.isInternal()) {
            set.expandedTasks.putUninterruptly(tg);
        }
        else {
            // acquire Max External Count from P() of extSem
            if (set.maxExtSem != null && !e.isInternal()) {
                // This can block the sender until the Exploder releases a permit on taking an
                // external group from the queue.
                boolean dbgBlockedForMaxExtSem = set.maxExtSem.P_uninterruptly();
                if (DEBUG)
                    dbgStream.sdebug("Blocked to acquire StackSet[%s].maxExtSem: %s", 
                            set.stackDepth, dbgBlockedForMaxExtSem);
            }
            set.expandedTasks.putUninterruptly(tg);    
        }
        
        
    }
    
    /**
     * Takes and at once gives back each flush permit from the event's depth to the top, so this
     * only waits for the levels to drain and holds nothing. Returns true if any wait blocked.
     */
    private boolean waitForFlushing(Event e, Thread currentThread) {
        boolean blocked = false;
        for ( int i = e.stackDepth; i < stack.size(); i++) {
           EventEngineSemaphore flushSem = stack.get(i).flushSem;
           // The level count is read on each pass, so levels added during the wait are also
           // checked.
           blocked |= flushSem.P_uninterruptly();
           flushSem.V();
        }
        return blocked;
    }
   
    private boolean waitForExclusive(Event e, Thread currentThread) {
        boolean blocked = e.syncSem.P_uninterruptly();
        e.syncSem.V();
        return blocked;
    }
    
    /* these are methods needed for the Debug Server interface checks. 
     * We aggregate the values of StackSets into one counter. */
    
    public int dbgGetStreamState() {
        int count = 0;
        for (int i = 0; i < stack.size(); i++) {
            count += stack.get(i).streamSem.getCurrCount();
        }
        // Integer average over the levels; stack always holds at least two levels, so the division
        // never sees zero.
        return count / stack.size();
    }

    public int dbgGetExclusiveState() {
        return 1;
    }

    public int dbgGetFlushState() {
        return 1;
    }
    
    public int dbgGetVirtualParallelQueueDepth() {
        
        // only the virtualParallelTasks of the first stack set are reported
        return stack.get(0).dbgGetVirtualParallelQueueDepth();
    }
    
    public int dbgGetExpandedTasksQueueDepth() {
        int count = 0;
        for (int i = 0; i < stack.size(); i++) {
            count += stack.get(i).expandedTasks.size();
        }
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).expandedTasks.size() > 0)
                LOGGER.debug("stack: "+i + " --- "+stack.get(i).expandedTasks);
        }
        return count;
    }

    public long dbgGetPutCount() {
        // The per-level long counts are added into an int.
        int count = 0;
        for (int i = 0; i < stack.size(); i++) {
            count += stack.get(i).exploder.getPutCount();
        }
        return count;
     }

    public long dbgGetTakeCount() {
         return 0;
    }
    
    public String dbgDetailedIndo(String prefix) {
        String newLine = System.getProperty("line.separator");
        StringBuffer buf = new StringBuffer();
        buf.append(prefix).append("== Event Dispatcher ======================").append(newLine);
        buf.append(prefix).append("  Size of stack: ............ ")
                           .append(stack.size()).append(newLine);
        buf.append(prefix).append("  Size of parallel queue: ... ")
                           .append(stack.get(0).dbgGetVirtualParallelQueueDepth()).append(newLine);
        buf.append(newLine);
        for (StackSet set : stack) {
            buf.append( set.dbgDetailedIndo(prefix + "  "));
        }
        
        buf.append(newLine);
        buf.append(prefix).append("== Event Dispatcher ======================").append(newLine);
        return buf.toString();
    }

    public int dbgGetThreadsCount() {
        return this.countWorkingThreads;
    }

    public int dbgGetFirstLevelExtSyncCount() {
        return stack.get(0).maxExtSem.getCurrCount();
    }


}
