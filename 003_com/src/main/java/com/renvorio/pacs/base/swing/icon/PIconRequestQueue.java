/*
 * Keeps pending icons in a deque and their sources in a concurrent map keyed by icon. add appends
 * an icon, priorize moves a queued one to the front, and take blocks until one is available.
 */
package com.renvorio.pacs.base.swing.icon;

import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

class PIconRequestQueue {

    private final BlockingDeque<PIcon> queue;
    private final Map<PIcon, PIconSource> iconSources;

    PIconRequestQueue() {
        this.queue = new LinkedBlockingDeque<>();
        this.iconSources = new ConcurrentHashMap<>();
    }

    void add(PIcon icon, PIconSource source) {
        // Adding an icon twice overwrites its source but queues it twice, so both requests load
        // from the newer source.
        iconSources.put(icon, source);
        queue.addLast(icon);
    }

    void priorize(PIcon icon) {
        if (queue.remove(icon)) // put this icon in front of the queue...
            queue.addFirst(icon); // ...otherwise ignore (icon could get immediately loaded by another thread)
    }

    PIconRequest take() {
        while (true) {
            // Interrupts are swallowed and the wait retried, so take returns only with an icon.
            try {
                PIcon icon = queue.take();
                return new PIconRequest(icon, iconSources.get(icon));
            }
            catch (InterruptedException e) {
                // ignore
            }
        }
    }
}
