package com.renvorio.pacs.tools;

import java.util.HashMap;
import java.util.Iterator;

/**
 * FIFO-queue with optional prioritization. [0, DEFAULT_NUM_PRIORITIES[
 */
public class PriorityQueue<P> {

  /** default number of priorities */
  public static final int DEFAULT_NUM_PRIORITIES = 21;

  /** default idle threshold */
  public static final int DEFAULT_IDLE_THRESHOLD = 2;


  /**
   * One node of a circular doubly linked list; each priority has a sentinel head whose next and
   * previous point to itself when the list is empty.
   */
  protected class QueueEntry<S> {

    /** key of this entry in the entries map */
    public final Object uid;
    public S payload;
    public int priority;

    public QueueEntry<S> next;
    private QueueEntry<S> previous;

    /**
     * The payload doubles as its own map key, since every caller passes the same object twice.
     */
    private QueueEntry(S UID, S payload, int priority) {
      this.uid = UID;
      this.payload = payload;
      this.priority = priority;
    }

    private QueueEntry(int priority) {
      this.uid = "HEAD";
      this.priority = priority;
      payload = null;
    }

    /**
     * Unlinks without clearing its own links, so an iterator still holding this node can follow
     * next afterwards.
     */
    public void remove() {
      previous.next = next;
      next.previous = previous;
    }

    public void insertAfter(QueueEntry<S> entry) {
      next = entry.next;
      previous = entry;
      previous.next = this;
      next.previous = this;
    }

    public void insertBefore(QueueEntry<S> entry) {
      next = entry;
      previous = entry.previous;
      previous.next = this;
      next.previous = this;
    }

  }


  /** an array of linked lists (queues). index of every element denotes order of priority (0 == highest priority) */
  protected QueueEntry<P>[] queues;

  /**
   * Indicates Priority Queues containing Elements in a bit-wise representation. Priority 0 is the most significant bit.
   */
  protected int itemPresenceMask = 0;

  /**
   * A HashMap to the queue entries for a given UID
   */
  protected HashMap<Object, QueueEntry<P>> entries = new HashMap<Object, QueueEntry<P>>();

  /** the threshold of consumption */
  protected int consumptionThreshold;

  /** for lock() and unlock(): the threshold before locking */
  private int cthBackup;


  /**
   * initializes the queues
   */
  private void initialize(int numPriorities, int idleThreshold) {

    // The bound comes from itemPresenceMask: priority p uses bit 31 - p of a 32-bit int.
    if ((numPriorities <= 0) || (numPriorities >= 32)) {
      throw new IllegalArgumentException("numPriorities " + numPriorities + " is not legal.  It must be >0 and <32");
    }

    // create queue array
    @SuppressWarnings("unchecked")
    QueueEntry<P>[] tmpQueues = new PriorityQueue.QueueEntry[numPriorities];
    this.queues = tmpQueues;

    // initialize queue array
    for (int i = 0; i < this.queues.length; i++) {
      this.queues[i] = new QueueEntry<P>(i);
      this.queues[i].next = this.queues[i];
      this.queues[i].previous = this.queues[i];
    }

    // 32 is larger than any numberOfLeadingZeros result for a non-empty mask, so it starts out
    // placing no restriction on consumption.
    this.consumptionThreshold = 32;
  }


  /**
   * Constructor
   */
  public PriorityQueue() {
    this.initialize(PriorityQueue.DEFAULT_NUM_PRIORITIES, PriorityQueue.DEFAULT_IDLE_THRESHOLD);
  }


  /**
   * Constructor
   *
   * @param numPriorities The number of different priorities
   * @param idleThreshold idle threshold, currently unused
   */
  public PriorityQueue(int numPriorities, int idleThreshold) {
    this.initialize(numPriorities, idleThreshold);
  }


  /**
   * get the number of priorities
   *
   * @return the number of priorities
   */
  public int getNumberOfPriorities() {
    return this.queues.length;
  }


  /**
   * Adds a new element at the top of the the list of the given
   * priority if it does not already exist.<br>
   * If the element already exists in the queue, it is moved to the
   * top of the list of the given priority.
   *
   * @param payload
   * @param priority
   *
   * @return <code>true</code> if already in queue, <code>false</code> if newly added
   */
  public synchronized boolean addAtTop(P payload, int priority) {
    return this.addAtTopIfNotExists(payload, priority) != null;
  }


