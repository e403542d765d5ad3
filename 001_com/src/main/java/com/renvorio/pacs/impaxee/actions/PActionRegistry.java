/*
 * Keeps two static maps, filled once when the class loads: plain actions by ID, and data action
 * templates by ID. A lookup first tries a plain action, then a "dataId@Scope" ID that picks a
 * template's action for one scope, or asks a data provider for its own bound instance. The list
 * methods merge both maps into one fresh list and then filter it for shortcut, toolbar or text
 * use. Loading order is provider data actions, plain data actions, compound data actions, provider
 * actions, then factory action levels 0 to 2.
 */
package com.renvorio.pacs.impaxee.actions;

import com.renvorio.pacs.impaxee.actions.impl.ActionNotFoundException;
import com.renvorio.pacs.impaxee.actions.impl.DummyPDataProvider;
import com.renvorio.pacs.impaxee.actions.impl.DuplicateActionException;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Registry for all objects which can be an action
 */
public class PActionRegistry {
	
	private static final ALogger log = ALogger.getLogger(PActionRegistry.class) ;
	
	/**
	 * Plain actions by ID, written only during init, so later reads see a map that no longer
	 * changes.
	 */
	private static Map<String, PAction> actions = new HashMap<String, PAction>() ;
	
	/**
	 * Templates from all three data action sources share this one key space, so a clash between
	 * any two sources aborts init.
	 */
	private static Map<String, PDataAction> dataActions = new HashMap<String, PDataAction>() ;
	
	/**
	 * Splits a composite ID into template ID and scope constant name, e.g. "X@CurrentImage".
	 */
	public static final char ID_DELIMITER = '@' ;
	
	static {
		// An exception thrown here surfaces as ExceptionInInitializerError, and the class can't be
		// used afterwards.
		init() ;
	}
	
	public static PAction getAction(String id) {
		return getActionInt(id) ;
	}
	
	/**
	 * Only not-found is turned into null; other exceptions from the lookup still propagate.
	 */
	public static PAction getActionNoException(String id) {
		try {
			return getActionInt(id) ;
		} catch(ActionNotFoundException e) {
			return null ;
		}
	}
	
	public static PAction getAction(String id, PDataProvider provider) {
		// The provider is consulted only for IDs that name a data action, and a provider lacking
		// that action throws instead of falling back to the global lookup.
		if(provider != null && dataActions.containsKey(id)) {
			return getDataAction(id, provider) ;
		} else {
			return getActionInt(id) ;
		}
	}
	
	/**
	 * Calling this forces the static initializer to run, so a caller can build the registry at a
	 * moment of its choosing.
	 */
	public static void checkInit() {
		// do nothing, but triggers this class to be initialized, i.e. checkInit does the initialization of the registry
	}
	
	public static List<PAction> getShortcutActions() {
		List<PAction> result = getAllActions(null) ;
		// Keeps only available actions of type None, dropping INTERNAL group actions that have no
		// default shortcut.
		result.removeIf(PActionRegistry::isNonShortcutAction);
		return result;
	}
	
	private static boolean isNonShortcutAction(PAction action) {
		return isInternalActionWithoutDefaultShortcut(action)
				|| action.getActionType() != PAction.ActionType.None
				|| !action.isAvailable();
	}

	private static boolean isInternalActionWithoutDefaultShortcut(PAction action) {
		return "INTERNAL".equals(action.getGroupName())
				&& action.getDefaultShortcut() == null;
	}
	
	/**
	 * Non-updating actions qualify only as groups with an icon; for example, a None action with no
	 * icon captioned "Zoom" (4 chars) is accepted for Screen but rejected for Display.
	 */
	private static boolean isUsableForToolbar(PAction action, PDataProvider.ProviderType type) {
		if(!action.isUpdatingListeners()) {
			return action.getActionType().isGroup() && action.hasIcon() ;
		}
		if(action.getActionType() == PAction.ActionType.TextLabel && type == PDataProvider.ProviderType.Screen) {
			return true ;
		}
		if(action.getActionType() == PAction.ActionType.None) {
			if(action.hasIcon()) {
				return true ;
			}
			if(type == PDataProvider.ProviderType.Screen && action.getCaption() != null && action.getCaption().length() <= 5) {
				return true ;
			}
			return false ;
		}
		// Any other type is accepted, except that a FlatGroup is accepted only on a screen.
		return type == PDataProvider.ProviderType.Screen || action.getActionType() != PAction.ActionType.FlatGroup ;
	}
	
