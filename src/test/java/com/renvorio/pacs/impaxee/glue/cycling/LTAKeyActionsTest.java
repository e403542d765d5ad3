/*
 * Collects the list-area actions by ID and checks their scopes and shortcut. It then performs the
 * set-as-diagnosed action while a listener is registered for keypress events, and waits for the
 * event the action sends.
 */
package com.renvorio.pacs.impaxee.glue.cycling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import com.dordarex.jvision.ViewerTestPlatform;
import com.dordarex.jvision.plugin.PluginName;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;
import com.renvorio.pacs.event.IListenerSynchronization;
import com.renvorio.pacs.impaxee.actions.PAction;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * List-area shortcuts: each action sends its name as a KEYPRESS event to the "keypress"
 * listeners of the list area; only "set as diagnosed" is also handled in the image area.
 */
class LTAKeyActionsTest {

	@BeforeAll
	static void platform() throws Exception {
		ViewerTestPlatform.join();
	}

	@Test
	void shortcutIsSentAsKeypressEventWithItsName() throws Exception {
		Map<String, PAction> actions = new HashMap<>();
		for (PAction action : new LTAKeyActions().getActions()) {
			actions.put(action.getID(), action);
		}
		// Seven distinct IDs are expected; a repeated ID would shrink the map and fail this count.
		assertEquals(7, actions.size());
		PAction diagnosed = actions.get("LTA_SET_AS_DIAGNOSED");
		assertNotNull(diagnosed.getDefaultShortcut());
		assertEquals(2, diagnosed.getScopes().length);
		assertEquals(PluginName.LTA, actions.get("LTA_START_SEARCH_REQUEST").getScopes()[0]);
		assertEquals(1, actions.get("LTA_START_SEARCH_REQUEST").getScopes().length);

		IEventEngine engine = EventEngineFactory.getInstance();
		// add throws once four events are queued and not taken.
		BlockingQueue<IEvent> received = new ArrayBlockingQueue<>(4);
		IEventListenerProvider<IEventListener> provider = engine.createListenerProvider(new IEventListener() {
			public boolean handleEvent(IEvent e) {
				received.add(e);
				return true;
			}

			public IListenerSynchronization getSync() {
				return null;
			}
		});
		engine.register(provider, "keypress");
		try {
			assertTrue(diagnosed.perform(null));
			// The poll waits up to ten seconds, so an event handed over on another thread still
			// arrives in time.
			IEvent event = received.poll(10, TimeUnit.SECONDS);
			assertNotNull(event, "no event reached the keypress listeners");
			assertEquals(EventUtil.KEYPRESS_EVENT, event.getEventID());
			// The payload is the action ID without its LTA_ prefix.
			assertEquals("SET_AS_DIAGNOSED", event.getPayload());
		} finally {
			// Unregistering in finally keeps the listener out of the shared engine for later
			// tests, even when an assertion fails.
			engine.unregister(provider);
		}
	}
}