  /**
   * Adds a new element at the top of the the list of the given
   * priority if it does not already exist.<br>
   * If the element already exists in the queue, it is moved to the
   * top of the list of the given priority.
   *
   * @param payload
   * @param priority
   *
   * @return <code>null</code> if added to <code>priority</code>, previous payload if already in queue
   */
  public synchronized P addAtTopIfNotExists(P payload, int priority) {

    // Out-of-range priorities are clamped rather than rejected, so -5 becomes 0 and 99 becomes the
    // lowest priority.
    priority = validatePriority(priority);

    // check if element already exists
    QueueEntry<P> entry = this.entries.get(payload);
    if (entry != null) {
      // remove from list and reinsert at the new priority
      entry.remove();
      // The old list's bit is cleared only once the list is empty, keeping the mask in step with
      // the lists.
      if (this.queues[entry.priority].next == this.queues[entry.priority]) {
        // For priority 3 the bit is 1 << 28; numberOfLeadingZeros then returns 3 when this is the
        // highest bit set.
        this.itemPresenceMask &= ~(1 << (31 - entry.priority));
      }
      entry.priority = priority;

      entry.insertAfter(this.queues[priority]);

      // Re-adding an existing entry moves it, even to the same priority, without creating a
      // duplicate.
      this.itemPresenceMask |= (1 << (31 - priority));

      notifyAll();
      return entry.payload;
    } else {
      entry = new QueueEntry<P>(payload, payload, priority);
      this.entries.put(payload, entry);
      entry.insertAfter(this.queues[priority]);
      this.itemPresenceMask |= (1 << (31 - priority));
      notifyAll();
      return null;
    }
  }


  /**
   * Priorities smaller than 0 and greater than NOP are set to 0 or max value.
   *
   * @param priority
   * @return the clamped priority
   */
  private int validatePriority(int priority) {
    if (priority < 0) {
      return 0;
    } else if (priority >= this.queues.length) {
      return this.queues.length - 1;
    }
    return priority;
  }


  /**
   * Adds a new element at the bottom of the the list of the given
   * priority if it does not already exist.<br>
   * If the element already exists in the queue, it is moved to the
   * bottom of the list of the given priority.
   *
   * @param payload
   * @param priority
   *
   * @return <code>true</code> if already in queue, <code>false</code> if newly added
   */
  public synchronized boolean addAtBottom(P payload, int priority) {
    return this.addAtBottomIfNotExists(payload, priority) != null;
  }


  /**
   * Adds a new element at the bottom of the the list of the given
   * priority if it does not already exist.<br>
   * If the element already exists in the queue, it is moved to the
   * bottom of the list of the given priority.
   *
   * @param payload
   * @param priority
   *
   * @return <code>null</code> if added to <code>priority</code>, previous payload if already in queue
   */
  public synchronized P addAtBottomIfNotExists(P payload, int priority) {

    priority = validatePriority(priority);

    // check if element already exists
    QueueEntry<P> entry = this.entries.get(payload);
    if (entry != null) {
      // remove from list and reinsert at the new priority
      entry.remove();
      if (this.queues[entry.priority].next == this.queues[entry.priority]) {
        this.itemPresenceMask &= ~(1 << (31 - entry.priority));
      }
      entry.priority = priority;

      entry.insertBefore(this.queues[priority]);

      this.itemPresenceMask |= (1 << (31 - priority));

      notifyAll();
      return entry.payload;
    } else {
      entry = new QueueEntry<P>(payload, payload, priority);
      this.entries.put(payload, entry);
      entry.insertBefore(this.queues[priority]);
      this.itemPresenceMask |= (1 << (31 - priority));
      notifyAll();
      return null;
    }
  }


  /**
   * like addAtBottom , but does not call notifyAll() - caller must make sure
   * to call notifyAll() from synchronized(this)!
   *
   * @param payload
   * @param priority
   * @return <code>true</code> if already in queue, <code>false</code> if newly added
   */
  public boolean addAtBottomUnsynced(P payload, int priority) {
    return this.addAtBottomIfNotExistsUnsynced(payload, priority) != null;
  }

