/*
 * Renders a listener synchronization as its semaphore count, its bypass flag and the tasks
 * buffered at each level, using the debug accessors of the concrete class.
 */
package com.renvorio.pacs.event.internal.debug.format;

import com.renvorio.pacs.event.IListenerSynchronization;
import com.renvorio.pacs.event.ListenerSynchronization;
import com.renvorio.pacs.event.internal.task.Task;

public class ListenerSynchronizationFormatter extends AbstractFormatter<IListenerSynchronization> {

	@Override
	public String format(IListenerSynchronization listenerSync, FORMAT_MODE mode) {
		// Only the concrete ListenerSynchronization is supported; any other implementation of the
		// interface throws ClassCastException here.
		final ListenerSynchronization liSync = (ListenerSynchronization) listenerSync;
		return String.format(
								"ListenerSync(sem: %s, bypass: %s, liLevels: %s)", liSync.dbgGetCurrentSemCount(),
								liSync.dbgGetBypass(), formatIncludedLiSyncLevelBuffer( liSync ) );
	}

	/**
	 * Each level becomes one line, with levels joined by newlines. Tasks are walked through the
	 * followUp chain from head until null and shown in COMPLETE form. Example: level 0 with two
	 * tasks gives "ListenerSyncBuffer( nr: 0 tasks: [Task(...), Task(...)])".
	 */
	private String formatIncludedLiSyncLevelBuffer(ListenerSynchronization listenerSync) {
		final IFormatter<Task> taskFormatter = FormatterFactory.getFormatter( Task.class );
		final StringBuffer buf = new StringBuffer();
		boolean firstLevel = true;
		for ( ListenerSynchronization.LiSyncLevel liSyncLevel : listenerSync.dbgGetLiSyncLevel() ) {
			if ( !firstLevel ) {
				buf.append( "\n" );
			}
			buf.append( String.format( "ListenerSyncBuffer( nr: %s tasks: [", liSyncLevel.myNr ) );
			boolean firstTask = true;
			for ( Task task = liSyncLevel.head ; task != null ; task = task.followUp ) {
				if ( !firstTask ) {
					buf.append( ", " );
				}
				final String formattedTask = taskFormatter.format( task );
				buf.append( formattedTask );
				firstTask = false;
			}
			buf.append( "])" );
			firstLevel = false;
		}
		return buf.toString();
	}

}
