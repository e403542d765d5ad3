/*
 * Holds one pending delivery: an event paired with the listener it is for, plus two link fields.
 * The next field chains tasks into singly linked lists, used both by TaskGroup and by the free
 * stacks of TaskCache; followUp is cleared whenever a task goes back to the cache.
 */
package com.renvorio.pacs.event.internal.task;

import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.internal.Event;
import com.renvorio.pacs.event.internal.EventDictionary;

/** Represents a "to be delivered" event
 *
 */
public class Task {
    /**
     * TaskCache.memoryAlert multiplies this 16 by the number of dropped tasks to report freed
     * bytes, so 500 tasks give 8000.
     */
    public static final int estimatedSizeInBytes = 4 + 4 + 4 + 4; //counting the four refs into estimated size

    public Event e;
    public IEventListener l;
    public Task next;
    public Task followUp;

    public Task() {
    }

    /**
     * Package-private, so only code in this package, such as TaskCache, builds a filled task this
     * way.
     */
    Task(Event e, IEventListener l) {
        this.e = e;
        this.l = l;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("T ( ");
        builder.append(l);
        builder.append(" , id=");
        if (e != null) {
            builder.append(e.id);
            builder.append(" ");
            builder.append(EventDictionary.getInstance().resolveName(e.id));
            builder.append(", st = ");
            builder.append(e.stackDepth);
        } else {
            builder.append(e);
        }
        builder.append(" ) [ ");
        builder.append(hashCode());
        builder.append(" ]");
        return builder.toString();
    }
}