  /**
   * like addAtBottomIfNotExists , but does not call notifyAll() - caller must make sure
   * to call notifyAll() from synchronized(this)!
   *
   * @param payload
   * @param priority
   * @return <code>null</code> if added to <code>priority</code>, previous payload if already in queue
   */
  public P addAtBottomIfNotExistsUnsynced(P payload, int priority) {

    // Mutates shared state without locking; callers must hold this object's monitor.
    priority = validatePriority(priority);

    // check if element already exists
    QueueEntry<P> entry = this.entries.get(payload);
    if (entry != null) {
      // remove from list and reinsert at the new priority
      entry.remove();
      if (this.queues[entry.priority].next == this.queues[entry.priority]) {
        this.itemPresenceMask &= ~(1 << (31 - entry.priority));
      }
      entry.priority = priority;

      entry.insertBefore(this.queues[priority]);

      this.itemPresenceMask |= (1 << (31 - priority));

      return entry.payload;
    } else {
      entry = new QueueEntry<P>(payload, payload, priority);
      this.entries.put(payload, entry);
      entry.insertBefore(this.queues[priority]);
      this.itemPresenceMask |= (1 << (31 - priority));
      return null;
    }
  }


  /**
   * Returns the first queue entry for the given priority or above, if any. If none is found, waits forever.
   *
   * @param priority
   *
   * @return The queue entry
   */
  protected synchronized QueueEntry<P> getFirstEntry(int priority) {

    // numberOfLeadingZeros yields the smallest (highest) non-empty priority, or 32 when the mask
    // is empty.
    int topPriority = Integer.numberOfLeadingZeros(this.itemPresenceMask);

    // Waits while nothing is eligible; a negative threshold from lock() blocks every consumer.
    while ((topPriority >= this.consumptionThreshold) || (topPriority > priority)) {
      try {
        this.wait();
        topPriority = Integer.numberOfLeadingZeros(this.itemPresenceMask);
      } catch (InterruptedException e) {
      }
    }
    return this.queues[topPriority].next;
  }


  /**
   * must be called in synch sections only
   *
   * @param priority
   * @return true if an item with the given priority or above is queued
   */
  public boolean hasClaimableItemsUnsynced(int priority) {
    return Integer.numberOfLeadingZeros(this.itemPresenceMask) <= priority;
  }


  /**
   * Returns the element with the highest priority without removing it.<br>
   * Blocks until an item becomes available.
   * Only elements which priority equals or is above the given <code>priority</code> can be returned.
   *
   * @param priority the priority
   *
   * @return the element
   */
  public synchronized P peekBlocking(int priority) {

    return this.getFirstEntry(priority).payload;
  }

  /**
   * Returns the element with the highest priority without removing it.<br>
   * Returns null if nothing is available.<br>
   * Only elements which priority equals or is above the given <code>priority</code>.
   *
   * @param priority the priority
   *
   * @return the element
   */
  public P peekUnsynced(int priority) {

    int topPriority = Integer.numberOfLeadingZeros(this.itemPresenceMask);

    // Same eligibility test as getFirstEntry, but returns null instead of waiting.
    if (topPriority < this.consumptionThreshold && topPriority <= priority) {
      return this.queues[topPriority].next.payload;
    }

    return null;
  }

  /**
   * Consumes the element with the highest priority and removes it from the queue.<br>
   * Blocks until an item becomes available.
   * Only elements which priority equals or is above the given <code>priority</code> can be returned.
   *
   * @param priority
   *
   * @return the element
   */
  public synchronized P consume(int priority) {

    QueueEntry<P> entry = this.getFirstEntry(priority);
    entry.remove();
    this.entries.remove(entry.uid);
    if (this.queues[entry.priority].next == this.queues[entry.priority]) {
      this.itemPresenceMask &= ~(1 << (31 - entry.priority));
    }

    return entry.payload;
  }


  /**
   * Removes the given element.
   *
   * @param UID
   *
   * @return priority of removed entry or -1
   */
  public int remove(P UID) {

    // Unlike the add methods this takes no lock, so it must run under the caller's
    // synchronization.
    QueueEntry<P> entry = this.entries.remove(UID); // hash map through equals@Object

    if (entry != null) {
      entry.remove();
      if (this.queues[entry.priority].next == this.queues[entry.priority]) {
        this.itemPresenceMask &= ~(1 << (31 - entry.priority));
      }
      return entry.priority;
    }

    return -1;
  }


  /**
   * removes the item, like remove(), but returns it instead of the priority.
   * @param UID
   * @return the removed payload or null
   */
  public P removeAndGetUnsynced(P UID) {

    QueueEntry<P> entry = this.entries.remove(UID); // hash map through equals@Object

    if (entry != null) {
      entry.remove();
      if (this.queues[entry.priority].next == this.queues[entry.priority]) {
        this.itemPresenceMask &= ~(1 << (31 - entry.priority));
      }
      return entry.payload;
    }

    return null;
  }


