package com.renvorio.pacs.base.swing.util;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.logging.ALogger;

import java.awt.EventQueue;

/**
 * Helper methods for safe EDT execution.
 */
public class EventUtil {

	private static final ALogger LOG = ALogger.getLogger( EventUtil.class );
	
	public static final String MAIN_APP_EVENT_PATH = "lta";
	public static final String KEYPRESS_PATH = "keypress";
	public static final int KEYPRESS_EVENT = EventEngineFactory.getInstance().getEventID( "KEYPRESS" );

	/**
	 * Method for synchronous execution of runnables in EDT. This method should
	 * never be called from any Thread of an EDT causing method! In such a case
	 * the runnable could cause a deadlock.
	 */
	public static void invokeSynchronous( Runnable runnable ) {
		// In headless mode there is no event thread to wait on, so the runnable runs directly on
		// the caller.
		if( EventQueue.isDispatchThread() || Product.isHeadless() ) {
			if( runnable != null ) {
				runnable.run();
			}
		} else {
			try {
				// Exceptions, including InvocationTargetException from the runnable, are only
				// logged and not passed back to the caller.
				EventQueue.invokeAndWait( runnable );
			} catch( Exception e ) {
				LOG.error( "Execution error", e );
			}
		}
	}
	
	/**
	 * Calls the runnable in EventDispatchThread and ensures that every runnable inserted in this queue
	 * will be executed sequentially.
	 * Do not invoke if this thread wait for another event triggered runnable
	 * in the EventDispatchThread. This creates a deadlock
	 *
	 * @param runnable The runnable to be called in EDT
	 */
	public static void invoke(Runnable runnable) {
		assert runnable != null : "Can not invoke a runnable that is null!";
		if (!EventQueue.isDispatchThread()) {
			// On the EDT the runnable runs at once, ahead of events already queued; from other
			// threads it is queued in order.
			EventQueue.invokeLater( runnable );
		} else {
			runnable.run();
		}
	}

	/**
	 * If the current thread is the EDT, a new thread will be created and the runnable
	 * will be executed in it. If the caller thread is not the EDT a simple call of
	 * "runnable.run()" is done. 
	 */
	public static void invokeNotOnEDT( Runnable runnable ) {
		assert runnable != null;
		if (EventQueue.isDispatchThread()) {
			// Each EDT call starts a new unmanaged thread, so calls made this way do not run in
			// order.
			Thread t = new Thread(runnable);
			t.start();
		} else {
			runnable.run();
		}
	}

	private EventUtil() {
		// Disable default c'tor
	}
}
