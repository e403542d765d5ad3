package com.renvorio.pacs.event;

import com.renvorio.pacs.base.BaseTestPlatform;

/**
 * Joins the event bus for the tests as the program's plugin.xml does: the event engine (022), the
 * listener synchronisation and the multi-threaded dispatcher (023), with the settings of
 * {@link BaseTestPlatform}. Points and extensions another test contributed already are kept.
 */
public final class EventTestPlatform {

	private EventTestPlatform() {
	}

	/**
	 * Each contribution is made only when its point has no extension yet. A second call therefore
	 * adds no second engine, synchronisation or dispatcher. No hook or listener is contributed
	 * here.
	 */
	public static synchronized void join() throws Exception {
		BaseTestPlatform.registerConfiguration();
		BaseTestPlatform.declare(IEventEngine.EXT_PT, IEventDispatcher.EXT_PT, IEventHook.SYNC_EXT_PT,
				IEventHook.ASYNC_EXT_PT, IEventListener.EXT_PT, IEventListenerProvider.EXT_PT,
				IEventListenerProvider.EVENTLISTENER_PROVIDER_EXT_PT, IListenerSynchronization.EXT_PT);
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
	}
}
