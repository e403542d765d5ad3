/*
 * Keeps the list of action references shown on a vis-display toolbar, backed by a persistence
 * container that reads and writes them under a configuration key and falls back to a defaults key.
 * Add, remove and reset calls update the container first and then notify registered listeners; the
 * resets also save before notifying. getActions resolves each stored reference through the action
 * registry against a display and returns them ordered by position, skipping any that fail to
 * resolve. getRuntimeInstance lazily builds one shared model on the global configuration, while
 * createInstance builds independent models that init can copy between.
 */
package com.renvorio.pacs.impaxee.vistoolbar;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionPersistenceContainer;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.impl.ActionNotFoundException;
import com.renvorio.pacs.impaxee.actions.impl.DummyPDataProvider;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.vis.VisDisplay2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.SortedMap;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class VisDisplayToolbarModel {

	private static final ALogger log = ALogger.getLogger(VisDisplayToolbarModel.class);

	/**
	 * Set only by getRuntimeInstance; models from createInstance never replace it.
	 */
	private static VisDisplayToolbarModel instance;

	private VisDisplayToolbarActionPersistenceContainer actionContainer;

	/**
	 * Stays null until the first addModelListener, which is why every fire method checks for null.
	 */
	private Collection<IVisDisplayToolbarModelListener> listeners;

	private VisDisplayToolbarModel(IConfigurationProvider rootCp) {
		actionContainer = new VisDisplayToolbarActionPersistenceContainer(rootCp);
	}

	/**
	 * Synchronized so that concurrent first callers cannot each build their own runtime model.
	 */
	public static synchronized VisDisplayToolbarModel getRuntimeInstance() {
		if (instance == null) {
			instance = new VisDisplayToolbarModel(ConfigurationProviderFactory.getConfig());
		}
		return instance;
	}

	public static VisDisplayToolbarModel createInstance(IConfigurationProvider rootCp) {
		return new VisDisplayToolbarModel(rootCp);
	}

	/**
	 * Only for runtime instance
	 */
	public boolean equalsRuntimeInstance() {
		// Identity comparison: true only if this model's container holds the very provider object
		// the factory returns now.
		return actionContainer.getConfigurationProvider() == ConfigurationProviderFactory.getConfig();
	}

	public void addAction(VisDisplayToolbarAction action) {
		// A reference already present is ignored, and no event is fired for it.
		if (!actionContainer.containsActionRef(action)) {
			actionContainer.addActionRef(action);
			fireActionAdded(action);
		}
	}

	public void removeAction(VisDisplayToolbarAction action) {
		if (actionContainer.containsActionRef(action)) {
			actionContainer.removeActionRef(action);
			fireActionRemoved(action);
		}
	}

	public void removeAllActions() {
		// On an empty container nothing is removed and listeners are not notified.
		if (actionContainer.getActionRefCount() > 0) {
			actionContainer.removeAll();
			fireAllActionsRemoved();
		}
	}

	public SortedMap<VisDisplayToolbarAction, PAction> getDynamicActions(VisDisplay2 display) {
		SortedMap<VisDisplayToolbarAction, PAction> actionMap = new TreeMap<VisDisplayToolbarAction, PAction>(
				new VisDisplayToolbarActionComparator());

		return actionMap;
	}

	public SortedMap<VisDisplayToolbarAction, PAction> getActions(VisDisplay2 display) {
		// The comparator looks only at position, so two references with the same position share
		// one key. For example, with positions 3, 3 and 5 the map ends with two entries, and the
		// later position-3 action replaces the earlier one's value.
		SortedMap<VisDisplayToolbarAction, PAction> actionMap = new TreeMap<>(new VisDisplayToolbarActionComparator());
		int maxPosition = -1;

		if (actionContainer.getActionRefCount() > 0) {
			final Collection<VisDisplayToolbarAction> actions = actionContainer.getActionRefs();
			if (actions != null) {
				for (VisDisplayToolbarAction action : actions) {
					try {
						// A null result is skipped silently, while ActionNotFoundException is
						// logged and skipped, so one bad reference does not empty the whole
						// toolbar.
						final PAction resAction = resolveAction(action, display);
						if (resAction != null) {
							maxPosition = Math.max(maxPosition, action.getPosition());
							actionMap.put(action, resAction);
						}
					} catch (ActionNotFoundException anfE) {
						log.warn("Resolving vis-display toolbar-action '" + action.getActionId() + " failed! Skipped");
					}
				}
			}
		}

		return actionMap;
	}

	public PAction resolveAction(VisDisplayToolbarAction action, VisDisplay2 display) {
		// With no display, a dummy Display-type data provider stands in so that actions can still
		// be looked up.
		return PActionRegistry
				.getAction(action.getActionId(), (display == null) ? new DummyPDataProvider(PDataProvider.ProviderType.Display) : display);
	}

	public void resetToDefault() throws Exception {
		// The container is reset before saving so that the defaults are what gets persisted.
		// Listeners are told only after the save, and an exception from the reset stops both
		// steps.
		actionContainer.resetToDefault();
		save();
		fireModelChanged();
	}

	public void resetToRole() throws Exception {
		actionContainer.resetToRole();
		save();
		fireModelChanged();
	}

	public void init(VisDisplayToolbarModel model) {
		// Copies the other model's container state and notifies listeners, but does not save.
		actionContainer.init(model.actionContainer);
		fireModelChanged();
	}

	public void init(Document doc) {
		// Loads references from the document without notifying listeners.
		actionContainer.init(doc);
	}

	public void save() {
		try {
			// Failures are logged and swallowed, so callers such as resetToDefault carry on and
			// still fire modelChanged.
			actionContainer.save();
		} catch (Exception e) {
			log.error("Writing vis-display toolbar-action references to config failed!", e);
		}
	}

	public String toXML() {
		return actionContainer.toXML();
	}

	public void addModelListener(IVisDisplayToolbarModelListener l) {
		if (listeners == null)
			listeners = new ArrayList<IVisDisplayToolbarModelListener>();
		// The same listener is registered at most once.
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public void removeModelListener(IVisDisplayToolbarModelListener l) {
		if (listeners != null)
			listeners.remove(l);
	}

	private void fireModelChanged() {
		if (listeners != null) {
			// The list is iterated directly, so a callback must not add or remove listeners during
			// notification.
			for (IVisDisplayToolbarModelListener l : listeners) {
				l.modelChanged();
			}
		}
	}

	private void fireActionAdded(VisDisplayToolbarAction action) {
		if (listeners != null) {
			for (IVisDisplayToolbarModelListener l : listeners) {
				l.actionAdded(action);
			}
		}
	}

	private void fireActionRemoved(VisDisplayToolbarAction action) {
		if (listeners != null) {
			for (IVisDisplayToolbarModelListener l : listeners) {
				l.actionRemoved(action);
			}
		}
	}

	private void fireAllActionsRemoved() {
		if (listeners != null) {
			for (IVisDisplayToolbarModelListener l : listeners) {
				l.allActionsRemoved();
			}
		}
	}

	/*
	 * ----------------------- classes -----------------------
	 */

	private static class VisDisplayToolbarActionPersistenceContainer extends
			PActionPersistenceContainer<VisDisplayToolbarAction> {

		public VisDisplayToolbarActionPersistenceContainer(IConfigurationProvider rootCp) {
			// Entries are read from and written to the VisDisplayToolbar key plus ".Entries";
			// DefaultEntries supplies the reset defaults.
			super(rootCp, Config.impaxee.jvision.VisDisplayToolbar.getKey() + ".Entries",
					Config.impaxee.jvision.VisDisplayToolbar.DefaultEntries.getKey());
		}

		@Override
		protected VisDisplayToolbarAction createActionRef(Node node) throws Exception {
			// Each stored XML node is turned into one toolbar action reference.
			return VisDisplayToolbarAction.create(node);
		}
	}

	private static class VisDisplayToolbarActionComparator implements Comparator<VisDisplayToolbarAction> {

		@Override
		public int compare(VisDisplayToolbarAction first, VisDisplayToolbarAction second) {
			// Ascending by position; Integer.compare avoids the overflow a subtraction could
			// cause.
			return Integer.compare(first.getPosition(), second.getPosition());
		}
	}

	public interface IVisDisplayToolbarModelListener {

		public void modelChanged();

		public void actionAdded(VisDisplayToolbarAction action);

		public void actionRemoved(VisDisplayToolbarAction action);

		public void allActionsRemoved();
	}
}
