package com.dordarex.jvision.event;

import com.renvorio.pacs.exceptionhandler.ExceptionHandlerFactory;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.vis.VisDisplay2;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Ueber diese Klasse werden alle Events an die Renderer und Visual-Objekte verteilt.
 */
public class TEventDispatch {

	private static final ALogger log = ALogger.getLogger(TEventDispatch.class);

   /**  The event will be received by every display */
	public static final int ALL_DISPLAYS         =    4;

	/**  The event will be received by every synchronized display */
	public static final int SYNCHRONIZED_DISPLAYS =   8;

   /**  Denotes that the event goes to all visuals. */
	public static final int ALL_VISUALS          = 0x0010;

	/** Denotes that the event goes to the selected visual */
	public static final int SELECTED_VISUALS     = 0x0020;

	public static final int LASTMODIFIED_VISUAL  = 0x0100;

   /** Send to using getRootNode() */
	public static final int RENDERER_ROOT        = 0x0200;

	/** Send to all registered Listeners */
	public static final int REGISTERED_LISTENERS  = 0x1000;

   /**
    * Every overload sends through this one static dispatcher, then to the add-on listeners.
    */
   private static final EventDispatchInterface dispatcher = new JVEventDispatch();
	
	/**
	 * Listeners are held weakly, so registering does not keep a handler alive. Cleared references
	 * are pruned lazily, during any scan of this list.
	 */
	private static final Vector<WeakReference<TEventHandler>> addonListeners = new Vector<WeakReference<TEventHandler>>();

	/**
	 * Listeners reached through this path always receive flags 0, not any routing flags.
	 */
	public static void sendEvent(TEvent e, Object o) {
		dispatcher.sendEvent(null, e, o, true);
		dispatchToOthers(e, o, 0);
	}

   
	public static void sendEvent(TEvent e, Object o, boolean doDispatchToSyncedDisplays) {
	   dispatcher.sendEvent(null, e, o, doDispatchToSyncedDisplays);
	   dispatchToOthers(e, o, 0);		
	}
	
	
	/**
	 * The event goes to each display in turn, but listeners are notified only once, after all
	 * displays. An empty list still notifies listeners.
	 */
	public static void sendEvent(List<VisDisplay2> visDisplays, TEvent e, Object o, boolean doDispatchToSyncedDisplays) {
	   for(VisDisplay2 vd : visDisplays) {
	      dispatcher.sendEvent(vd, e, o, doDispatchToSyncedDisplays);	      
	   }
	   dispatchToOthers(e, o, 0);
   }
	
	
	public static void sendEvent(VisDisplay2 visDisplay, TEvent e, Object o, boolean doDispatchToSyncedDisplays) {
	   dispatcher.sendEvent(visDisplay, e, o, doDispatchToSyncedDisplays);	   
	   dispatchToOthers(e, o, 0);
	}
	
	
	/**
	 * Dispatches the given event to the visual screens according to the given flags.
	 * @param e Any event
	 * @param o The relating object
	 * @param toFlags Constants from TEventDispatch
	 * @see TEventDispatch
	 */
	public static void sendEvent(TEvent e, Object o, int toFlags) {
	   // With flag-based routing, add-on listeners see the event only when REGISTERED_LISTENERS is
	   // set, and then receive the full flag set.
	   dispatcher.sendEventToVisScreens(e, o, toFlags);
		if ((toFlags & REGISTERED_LISTENERS) != 0)
			dispatchToOthers(e, o, toFlags);
	}
	
	
   public static void sendEventToVis(VisDisplay2 vd, TEvent e, Object o, int toFlags) {	   
      dispatcher.sendEventToVis(vd, e, o, toFlags);
	   if ((toFlags & REGISTERED_LISTENERS) != 0) 
	   	dispatchToOthers(e, o, toFlags);      
   }
   

	/**
	 * Identity comparison, not equals, so two equal but distinct handlers can both be registered.
	 */
	private static boolean containsListener(TEventHandler listener) {
		for (Iterator<WeakReference<TEventHandler>> it = addonListeners.iterator(); it.hasNext(); ) {
			Reference<TEventHandler> ref = it.next();
			if (ref.get() == null)
				it.remove();
			else if (listener == ref.get())
				return true;
		}
		return false;
	}

	/**
	 * The check and the add are not atomic as a pair. Concurrent registration of the same handler
	 * can add it twice.
	 */
	public static void addListener(TEventHandler listener) {
		if (!containsListener(listener))
			addonListeners.addElement(new WeakReference<TEventHandler>(listener));
	}

	public static void removeListener(TEventHandler listener) {
		for (Iterator<WeakReference<TEventHandler>> it = addonListeners.iterator(); it.hasNext(); ) {
			Reference<TEventHandler> ref = it.next();
			if (ref.get() == null) {
				it.remove();
			} else if (listener == ref.get()) {
				it.remove();
				return;
			}
		}
	}

	private static void dispatchToOthers(TEvent te, Object o, int flags) {
		// Early exit avoids creating an iterator on the common path where no listener is
		// registered.
		if (addonListeners.isEmpty()) return;
		// A listener that adds or removes listeners during handleTEvent modifies this Vector
		// mid-iteration, so the loop runs over a snapshot copy of it.
		for (Iterator<WeakReference<TEventHandler>> it = new Vector<WeakReference<TEventHandler>>(addonListeners).iterator(); it.hasNext(); ) {
			Reference<TEventHandler> ref = it.next();
         TEventHandler lis = ref.get();
			if (lis == null) 
            addonListeners.remove(ref);
			else
				try {
               lis.handleTEvent(te, o, flags);                                    
            } catch(Throwable t) {
               log.error("Exception occured while dispatchToOthers(" + te.id + "): ", t);
               ExceptionHandlerFactory.getInstance().handleException(t);
            }
		}
	}
}
