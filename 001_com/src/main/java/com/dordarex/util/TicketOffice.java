package com.dordarex.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands out process-wide unique, increasing stamps from a shared atomic counter.
 */
public class TicketOffice
{
	private static AtomicLong ticketOffice = new AtomicLong(0);
	
	/**
	 *	get a unique stamp - a new one for each call
	 */
	public static long getNewStamp() {
		// Atomic increment keeps stamps unique across threads; the first call returns 1.
		return ticketOffice.incrementAndGet();
	}

	

}
