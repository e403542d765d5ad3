/*
 * Tests the event engine as the platform wires it. A one-time setup declares the event extension
 * points and adds an engine, a listener synchronisation and a dispatcher only where none is
 * contributed yet. It then adds a recording sync hook and a listener under GROUP. The three static
 * lists are shared by every test and the platform, so assertions filter them by event ID instead
 * of counting whole lists. Each test gets the engine through engine(), which skips the test when
 * the configuration lacks the processing-threads key.
 */
package com.renvorio.pacs.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.config.ConfigurationProviderFactory;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Event dispatch between parts as the program joins it: the event engine (022) from the
 * EventEngineProvider extension point, the multi-threaded dispatcher (023) from the EventDispatcher
 * point, a sync hook from the SyncEventHook point and a singleton listener from the
 * EventListenerSingelton point, registered under its group path.
 */
class EventDispatchTest {

	/**
	 * Path the GroupListener is registered under; events whose destination is set to this group
	 * reach it.
	 */
	static final String GROUP = "base.test.group";

	/** Events the singleton listener received. */
	static final List<IEvent> received = new CopyOnWriteArrayList<>();

	/** Events the sync hook saw after their send. */
	static final List<IEvent> hooked = new CopyOnWriteArrayList<>();

	/** Event names the sync hook was told. */
	static final List<String> hookedNames = new CopyOnWriteArrayList<>();

	/**
	 * Listener contributed under GROUP: it records every event it is handed into received and
	 * answers true.
	 */
	public static class GroupListener implements IEventListener {
		public boolean handleEvent(IEvent e) {
			received.add(e);
			return true;
		}

		public IListenerSynchronization getSync() {
			return null;
		}
	}

	/**
	 * Sync hook that records each event it handles into hooked and each name passed to
	 * registerEventID into hookedNames; provider registration is ignored.
	 */
	public static class RecordingHook implements IEventHook {
		public void handle(IEvent event) {
			hooked.add(event);
		}

		public void registerEventID(String name, int id) {
			hookedNames.add(name);
		}

		public void registerProvider(IEventListenerProvider<?> prov, String groupID) {
		}

		public void unregisterProvider(IEventListenerProvider<?> prov, String groupID) {
		}

		public IEventListener getEventListener() {
			return null;
		}
	}

	/**
	 * Set once the hook and listener are contributed, so running platform() again does not add
	 * them a second time and break the single-delivery count in the first test.
	 */
	private static boolean joined;

	@BeforeAll
	static synchronized void platform() throws Exception {
		// Runs on every call, before the joined check, so the configuration is registered even
		// when the extensions are already in place.
		BaseTestPlatform.registerConfiguration();
		if (joined) {
			return;
		}
		BaseTestPlatform.declare(IEventEngine.EXT_PT, IEventDispatcher.EXT_PT, IEventHook.SYNC_EXT_PT,
				IEventHook.ASYNC_EXT_PT, IEventListener.EXT_PT, IEventListenerProvider.EXT_PT,
				IEventListenerProvider.EVENTLISTENER_PROVIDER_EXT_PT, IListenerSynchronization.EXT_PT);
		// Each default is added only if absent, so an engine, synchronisation or dispatcher
		// contributed by another test, for example through EventTestPlatform.join, is kept.
		if (!BaseTestPlatform.hasExtensions(IEventEngine.EXT_PT)) {
			BaseTestPlatform.extend(IEventEngine.EXT_PT, "<engine class=\"" + EventEngine.class.getName() + "\"/>");
		}
		if (!BaseTestPlatform.hasExtensions(IListenerSynchronization.EXT_PT)) {
			BaseTestPlatform.extend(IListenerSynchronization.EXT_PT,
					"<synchronization class=\"" + ListenerSynchronization.class.getName() + "\"/>");
		}
		if (!BaseTestPlatform.hasExtensions(IEventDispatcher.EXT_PT)) {
			BaseTestPlatform.extend(IEventDispatcher.EXT_PT,
					"<dispatcher class=\"com.renvorio.pacs.event.dispatch.exp.EventDispatcher\"/>");
		}
		// Added unconditionally, relying on the joined flag to happen once.
		BaseTestPlatform.extend(IEventHook.SYNC_EXT_PT, "<hook class=\"" + RecordingHook.class.getName() + "\"/>");
		BaseTestPlatform.extend(IEventListener.EXT_PT,
				"<listener class=\"" + GroupListener.class.getName() + "\" path=\"" + GROUP + "\"/>");
		joined = true;
	}