	public static List<PAction> getAllUserConfigurableToolbarActions(PDataProvider.ProviderType provider) {
		List<PAction> result = getAllUserConfigurableActions(provider) ;
		// Removing through the iterator avoids ConcurrentModificationException on the freshly
		// built list.
		for(Iterator<PAction> it = result.iterator(); it.hasNext(); ) {
			PAction action = it.next() ;
			if(!isUsableForToolbar(action, provider)) {
				it.remove() ;
			}
		}
		return result ;
	}
	
	public static List<PAction> getAllUserConfigurableTextActions() {
		List<PAction> result = getAllUserConfigurableActions(null) ;
		for(Iterator<PAction> it = result.iterator(); it.hasNext(); ) {
			PAction action = it.next() ;
			// Text entries need a caption to show, so actions without one are dropped.
			if(action.getCaption() == null) {
				it.remove() ;
			}
		}
		return result ;
	}
	
	
	private static List<PAction> getAllUserConfigurableActions(PDataProvider.ProviderType provider) {
		List<PAction> result = getAllActions(provider) ;
		for(Iterator<PAction> it = result.iterator(); it.hasNext(); ) {
			PAction action = it.next() ;
			// Any action with a non-null scopes value is excluded, whatever that value holds.
			if("INTERNAL".equals(action.getGroupName()) || action.getScopes() != null || !action.isAvailable()) {
				it.remove() ;
			}
		}
		return result ;
	}
	
	
	/**
	 * Returns a list of all known actions (including ambiguous actions).
	 * If a provider type is supplied, data actions which can handle it are created for a dummy provider of that type.
	 */
	public static List<PAction> getAllActions(PDataProvider.ProviderType provider) {
		// A new list per call lets callers filter it in place without touching the maps; 500 is
		// only the starting capacity.
		List<PAction> result = new ArrayList<PAction>(500) ;
		result.addAll(actions.values()) ;
		
		PDataProvider dummy = null ;
		if(provider != null) {
			// One dummy provider is shared by every data action created in this call.
			dummy = new DummyPDataProvider(provider) ;
		}
		
		
		for(PDataAction action: dataActions.values()) {
			// A template that handles the type yields one action bound to the dummy; otherwise,
			// including a null type, it yields one entry per available scope.
			if(provider != null && action.canHandleDataProvider(provider)) {
				result.add(createDataAction(action.getID(), dummy)) ;
			} else {
				for(PDataScope scope: action.getAvailableScopes()) {
					result.add(action.getAction(scope)) ;
				}
			}
		}
		
		return result ;
	}
	
	/**
	 * The array runs parallel to actionIds; any unknown ID throws and aborts the whole batch.
	 */
	public static PAction[] getDataActions(PDataScope scope, PDataProvider provider, String...actionIds) {
		PAction[] result = new PAction[actionIds.length] ;
		for(int index = 0; index < result.length; index++) {
			final String id = actionIds[index] ;
			if(provider == null) {
				result[index] = getDataAction(id, scope);
			} else {
				result[index] = getDataAction(id, provider) ;
			}
		}
		return result ;
	}
	
	/**
	 * Returns the action of the data action with the given id for the given scope.
	 */
	public static PAction getDataAction(String id, PDataScope scope) {
		// A null scope is reported as not found rather than passed on to a template.
		if(scope == null) {
			throw new ActionNotFoundException(id) ;
		}
		PDataAction dataAction = dataActions.get(id) ;
		if(dataAction == null) {
			throw new ActionNotFoundException(id, scope) ;
		}
		return dataAction.getAction(scope) ;
	}
	
	
	
