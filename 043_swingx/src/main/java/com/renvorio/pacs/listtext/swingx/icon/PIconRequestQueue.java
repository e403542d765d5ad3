/*
 * Orders pending icons in a blocking deque and keeps each icon's source in a concurrent map, so
 * requests can be reordered by icon alone.
 */
package com.renvorio.pacs.listtext.swingx.icon;

import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

class PIconRequestQueue {

	private final BlockingDeque<PIcon> queue = new LinkedBlockingDeque<>();
	private final Map<PIcon, PIconSource> iconSources = new ConcurrentHashMap<>();

	/**
	 * The source is stored before the icon is queued, so a taker finds it. Adding the same icon
	 * twice queues it twice, and both takes use the last source.
	 */
	void add(PIcon icon, PIconSource source) {
		iconSources.put(icon, source);
		queue.addLast(icon);
	}

	void priorize(PIcon icon) {
		if (queue.remove(icon)) {
			queue.addFirst(icon);
		}
	}

	PIconRequest take() {
		while (true) {
			try {
				PIcon icon = queue.take();
				return new PIconRequest(icon, iconSources.get(icon));
			} catch (InterruptedException e) {
				// retry
			}
		}
	}

}