  /**
   * finds an item in the queue and returns it
   *
   * @param payload
   * @return the queued payload or null
   */
  public P find(Object payload) {

    QueueEntry<P> entry = this.entries.get(payload);

    return (entry != null) ? entry.payload : null;

  }


  /**
   * changes the priority of a queue element
   *
   * @param UID the id of the element
   * @param priority
   * @param toBottom true if the element is to be added to the bottom of the new queue
   */
  public synchronized void changePriority(P UID, int priority, boolean toBottom) {

    priority = validatePriority(priority);

    QueueEntry<P> entry = this.entries.get(UID);

    // An unchanged priority is left alone, so the entry keeps its place within its list.
    if (entry != null && entry.priority != priority) {
      this.changePriority(entry, priority, toBottom);
      notifyAll();
    }
  }

  /**
   * only increase priority for this item. Important for partial priorities.
   * @param entryUID
   * @param priority
   * @param toBottom
   */
  public synchronized void raisePriority(P entryUID, int priority, boolean toBottom) {
    priority = validatePriority(priority);
    QueueEntry<P> entry = this.entries.get(entryUID);

    // Lower values mean higher priority, so this only moves an entry to an equal or numerically
    // smaller priority.
    if (entry != null && entry.priority >= priority) { // raise priority means prioValue is less, means its numeric priority is higher
      this.changePriority(entry, priority, toBottom);
      notifyAll();
    }
  }


  private void changePriority(QueueEntry<P> entry, int priority, boolean toBottom) {

    // The entry must be unlinked before the emptiness check, or the old bit would never be
    // cleared.
    entry.remove();
    // remove bit when queue is empty
    if (this.queues[entry.priority].next == this.queues[entry.priority]) {
      this.itemPresenceMask &= ~(1 << (31 - entry.priority));
    }
    entry.priority = priority;

    if (toBottom) {
      entry.insertBefore(this.queues[priority]);
      this.itemPresenceMask |= (1 << (31 - priority));
    } else {
      entry.insertAfter(this.queues[priority]);
      this.itemPresenceMask |= (1 << (31 - priority));
    }

  }


  /**
   * sets the threshold for consume()
   *
   * @param threshold
   */
  public synchronized void setConsumptionThreshold(int threshold) {

    // Waiters are woken only when the threshold rises, since a lower threshold cannot make more
    // items eligible.
    boolean relaxed = (this.consumptionThreshold < threshold);

    this.consumptionThreshold = threshold;

    if (relaxed) {
      this.notifyAll();
    }
  }


  /**
   * Rekeys an existing entry in place without changing its list position; oldUID must be present,
   * or entry is null and this fails.
   */
  public void replace(P oldUID, P newUID) {

    QueueEntry<P> entry = this.entries.remove(oldUID);

    entry.payload = newUID;

    this.entries.put(newUID, entry);
  }


  /**
   * visits all requests in the queue with a priority value below <code>untilPriority</code> and offers the request
   * to the visitor. If the visitor accepts the request, the entry is removed from the queue.<br>
   * Visit stops, when <code>visitor.wantsMore()</code> returns <code>false</code>
   *
   * @param visitor
   * @param untilPriority
   */
  public synchronized void visit(IRequestQueueVisitor<P> visitor, int untilPriority) {
    int fromPriority = Integer.numberOfLeadingZeros(this.itemPresenceMask);
    // The threshold plus one caps the range, and the array length keeps it in bounds when
    // untilPriority is large.
    int to = Math.min(Math.min(this.consumptionThreshold + 1, untilPriority), this.queues.length);
    for (int i = fromPriority; i < to; i++) {
      QueueEntry<P> entry = this.queues[i].next;
      while (entry != this.queues[i]) {
        // The successor is read first because accepting the entry unlinks it.
        QueueEntry<P> tmpEntry = entry.next;// fetch next because entry could remove itself
        if (!visitor.wantsMore()) {
          // the visitor does not take any more items
          return;
        }
        if (visitor.offerRequest(entry.payload)) {
          // request was accepted
          entry.remove();
          this.entries.remove(entry.uid);
          // remove bit when queue is empty
          if (this.queues[entry.priority].next == this.queues[entry.priority]) {
            this.itemPresenceMask &= ~(1 << (31 - entry.priority));
          }
        }
        entry = tmpEntry;
      }
    }
  }


