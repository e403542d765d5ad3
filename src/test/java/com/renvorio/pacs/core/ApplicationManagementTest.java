package com.renvorio.pacs.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.core.PrepareForStateChangeSynchronizer.PrepareForStateChangeSynchronizationContext;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.EventTestPlatform;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IListenerSynchronization;
import com.renvorio.pacs.impaxee.cdviewer.CDViewerInformation;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.eclipse.equinox.app.IApplication;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The three-stage shutdown as the viewer asks for it (restart wanted): a request that waits for
 * the synchronizers the listeners hand back, the prepare event with the restart flag, the shutdown
 * event, then the waiting start gets EXIT_RESTART.
 */
class ApplicationManagementTest {

	/**
	 * The listener adds from the event engine's threads while the test thread reads, so the list
	 * must be safe for both.
	 */
	static final List<String> stages = new CopyOnWriteArrayList<>();
	/**
	 * The one synchronizer handed to every prepare context; it holds the shutdown after the
	 * request stage until setDone(true).
	 */
	static final PrepareForStateChangeSynchronizer busy = new PrepareForStateChangeSynchronizer();

	/** A listener of the application-management group that is busy when the shutdown is requested. */
	public static class ManagementListener implements IEventListener {
		public boolean handleEvent(IEvent e) {
			String name = EventEngineFactory.getInstance().getEventName(e.getEventID());
			// Records the last dotted part of the event name, plus "=" and the payload when it is
			// a Boolean, e.g. "prepareshutdown=true".
			stages.add(name.substring(name.lastIndexOf('.') + 1) + (e.getPayload() instanceof Boolean ? "=" + e.getPayload() : ""));
			// Only a synchronization-context payload gets busy added; other payloads are only
			// recorded.
			if (e.getPayload() instanceof PrepareForStateChangeSynchronizationContext) {
				((PrepareForStateChangeSynchronizationContext) e.getPayload()).getSynchronizationLocks().add(busy);
			}
			return true;
		}

		public IListenerSynchronization getSync() {
			return null;
		}
	}

	@BeforeAll
	static void platform() throws Exception {
		EventTestPlatform.join();
		BaseTestPlatform.extend(IEventListener.EXT_PT, "<listener class=\"" + ManagementListener.class.getName()
				+ "\" path=\"" + ApplicationManagement.LISTENER_GROUP + "\"/>");
		BaseTestPlatform.extend(IApplicationInformation.EXTENSION_POINT,
				"<info class=\"" + CDViewerInformation.class.getName() + "\"/>");
	}

	@Test
	void shutsDownInThreeStagesAndAsksForARestart() throws Exception {
		IApplicationManagement management = ApplicationManagement.getInstance();
		assertEquals(ApplicationType.ImpaxEECDViewer, management.getApplicationType());
		assertFalse(management.isShuttingDown());

		management.shutdown(true);
		management.shutdown(false); // a second request is ignored
		assertTrue(management.isShuttingDown());
		// waitForTermination blocks until the last stage, so it runs on another thread and the
		// test can see that it is still waiting.
		CompletableFuture<Integer> code = CompletableFuture.supplyAsync(management::waitForTermination);
		// Gives the request stage time to reach the listener before the stages are compared.
		Thread.sleep(300);
		// the listener that is still busy holds the shutdown after the request
		assertEquals(List.of("requestshutdown"), stages);
		assertFalse(code.isDone());

		busy.setDone(true);
		// The restart comes from the first request, shutdown(true); the later false changed
		// nothing.
		assertEquals(IApplication.EXIT_RESTART, code.get(10, TimeUnit.SECONDS));
		assertEquals(List.of("requestshutdown", "prepareshutdown=true", "shutdown"), stages);
	}
}
