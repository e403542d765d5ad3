/*
 * Runs one thread per stack level that drains queued task groups and hands each group's tasks
 * either to the processor queue or to a listener synchronization as a follow-up. Semaphores gate
 * this flow: STREAMED and ORDERED groups wait on streamSem and orderedSem before their tasks go
 * out, and flushSem and orderedSem get batched releases whenever the source queue runs dry.
 * PROGRESS groups are thinned against later queued groups with the same id, using a snapshot array
 * of the source queue. The permits of any tasks dropped this way are given back.
 */
package com.renvorio.pacs.event.dispatch.exp;

import com.renvorio.pacs.event.ActionInfo;
import com.renvorio.pacs.event.ListenerSynchronization;
import com.renvorio.pacs.event.internal.Transfer;
import com.renvorio.pacs.event.internal.debug.DebugStreamFactory;
import com.renvorio.pacs.event.internal.debug.IDebugStream;
import com.renvorio.pacs.event.internal.debug.ThreadLocalDebugStream;
import com.renvorio.pacs.event.internal.task.Task;
import com.renvorio.pacs.event.internal.task.TaskCache;
import com.renvorio.pacs.event.internal.task.TaskGroup;
import com.renvorio.pacs.event.internal.tools.EventEngineSemaphore;
import com.renvorio.pacs.logging.ALogger;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;

/**
 * Exploder class: it takes {@link TaskGroup}s from source queue
 * and forwards tasks contained in the task group to the target queue
 * whence the {@link Task}s are consumed by the {@link TaskProcessor}s.
 * 
 */
public class Exploder extends InteruptableThread {

    private final static ALogger LOGGER = ALogger.getLogger(Exploder.class);
    private final static boolean DEBUG = DebugStreamFactory.isDebugEnabled();
    /**
     * Shared pool to which the finally block returns each finished group's task chain.
     */
    private final static TaskCache taskCache = TaskCache.instance();
    
    private IDebugStream dbgStream;

    protected final BlockingQueue<TaskGroup> src;
    protected final BlockingQueue<Task> dst;

    /**
     * The group handled in the current loop pass; it is reset to null first so the finally block
     * can tell whether a group was taken.
     */
    private TaskGroup tg;
    
    protected final EventEngineSemaphore streamSem;
    protected final EventEngineSemaphore flushSem;
    protected final EventEngineSemaphore orderedSem;
    protected final EventEngineSemaphore maxExtSem;
    
    /**
     * Permits owed to flushSem and orderedSem for tasks dropped by putSelective. They are released
     * together when the source queue is empty or before an ORDERED group, then reset to 0.
     */
    protected int flushSemLocalCount = 0;
    /**
     * Snapshot of src used by putSelective. tmpTaskOffset is the index in it of the group next in
     * src, and tmpTaskLastCount is the queue size when the snapshot was taken.
     */
    protected TaskGroup[] tmpTaskGroupArray;
    private int tmpTaskOffset = 0;
    private int tmpTaskLastCount = 0;

    /** statistics object used for the event debug server */
    protected long dbgPutCount = 0;
    protected long dbgPutFromInsertCount = 0;
    
    /* just for statistics ..*/
    private static int dbgSelCount = 0;
    /**
     * Counts putSelective calls made by all Exploders together.
     */
    public static int getDbgSelCount() {
        return dbgSelCount;
    }
    
    public Exploder(String type, BlockingQueue<TaskGroup> src, BlockingQueue<Task> dst, EventEngineSemaphore streamSem, EventEngineSemaphore flushSem, EventEngineSemaphore orderedSem, EventEngineSemaphore maxExtSem) {
        setName("Exploder-" + type);
        this.src      = src;
        this.dst      = dst;
        this.streamSem   = streamSem;
        this.flushSem = flushSem;
        this.orderedSem = orderedSem;
        this.maxExtSem = maxExtSem;
        // Initial snapshot capacity; toArray reuses this array while src fits in it and allocates
        // a larger one otherwise.
        this.tmpTaskGroupArray = new TaskGroup[200];
    }
    