	private static IEventEngine engine() {
		// A missing key means the configuration was read too early; assumeTrue turns that into a
		// skipped test rather than a failure.
		assumeTrue(ConfigurationProviderFactory.getConfig().exists("com.renvorio.pacs.event.processingThreads"),
				"the configuration was read before the base test source was registered");
		return EventEngineFactory.getInstance();
	}

	@Test
	void deliversBlockingEventToGroupListenerAndHooks() {
		IEventEngine engine = engine();
		// The same name must give the same ID and a different name a different ID, and the ID must
		// map back to its name.
		int id = engine.getEventID("base.test.ping");
		assertEquals(id, engine.getEventID("base.test.ping"));
		assertNotEquals(id, engine.getEventID("base.test.pong"));
		assertEquals("base.test.ping", engine.getEventName(id));
		// The sync hook has been told the name by the time getEventID returned.
		assertTrue(hookedNames.contains("base.test.ping"));

		IEvent event = engine.createEvent(id);
		event.setPayload("hello");
		event.setDestination(null, GROUP);
		// Blocking send: the assertions below need no waiting.
		engine.sendBlockingEvent(event);

		// a blocking send returns after the listeners ran; the sync hook sees the event afterwards
		assertEquals(1, received.stream().filter(e -> e.getEventID() == id).count());
		// The payload set before sending arrives unchanged.
		assertEquals("hello", received.stream().filter(e -> e.getEventID() == id).findFirst().get().getPayload());
		assertTrue(hooked.stream().anyMatch(e -> e.getEventID() == id));
	}

	@Test
	void deliversOnlyToTheAddressedGroup() {
		IEventEngine engine = engine();
		int id = engine.getEventID("base.test.other");

		IEvent elsewhere = engine.createEvent(id);
		// No listener is registered under this group, so received must gain nothing with this ID.
		elsewhere.setDestination(null, "base.test.nobody");
		engine.sendBlockingEvent(elsewhere);
		assertTrue(received.stream().noneMatch(e -> e.getEventID() == id));

		// a provider registered at run time under another group gets the events of that group
		List<IEvent> late = new CopyOnWriteArrayList<>();
		IEventListenerProvider<IEventListener> provider = engine.createListenerProvider(new IEventListener() {
			public boolean handleEvent(IEvent e) {
				late.add(e);
				return true;
			}

			public IListenerSynchronization getSync() {
				return null;
			}
		});
		// Registered at run time under its own path; after unregister below, a second send leaves
		// the count at 1.
		engine.register(provider, "base.test.late");
		IEvent event = engine.createEvent(id);
		event.setDestination(null, "base.test.late");
		engine.sendBlockingEvent(event);
		assertEquals(1, late.size());

		engine.unregister(provider);
		IEvent after = engine.createEvent(id);
		after.setDestination(null, "base.test.late");
		engine.sendBlockingEvent(after);
		assertEquals(1, late.size());
	}

	@Test
	void postedEventsStillGoOutAfterOneWhoseDispatchFailed() throws Exception {
		IEventEngine engine = engine();
		int id = engine.getEventID("base.test.posted");
		// a provider whose listeners cannot be listed: dispatching to its group throws
		IEventListenerProvider<IEventListener> broken = new IEventListenerProvider<IEventListener>() {
			// Both iterators throw, so any dispatch to base.test.broken fails while listing
			// listeners.
			public Iterator<IEventListener> iterator() {
				throw new IllegalStateException("broken provider");
			}

			public Iterator<IEventListener> iterator(IEvent event, String data) {
				throw new IllegalStateException("broken provider");
			}
		};
		engine.register(broken, "base.test.broken");
		try {
			IEvent failing = engine.createEvent(id);
			failing.setDestination(null, "base.test.broken");
			// Posted, not blocking: the failing dispatch happens on the dispatcher's threads and
			// must not stop the next posted event.
			engine.postEvent(failing);

			IEvent event = engine.createEvent(id);
			event.setDestination(null, GROUP);
			engine.postEvent(event);
			// Polls at most 100 times at 50 ms, about 5 seconds, until the listener has received
			// the second event.
			for (int i = 0; i < 100 && received.stream().noneMatch(e -> e.getEventID() == id); i++) {
				Thread.sleep(50);
			}
			assertTrue(received.stream().anyMatch(e -> e.getEventID() == id));
		} finally {
			// Unregistered in finally so the broken provider cannot affect later tests that share
			// the engine.
			engine.unregister(broken);
		}
	}

	@Test
	void unregisteringAPathThatWasNeverRegisteredAnswersFalse() {
		// Unregistering by a path that holds no provider returns false instead of throwing.
		assertFalse(engine().unregister("base.test.never.registered"));
	}
}
