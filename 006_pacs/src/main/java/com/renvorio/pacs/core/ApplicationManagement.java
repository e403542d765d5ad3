package com.renvorio.pacs.core;

import com.renvorio.pacs.core.app.ApplicationInformationFactory;
import com.renvorio.pacs.event.ActionInfo;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;

import org.eclipse.equinox.app.IApplication;

/**
 * Manages/Controls the shutdown of the Application.
 * 
 */
public class ApplicationManagement implements IApplicationManagement {
	/**
	 * Created during class initialization, so the application information factory must already be
	 * usable when this class is first loaded.
	 */
	private static IApplicationManagement instance = new ApplicationManagement();
	private static IEventEngine fac = EventEngineFactory.getInstance();

	private Integer returnCode = IApplication.EXIT_OK;
	
	/**
	 * These IDs are resolved from the event engine when the class is initialized;
	 * APP_REQUEST_SHUTDOWN goes out through PrepareForStateChangeSynchronizer, the other two from
	 * the shutdown thread.
	 */
	public static final int APP_REQUEST_SHUTDOWN = fac.getEventID("com.renvorio.pacs.client.requestshutdown");
	public static final int APP_PREPARE_SHUTDOWN = fac.getEventID("com.renvorio.pacs.client.prepareshutdown");
	public static final int APP_SHUTDOWN = fac.getEventID("com.renvorio.pacs.client.shutdown");
	public static final int APP_MEMORY_PANIC = fac.getEventID("com.renvorio.pacs.client.memorypanic");
	
	/**
	 * The Listener Group in which the Event Listeners within the WorkflowApplication are registered. 
	 * <p>
	 * This Listener group should be used for ALL Client Extension Events sent to the Workflow Application, to ensure proper functioning of the whole shutdown process.
	 */
	public static final String LISTENER_GROUP = "application.management";
	private static final String SHUTDOWN_THREAD_NAME = "Shutdown Thread";
	
	/**
	 * synchronized on "this"
	 */
	private boolean terminated = false;
	
	/**
	 * synchronized on "this"
	 */
	private boolean isShuttingDown;
	private final ApplicationType type;

	/**
	 * Returns the single instance built at class load; the constructor is private, so no other
	 * instance exists.
	 */
	public static IApplicationManagement getInstance() {
		return instance;
	}
	
	@Override
	public ApplicationType getApplicationType() {
		return type;
	}
	
	private ApplicationManagement() {
		super();
		final IApplicationInformation applicationInformation = ApplicationInformationFactory.getInstance().getApplicationInformation();
		this.type = applicationInformation.getType();
	}

	/**
	 * Read without holding the lock, so a caller on another thread may briefly still see false
	 * after shutdown has begun.
	 */
	@Override
	public boolean isShuttingDown() {
		return isShuttingDown;
	}

	@Override
	public synchronized void shutdown(final boolean shouldRestart) {
		if(isShuttingDown)
			return;
		isShuttingDown = true;
		// The stages run on their own thread so the caller is not blocked; waitForTermination is
		// the way to wait for them.
		Thread shutdownThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// make sure nothing else currently is shutting down.
				PrepareForStateChangeSynchronizer.waitForStateChange(APP_REQUEST_SHUTDOWN, null);
				// send the prepare shutdown exclusive event.
				IEvent event = fac.createEvent(APP_PREPARE_SHUTDOWN);
				event.setActionInfo(ActionInfo.SINGLE);
				event.setPayload(shouldRestart);
				event.setDestination(null, LISTENER_GROUP);
				// Step two: the payload tells listeners whether a restart will follow.
				fac.sendExclusiveEvent(event);
				
				// send shutdown blocking event.
				event = fac.createEvent(APP_SHUTDOWN);
				event.setActionInfo(ActionInfo.SINGLE);
				event.setDestination(null, LISTENER_GROUP);
				// Step three: termination is flagged only after this blocking send returns.
				fac.sendBlockingEvent(event);
				
				// terminate the application manually by setting the appropriate parameters.
				synchronized (ApplicationManagement.this) {
					if (shouldRestart) {
						returnCode = IApplication.EXIT_RESTART;
					}
					
					terminated = true;
					ApplicationManagement.this.notifyAll();
				}
			}
		}, SHUTDOWN_THREAD_NAME);
		shutdownThread.start();
	}
	
	@Override
	public synchronized Integer waitForTermination() {
		while(!terminated) {
			try {
				this.wait();
			} catch (InterruptedException e) {
				// forget about it.
			}
		}
		
		return returnCode;
	}
}