    @Override
    public void run() {
       
        if (DEBUG)
            dbgStream = ThreadLocalDebugStream.get();
        
        while (this.isRunning()) {

            tg = null;

            try {
                // take from source queue
                if (DEBUG) {
                    dbgStream.fdebug("\nSOURCE QUEUE: %s", src);
                    dbgStream.fdebug("\nDESTINATION QUEUE: %s", dst);
                }
                
                // Polling first means the owed permits are released only when nothing is left to
                // process, before the thread blocks in take.
                tg = src.poll();
                if (tg == null) {
                    
                    // flush semaphores as the source queue is empty
                    int dbgFlushSemCount = flushSem.V(flushSemLocalCount);
                    int dbgOrderedSemCount = orderedSem.V(flushSemLocalCount);
                    if (DEBUG)
                        dbgStream.sdebug(
                            "Flushed semaphors (as source queue is empty): flushSem: %s, orderedSem: %s, flushSemLocalCount = %s",
                            dbgFlushSemCount, dbgOrderedSemCount, flushSemLocalCount);
                    
                    flushSemLocalCount = 0;
                    
                    tg = src.take();
                }
                
                if (DEBUG)
                    dbgStream.fdebug("**************\nPROCESSING task group: %s", tg);

                // release permit from max external events limitation
                if (maxExtSem != null && !tg.event.isInternal()) {
                   // Gives back the permit that EventDispatcher.send took on maxExtSem for each
                   // external group, once that group has left the queue.
                   int dbgMaxExtSemCount = maxExtSem.V();
                   if (DEBUG)
                       dbgStream.sdebug("Released permit of maxExtSemCount [%s]", dbgMaxExtSemCount);
                }
                
                // Clears the snapshot slot of the group just taken and advances the offset,
                // keeping the snapshot aligned with the head of src. Past the array end only the
                // offset grows.
                if (tmpTaskOffset < tmpTaskGroupArray.length)
                    tmpTaskGroupArray[tmpTaskOffset] = null;
                tmpTaskOffset++;
                
                
                if (tg.transfer == Transfer.STREAMED) {
                    // A STREAMED group waits here for streamSem and holds that one permit until
                    // the finally block; putAll adds a further permit per task without blocking.
                    boolean dbgBlockedForStreamSem = streamSem.P();
                    if (DEBUG)
                        dbgStream.sdebug("Blocked to acquire streamSem: %s", dbgBlockedForStreamSem);
                }
                // Before an ORDERED group, owed permits are released, then orderedSem is taken and
                // given back at once, so this only waits until the semaphore is available.
                if (tg.transfer == Transfer.ORDERED) {
                    int dbgFlushSemCount = flushSem.V(flushSemLocalCount);
                    int dbgOrderedSemCount = orderedSem.V(flushSemLocalCount);
                    if (DEBUG)
                        dbgStream.sdebug(
                            "Flushed semaphors flushSem [%s] orderedSem [%s]; flushSemLocalCount = %s",
                             dbgFlushSemCount, dbgOrderedSemCount, flushSemLocalCount);
                    flushSemLocalCount = 0;
                    boolean dbgBlockedForOrderedSem = orderedSem.P();
                    dbgOrderedSemCount = orderedSem.V();
                    if (DEBUG)
                        dbgStream.sdebug("Acquired and released permit from orderedSem [%s]; blocked: %s",
                            dbgOrderedSemCount, dbgBlockedForOrderedSem);
                }

                // Every group adds its task count to orderedSem, so a later ORDERED group also
                // waits on these tasks.
                int dbgOrderedSemCount = orderedSem.addP_nonBlocking(tg.count);
                if (DEBUG)
                    dbgStream.sdebug("Acquired permits [NON BLOCKING] from orderedSem [%s]", dbgOrderedSemCount);
                
                // put into target queue (processor queue/queues)
                if (tg.event.action != ActionInfo.PROGRESS || src.size()<=1) {
                    putAll(tg);
                }
                else {
                    // Filter progress events
                    putSelective(tg);
                }

                // After an ORDERED group's own tasks are queued and counted on orderedSem, the
                // same release and wait runs again before the next group is taken.
                if (tg.transfer == Transfer.ORDERED) {
                    // same as above - flush local counters
                    flushSem.V(flushSemLocalCount);
                    orderedSem.V(flushSemLocalCount);
                    flushSemLocalCount = 0;
                    // same as above - block if needed
                    boolean dbgBlockedForOrderedSem = orderedSem.P();
                    dbgOrderedSemCount = orderedSem.V();
                    if (DEBUG)
                        dbgStream.sdebug("Acquired and released permit from orderedSem [%s]; blocked: %s",
                            dbgOrderedSemCount, dbgBlockedForOrderedSem);
                }
            }
            catch (Throwable th) {
                // The error is logged and the loop goes on with the next group, so one failing
                // group does not stop this level.
                LOGGER.error(String.format("Internal error in Event Engine Exploder %s", getName()), th);
            }
            finally {
                // If src.take() threw, tg is still null here and there is nothing to clean up.
                if (tg != null) {
                tg.event = null;
                if (tg.transfer == Transfer.STREAMED) {
                    // Gives back the single streamSem permit taken at the start of a STREAMED
                    // group.
                    int dbgStreamSemCount = streamSem.V();
                    if (DEBUG)
                        dbgStream.sdebug("Released permit from streamSem [%s]", dbgStreamSemCount);
                }
                // Returns the group's task chain to the shared cache.
                if (tg.head != null)
                    taskCache.putTask(tg.head);
                }
            }
        }
    }

