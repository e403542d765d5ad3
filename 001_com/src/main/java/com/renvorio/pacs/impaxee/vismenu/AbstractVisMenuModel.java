/*
 * Keeps a persisted, ordered set of vis-menu action references in a container that the subclass
 * creates, and turns them into runnable actions for a given vis. getActions sorts the stored
 * references with the VisMenuAction comparator and resolves each one through the action registry,
 * skipping any that fail. getDynamicActions and getDynamicDisplayPluginActions instead build maps
 * from whatever the current view and its display plugin offer, each ending with a separator. Model
 * listeners are wrapped so that container events reach them as model events, and save writes the
 * container but only logs failures.
 */
package com.renvorio.pacs.impaxee.vismenu;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionPersistenceContainer;
import com.renvorio.pacs.impaxee.actions.PActionPersistenceContainer.IActionContainerListener;
import com.renvorio.pacs.impaxee.actions.PActionPersistenceRef;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.ActionNotFoundException;
import com.renvorio.pacs.impaxee.actions.impl.DummyPDataProvider;
import com.renvorio.pacs.impaxee.actions.impl.SeparatorPAction;
import com.renvorio.pacs.impaxee.plugin.IDisplayPlugin;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisDisplayData;
import com.dordarex.jvision.vis.menu.LegacyMenuConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.w3c.dom.Document;

public abstract class AbstractVisMenuModel {

	private static final ALogger log = ALogger.getLogger(AbstractVisMenuModel.class);

	private PActionPersistenceContainer<VisMenuAction> actionContainer;

	/**
	 * createActionContainer runs inside this constructor, before any subclass field initialisers,
	 * so an override may rely only on the provider it is given.
	 */
	protected AbstractVisMenuModel(IConfigurationProvider cp) {
		actionContainer = createActionContainer(cp);
	}

	/**
	 * Compares by object identity, so this is true only when the container was built from the very
	 * provider instance the factory returns now.
	 */
	public boolean equalsRuntimeInstance() {
		return actionContainer.getConfigurationProvider() == ConfigurationProviderFactory.getConfig();
	}

	public void addAction(VisMenuAction action) {
		// Separators are always appended, so a menu may hold several; any other action is added
		// only when the container does not already hold it.
		if("SEPARATOR".equals(action.getActionId()) || !actionContainer.containsActionRef(action))
			actionContainer.addActionRef(action);
	}

	public void removeAction(VisMenuAction action) {
		if (actionContainer.containsActionRef(action))
			actionContainer.removeActionRef(action);
	}

	public void removeAllActions() {
		actionContainer.removeAll();
	}

	/**
	 * Each collected action gets the next position in collection order: plugin text actions, then
	 * selected presentation-object entries, then view entries, then legacy entries. For example,
	 * three actions get positions 0, 1 and 2, and the separator gets 3.
	 */
	public SortedMap<VisMenuAction, PAction> getDynamicActions(Vis2 vis) {
		SortedMap<VisMenuAction, PAction> actionMap =
				new TreeMap<>(new VisMenuAction.VisMenuActionComparator());
		if(vis != null) {
			View view = vis.getView();
			if(view != null) {
				Collection<PAction> actions = new ArrayList<>();

				// context menu entries
				actions.addAll(view.getDisplayData().getDisplayPlugin().getPluginContextMenuTextActions(view));

				// POs
				PresentationObject po;
				if((po = view.getSelectedPO()) != null) {
					actions.addAll(LegacyMenuConverter.generateActions(po.getMenuEntries()));
				}

				actions.addAll(view.getMenuEntries());
				actions.addAll(LegacyMenuConverter.generateActions(view.getLegacyMenuEntries()));

				// The trailing separator is added only when at least one action was found, so a
				// view with nothing to offer yields an empty map, not a lone separator.
				if(!actions.isEmpty()) {
					int position = 0;
					for(PAction action : actions) {
						actionMap.put(new VisMenuAction(action.getID(),
								position++), action);
					}
					actionMap.put(new VisMenuAction("SEPARATOR", position++), new SeparatorPAction());
				}
			}
		}
		return actionMap;
	}

	/**
	 * Same numbering as getDynamicActions, but only the display plugin's button actions are
	 * collected.
	 */
	public SortedMap<VisMenuAction, PAction> getDynamicDisplayPluginActions(Vis2 vis) {
		SortedMap<VisMenuAction, PAction> actionMap =
				new TreeMap<>(new VisMenuAction.VisMenuActionComparator());
		if(vis != null) {
			View view = vis.getView();
			if(view != null) {
				Collection<PAction> actions = new ArrayList<>();
				VisDisplayData vdd = view.getDisplayData();

				IDisplayPlugin displayPlugin = vdd.getDisplayPlugin();
				actions.addAll(displayPlugin.getPluginContextMenuButtonActions(view));

				if(!actions.isEmpty()) {
					int position = 0;
					for(PAction action : actions) {
						actionMap.put(new VisMenuAction(action.getID(),
								position++), action);
					}
					actionMap.put(new VisMenuAction("SEPARATOR", position++), new SeparatorPAction());
				}
			}
		}
		return actionMap;
	}

	public Map<VisMenuAction, PAction> getActions(Vis2 vis) {
		return getConfiguredActions(vis);
	}

	/**
	 * save catches its own exceptions, so anything thrown here comes from the reset step and
	 * leaves the container unsaved.
	 */
	public void resetToDefault() throws Exception {
		actionContainer.resetToDefault();
		save();
	}

	public void resetToRole() throws Exception {
		actionContainer.resetToRole();
		save();
	}