	/**
	 * Unknown IDs still throw, while unavailable or disabled actions are skipped without notice.
	 */
	public static void invokeActionInAWTThread(String id, Component uiComponent) {
		final PAction action = getActionInt(id) ;
		if(action != null && action.isAvailable() && action.isEnabled()) {
			action.performSynchronouslyOnAWT(uiComponent) ;
		}
	}
	
	
	/**
	 * Retrieve an action which is attached to the current DataProvider
	 */
	public static PAction getDataAction(String id, PDataProvider dataProvider) {
		if(dataProvider != null) {
			// The provider's own bound instance is returned; the registry maps are not used.
			PAction action = dataProvider.getAction(id) ;
			if(action == null) {
				throw new ActionNotFoundException(id) ;
			}
			return action ;
		}
		throw new ActionNotFoundException(id) ;
	}
	
	/**
	 * Creates an action for a specific DataProvider. Returns null if no data action with this id is registered.
	 */
	public static PAction createDataAction(String id, PDataProvider dataProvider) {
		// A null provider is a caller error here, while an unknown ID only yields null.
		if(dataProvider == null) {
			throw new IllegalArgumentException() ;
		}
		PDataAction dataAction = dataActions.get(id) ;
		if(dataAction == null) {
			return null ;
		}
		return dataAction.createAction(dataProvider) ;
	}
	
	private static void init() {
		
		for(PDataAction dataAction: PDataActionProviderFactory.getDataActions()) {
			if(dataActions.containsKey(dataAction.getID())) {
				throw new DuplicateActionException(dataAction.getID()) ;
			}
			dataActions.put(dataAction.getID(), dataAction) ;
		}
		

		for(PDataAction dataAction: PDataActionFactory.getDataActions()) {
			if(dataActions.containsKey(dataAction.getID())) {
				throw new DuplicateActionException(dataAction.getID()) ;
			}
			dataActions.put(dataAction.getID(), dataAction) ;
		}
		
		for(PDataAction dataAction: PDataActionFactory.getCompoundDataActions()) {
			if(dataActions.containsKey(dataAction.getID())) {
				throw new DuplicateActionException(dataAction.getID()) ;
			}
			dataActions.put(dataAction.getID(), dataAction) ;
		}
		
		log.info("Found " + dataActions.size() + " data actions on system") ;
		if(log.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder() ;
			for(String el: dataActions.keySet()) {
				sb.append(el) ;
				sb.append(',') ;
			}
			log.debug("Data actions:" + sb.toString()) ;
		}
		
		// factory 
		for(PAction action: PActionProviderFactory.getActions()) {
			if(actions.containsKey(action.getID())) {
				log.error("Duplicate action found:" + action.getID()) ;
			} else {
				actions.put(action.getID(), action) ;
			}
		}
		
		for(int level = 0; level <= 2; level++) {
			for(PAction action: PActionFactory.getActions(level)) {
				if(actions.containsKey(action.getID())) {
					throw new DuplicateActionException(action.getID()) ;
				}
				actions.put(action.getID(), action) ;
			}
		}
		
		log.info("Found " + actions.size() + " actions on system") ;
		if(log.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder() ;
			for(String el: actions.keySet()) {
				sb.append(el) ;
				sb.append(',') ;
			}
			log.debug("Actions:" + sb.toString()) ;
		}
	}
	
	/**
	 * For example, "Export@CurrentStudy" misses the plain map, splits into "Export" and
	 * CurrentStudy, and returns that template's CurrentStudy action.
	 */
	private static PAction getActionInt(String id) {
		PAction action = actions.get(id) ;
		if(action != null) {
			return action ;
		}
		if(id.indexOf(ID_DELIMITER) != -1) {
			// StringUtils.split drops empty tokens, so "a@@b" gives two parts and is accepted,
			// while "a@" and "@b" give one part each and are rejected.
			String[] parts = StringUtils.split(id, ID_DELIMITER) ;
			if(parts.length != 2) {
				throw new ActionNotFoundException(id) ;
			}
			PDataAction dAction = dataActions.get(parts[0]) ;
			if(dAction == null) {
				throw new ActionNotFoundException(id) ;
			}
			try {
				// valueOf is case-sensitive and throws for unknown names; failures from getAction
				// are caught here as well, and both are reported as not found.
				PDataScope scope = PDataScope.valueOf(parts[1]) ;
				return dAction.getAction(scope) ;
			} catch(Exception e) {
				throw new ActionNotFoundException(id) ;
			}
		}
		throw new ActionNotFoundException(id) ;
	}

}