    /**
     * Removes from the group, via removeDuplicatesOf, tasks duplicated by later queued groups with
     * the same id, then forwards what remains. Example: a group of 4 tasks left with 1 gives
     * removedCnt 3. This adds 3 to flushSemLocalCount and releases 3 syncSem permits, since
     * EventDispatcher.send took one permit per task on both.
     */
    @SuppressWarnings("null")
    protected void putSelective(TaskGroup taskGroup) throws InterruptedException {
        dbgSelCount++;
        refreshTaskGroupArray();
        int removedCnt = taskGroup.count;
        try {
            int i = tmpTaskOffset;
            boolean empty = false;
            // The scan ends at a null slot, which toArray writes after the copied groups and the
            // run loop writes for taken ones. It also ends at the array end or once the group is
            // empty.
            while (tmpTaskGroupArray[i]!=null && empty==false) {
                TaskGroup curr = tmpTaskGroupArray[i++];
                if (curr.id == taskGroup.id) {
                    taskGroup.removeDuplicatesOf(curr);
                    if (taskGroup.count==0) {
                        empty = true;
                    }
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
            // end of the snapshot array reached
        }
        catch (Exception oops) {
            LOGGER.error(String.format("Error while filtering Task Groups of event %s", taskGroup.event), oops);
        }
        
        removedCnt = removedCnt - taskGroup.count;
        flushSemLocalCount+= removedCnt;
        if (DEBUG)
            dbgStream.sdebug("PROGRESS event: dropped: %s, flushSemLocalCount: %s", removedCnt, flushSemLocalCount);
        // we have to increase exlusiveSem by cnt of removed TasksGroups            
        if (removedCnt!=0 && taskGroup.event.syncSem!=null) {
            int dbgExclusiveSemCount = taskGroup.event.syncSem.V(removedCnt);
            if (DEBUG)
                dbgStream.sdebug("Increased exlusiveSem [%s] as PROGRESS events were dropped", dbgExclusiveSemCount);
        }
        
        putAll(taskGroup);
    }
    
    /** dispatch all task of the task group to the processors as follow-up,
     * if possible, or to the processor queue(s) **/
    public void putAll(TaskGroup taskGroup) throws InterruptedException {

        // For a STREAMED group, one streamSem permit per task is added without blocking before any
        // task is forwarded.
        if (taskGroup.transfer == Transfer.STREAMED) {
            int dbgStreamSemCount = streamSem.addP_nonBlocking(taskGroup.count);
            if (DEBUG)
                dbgStream.sdebug("Acquired permits [NON BLOCKING] from streamSem [%s]", dbgStreamSemCount);
        }

        Iterator<Task> it = taskGroup.iterator();
        while (it.hasNext()) {
            Task t = it.next();
            ListenerSynchronization ls = null;
            // A task without a listener makes getSync throw. The exception is logged with its
            // event and rethrown, so the rest of the group is not forwarded and the error reaches
            // the run loop's catch.
            try {
                ls = (ListenerSynchronization) t.l.getSync();
            } catch (NullPointerException npe) {
                LOGGER.error(String.format("Error while putting Task into task processor queue(s) for event %s", t.e), npe);
                throw npe;
            }
            
            if (ls != null) {
                // A synchronization that accepts the task as a follow-up takes it instead of the
                // processor queue; such tasks are counted separately.
                if (!ls.assignFollowUp(t))
                    synchronizedPut(t);
                else
                    dbgPutFromInsertCount++;
            }
            else {
                synchronizedPut(t);
            }
            
        }
    }
    
    /**
     * Takes a new snapshot only when src holds more groups than the current one still covers.
     * Example: snapshot size 5 and offset 3 cover 2 groups; with 4 queued, a fresh snapshot is
     * taken with offset 0 and last count 4.
     */
    private void refreshTaskGroupArray() {
        int currentLength = src.size();
        if ( currentLength > tmpTaskLastCount-tmpTaskOffset) {
            this.tmpTaskGroupArray = src.toArray(this.tmpTaskGroupArray);
            this.tmpTaskOffset = 0;
            this.tmpTaskLastCount = currentLength;
        }
    }
    
    private void synchronizedPut(Task t) throws InterruptedException {
        // Tries offer first and blocks in put only if the queue refuses, as a bounded queue does
        // when full.
        if (!dst.offer(t))
            dst.put(t);
        dbgPutCount++;
    }

    /** These are methods needed for the Debug Server interface checks. */ 
    public long getPutCount() {
        // Counts tasks forwarded either way, queued or handed over as follow-ups.
        return dbgPutCount + dbgPutFromInsertCount;
    }
  
    public String dbgDetailedIndo(String prefix) {
        
        String newLine = System.getProperty("line.separator");
        StringBuffer buf = new StringBuffer();
        buf.append(prefix).append(this.getName()).append(newLine);
        
        // Lists the groups waiting in src, taken from a snapshot array.
        TaskGroup[] parallelQueueContent = src.toArray(new TaskGroup[0]);
        for (int i = 0; i < parallelQueueContent.length; i++) {
            buf.append( parallelQueueContent[i].dbgDetailedIndo(prefix + " "));
        }
        return buf.toString();
    }
}