  /**
   * Checks if PriorityQueue is empty.
   *
   * @return true if empty.
   */
  public synchronized boolean isEmpty() {
    return this.itemPresenceMask == 0;
  }


  /**
   * returns an iterator which iterates over all entries in the prio queue <br>
   * The iterator does NOT perform any calls to the synchronization methods of this class, user is responsible for continuously
   * locking this instance for the duration of all iterator interaction.
   *
   * @param lowestPriorityLevel the lowest Priority level at which iteration ends
   * @return iterator for this queue
   */
  public Iterator<P> iterator(int lowestPriorityLevel) {
    return new QueueIterator(lowestPriorityLevel);
  }

  /**
   * helper implementation for general purpose queue iterator
   *
   */
  private class QueueIterator implements Iterator<P> {

    /** current bin where iterator is located */
    private int binIndex;

    /** second to last object which has been returned to caller */
    private QueueEntry<P> previous;

    /** last object which has been returned to caller */
    private QueueEntry<P> current;

    /** next object which will be returned to caller */
    private QueueEntry<P> future;

    /** maximum priority included in iteration */
    private final int limit;

    /**
     * default constructor - starts iterator at top and initializes all entry pointers
     */
    public QueueIterator(int limit) {

      // A limit beyond the last priority is clamped; a negative limit yields an empty iterator.
      if (limit >= PriorityQueue.this.queues.length) {
        limit = PriorityQueue.this.queues.length - 1;
      }
      this.limit = limit;
      // Starts at the first non-empty bin; an empty mask gives 32, which is past any limit, so
      // nothing is iterated.
      this.binIndex = Integer.numberOfLeadingZeros(PriorityQueue.this.itemPresenceMask);
      this.future = null;
      // The iterator stays one step ahead, so hasNext can be answered from current without touching
      // the lists.
      this.advance();// one call for current
      this.current = this.future;
      this.advance();// another for future
    }

    /**
     * moves iterator one step closer to its next location and updates the future pointer
     */
    private void advance() {
      while (this.binIndex <= this.limit) {
        if (this.future == null) {// new index
          if (PriorityQueue.this.queues[this.binIndex].next != PriorityQueue.this.queues[this.binIndex]) {// bin has first entry
            this.future = PriorityQueue.this.queues[this.binIndex].next;
            return;
          }
        } else {// within same bin
          if (this.future.next != PriorityQueue.this.queues[this.binIndex]) {// leave current position for next
            this.future = this.future.next;
            return;
          }
          this.binIndex++;
          if (this.binIndex < PriorityQueue.this.queues.length) {// isn't last bin
            this.future = PriorityQueue.this.queues[this.binIndex].next;
            if (this.future != this.future.next) {// bin has an element
              return;
            }
          }
        }
      }
      this.future = null;// iterator exhausted at index
    }

    @Override
    public boolean hasNext() {
      return this.current != null;
    }

    @Override
    public P next() {
      this.previous = this.current;
      this.current = this.future;
      this.advance();
      // Returns the element that was current before this call, so the first next() yields the
      // first entry.
      return this.previous.payload;
    }

    @Override
    public void remove() {
      // Removes the element last returned by next(), found by payload through the map.
      PriorityQueue.this.removeAndGetUnsynced(this.previous.payload);
    }
  }


  /**
   * locks the queue by setting the consumption threshold to negative number (does not affect addition)
   */
  public synchronized void lock() {
    // A repeated lock() keeps the first saved threshold rather than overwriting it with -1.
    if (this.consumptionThreshold >= 0) {// keep the backup if we`re already locked
      this.cthBackup = this.consumptionThreshold;
    }
    this.consumptionThreshold = -1;
  }


  /**
   * unlocks the queue do nothing if queue was already unlocked
   */
  public synchronized void unlock() {
    if (this.consumptionThreshold < 0) {// unlock only if we were locked
      this.consumptionThreshold = this.cthBackup;
    }
    // Always notifies so blocked consumers recheck even if the queue was not locked.
    this.notifyAll();
  }


  public int size() {
    return this.entries.size();
  }


  @Override
  public String toString() {
    StringBuilder ret = new StringBuilder("QueueSize = ").append(this.size()).append('\n');

    // The length is clamped to the last priority by the iterator, so every priority is listed.
    Iterator<P> it = this.iterator(this.queues.length);
    while (it.hasNext()) {
      String name = it.next().toString();
      ret.append(name).append('\n');
    }
    return ret.toString();
  }
}
