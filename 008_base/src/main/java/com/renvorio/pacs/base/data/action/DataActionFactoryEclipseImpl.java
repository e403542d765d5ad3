/*
 * Builds the data-action registry from the platform extension registry at construction time. Each
 * configuration element under the DataAction extension point is instantiated from its "class"
 * attribute. Its "includeDefault" flag decides whether it goes into the listed map or the hidden
 * map. Both maps are keyed by the action's own code, and lookups by code search the listed map
 * first, then the hidden one.
 */
package com.renvorio.pacs.base.data.action;

import com.renvorio.pacs.logging.ALogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class DataActionFactoryEclipseImpl extends DataActionFactory {

	/**
	 * Actions returned by the listing methods; a later element with the same code replaces the
	 * earlier one.
	 */
	private Map<String,IDataAction> actionMap;
	private Map<String,IDataAction> hiddenActionMap; // only for direct call, not to be displayed in menus

	public DataActionFactoryEclipseImpl() {
		super();
		createDataActionMap();
		}
	
	@Override
	protected Collection<IDataAction> getActionsInt() {
		// Returns the live values view; DataActionFactory.getActions copies it before sorting.
		return actionMap.values();
	}

	@Override
	protected Collection<String> getActionCodesInt() {
		return actionMap.keySet();
	}

	@Override
	protected IDataAction getActionForCodeInt(String code) {
		IDataAction action = actionMap.get(code);
		// Hidden actions can still be found by code even though they are absent from getActions
		// and getActionCodes.
		if (action == null)
			action = hiddenActionMap.get(code);
		return action;
		}

	protected void createDataActionMap() {
		actionMap = new HashMap<String,IDataAction>();
		hiddenActionMap = new HashMap<String,IDataAction>();
		IExtensionPoint extp = Platform.getExtensionRegistry()
				.getExtensionPoint(IDataAction.EXT_PT);
		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			// An extension declared with no configuration elements stops the whole build with an
			// exception.
			if (ce == null || ce.length == 0) {
				throw new IllegalStateException(
						"No action implementation found");
				}
			try {
				for (IConfigurationElement c : ce) {
					IDataAction action = (IDataAction) c
							.createExecutableExtension("class");
					// A missing or non-"true" attribute parses to false, so the action is hidden.
					boolean include = Boolean.parseBoolean(c.getAttribute("includeDefault"));
					if (include)
						actionMap.put(action.getActionCode(),action);
					else
						hiddenActionMap.put(action.getActionCode(),action);
					}
			} catch (CoreException e) {
				// The try encloses the inner loop, so one failing element skips the remaining
				// elements of the same extension; other extensions are still processed.
				ALogger.getLogger("Factory").error("Factory exception", e);
				}
			}
		}



}