	/**
	 * Copies the state of the other model's container into this one; the argument must not be
	 * null.
	 */
	public void init(AbstractVisMenuModel model) {
		actionContainer.init(model.actionContainer);
	}

	public void init(Document doc) {
		actionContainer.init(doc);
	}

	public String toXML() {
		return actionContainer.toXML();
	}

	public void save() {
		try {
			actionContainer.save();
		} catch (Exception e) {
			log.error("Writing vis-menu action references to config failed!", e);
		}
	}

	public void addModelListener(IModelListener l) {
		actionContainer.addContainerListener(new ModelListenerWrapper(l));
	}

	/**
	 * Matches wrappers by identity of the wrapped listener and removes only the first match, so a
	 * listener that was added twice needs two calls.
	 */
	public void removeModelListener(IModelListener l) {
		Collection<IActionContainerListener> listeners =
				actionContainer.getContainerListeners();
		if(listeners != null) {
			for(IActionContainerListener listener : listeners) {
				if(listener instanceof ModelListenerWrapper &&
						((ModelListenerWrapper)listener).l == l) {
					actionContainer.removeContainerListener(listener);
					break;
				}
			}
		}
	}

	/**
	 * Submenu entries build their own action; every other entry is looked up by id, using a dummy
	 * display provider when the vis has no display.
	 */
	public static PAction resolveAction(VisMenuAction action, Vis2 vis) throws ActionNotFoundException {
		VisDisplay2 display = vis != null ? vis.getVisDisplay() : null;

		if(action instanceof VisMenuSubmenuAction)
			return ((VisMenuSubmenuAction)action).createAction(vis);

		// re-map the synchronize and SUV actions bound to the current display scope to their plain ids
		String actionId = action.getActionId();
		// With a display present, "SYNCHRONIZE@CurrentDisplay" becomes "SYNCHRONIZE" and
		// "SUV@CurrentDisplay" becomes "SUV"; without a display, the scoped id is looked up
		// unchanged.
		if(display != null && actionId.equals("SYNCHRONIZE@" +
				PDataScope.CurrentDisplay.name()))
			actionId = actionId.substring(0, actionId.indexOf('@'));
		if(display != null && actionId.equals("SUV@" +
				PDataScope.CurrentDisplay.name()))
			actionId = actionId.substring(0, actionId.indexOf('@'));

		return PActionRegistry.getAction(actionId, (display == null) ? new DummyPDataProvider(PDataProvider.ProviderType.Display) : display);
	}

	protected abstract PActionPersistenceContainer<VisMenuAction> createActionContainer(IConfigurationProvider cp);

	/**
	 * A LinkedHashMap keeps the comparator order for callers. Entries that resolve to null are
	 * dropped silently, and entries whose lookup throws are logged and skipped, so one bad
	 * reference does not empty the menu.
	 */
	private Map<VisMenuAction, PAction> getConfiguredActions(Vis2 vis) {
		Map<VisMenuAction, PAction> actionMap = new LinkedHashMap<>();

		VisMenuAction action;
		PAction resAction;
		if(actionContainer.getActionRefCount() > 0) {
			Collection<VisMenuAction> actions = actionContainer.getActionRefs();
			if(actions != null) {

				List<VisMenuAction> sortedActions = new ArrayList<>(actions);
				Collections.sort(sortedActions,
						new VisMenuAction.VisMenuActionComparator());

				for(Iterator<VisMenuAction> it = sortedActions.iterator(); it.hasNext(); ) {
					action = it.next();
					try {
						if((resAction = resolveAction(action, vis)) != null) {
							actionMap.put(action, resAction);
						}
					} catch(ActionNotFoundException anfE) {
						log.warn("Resolving vis-menu action '" + action.getActionId() + "' failed! Skipped");
					}
				}
			}
		}

		return actionMap;
	}

	public interface IModelListener {
		void menuActionAdded(AbstractVisMenuModel model, VisMenuAction action);
		void menuActionRemoved(AbstractVisMenuModel model, VisMenuAction action);
		void menuActionMoved(AbstractVisMenuModel model, VisMenuAction action);
		void modelChanged(AbstractVisMenuModel model);
	}

	/**
	 * Non-static so that events can pass the enclosing model. Each ref is cast to VisMenuAction; a
	 * ref of another type is logged and its event is not forwarded.
	 */
	private class ModelListenerWrapper implements IActionContainerListener {

		private IModelListener l;

		public ModelListenerWrapper(IModelListener l) {
			this.l = l;
		}

		@Override
		public void actionRefAdded(PActionPersistenceContainer<?> container,
				PActionPersistenceRef ref) {
			try {
				l.menuActionAdded(AbstractVisMenuModel.this, (VisMenuAction)ref);
			} catch(ClassCastException e) {
				log.error(null, e);
			}
		}

		@Override
		public void actionRefRemoved(PActionPersistenceContainer<?> container,
				PActionPersistenceRef ref) {
			try {
				l.menuActionRemoved(AbstractVisMenuModel.this, (VisMenuAction)ref);
			} catch(ClassCastException e) {
				log.error(null, e);
			}
		}

		@Override
		public void actionRefMoved(PActionPersistenceContainer<?> container,
				PActionPersistenceRef ref) {
			try {
				l.menuActionMoved(AbstractVisMenuModel.this, (VisMenuAction)ref);
			} catch(ClassCastException e) {
				log.error(null, e);
			}
		}

		@Override
		public void containerChanged(PActionPersistenceContainer<?> container) {
			// Carries no ref, so no cast is needed and the event is always forwarded.
			l.modelChanged(AbstractVisMenuModel.this);
		}
	}
}
