/*
 * Shared base for actions that holds an optional icon, an enabled flag and a listener list, and
 * turns state changes into listener callbacks. The enabled and selected states are cached in
 * lastEnabled and lastSelected, so the fire methods notify only when the computed value differs
 * from the last one published; the forced variants clear that cache first. Enabled and selection
 * callbacks run through EventUtil.invokeSynchronous, while content changes go through
 * EventUtil.invoke. A static map counts, per ID, how often actions and non-action operations were
 * performed.
 */
package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionIcon;
import com.renvorio.pacs.impaxee.actions.PActionListener;
import com.renvorio.pacs.impaxee.actions.PDataAction;
import com.renvorio.pacs.impaxee.plugin.IconDefinition;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.keypress.KeypressRegistry;
import com.dordarex.jvision.keypress.ShortCut;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.vis.VisData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;

public abstract class AbstractPAction implements PAction {
	/**
	 * Zero when automated tests run and 1000 otherwise; this class does not read it and only
	 * exposes it to subclasses.
	 */
	protected static final long CACHING_TIMEOUT = Product.isRunningAutoTests() ? 0 : 1000;
	private static final ALogger log = ALogger.getLogger(PDataAction.class);

	/**
	 * Shared by all instances and keyed by action ID; entries are created on first use and are
	 * never removed here.
	 */
	private static Map<String, Counter> usageTracking = new HashMap<String, Counter>(512);

	/**
	 * A mutable count, so a map value can be bumped in place without putting it again.
	 */
	static class Counter {
		private int counter = 0;

		public void increment() {
			counter++;
		}

		public int getValue() {
			return counter;
		}
	}

	/**
	 * The copy-on-write list lets the notification loops iterate a snapshot while listeners are
	 * added or removed.
	 */
	private List<PActionListener> listeners = new CopyOnWriteArrayList<>();
	private boolean enabled = true;

	/**
	 * Null means no state has been published yet, so the next fire call notifies whatever the
	 * value is.
	 */
	private Boolean lastEnabled = null, lastSelected = null;

	private PActionIcon icon = null;

	public AbstractPAction() {
		super();
	}

	public AbstractPAction(String iconName) {
		this(iconName, null);
	}

	public AbstractPAction(String iconName, Class<?> baseClass) {
		this(IconDefinition.createInstance(iconName, baseClass));
	}

	/**
	 * A null definition leaves the action without an icon, so the icon getters return null and
	 * hasIcon returns false.
	 */
	public AbstractPAction(IconDefinition iconDefinition) {
		if (iconDefinition != null) {
			this.icon = iconDefinition.loadActionIcon();
		}
	}

	/**
	 * sends an contentChanged notification to listeners but only notifies to
	 * rebuild menu if icons were changed
	 *
	 * @param newIcon
	 */
	public void changeIcon(PActionIcon newIcon) {
		this.icon = newIcon;
		// Passes true so that listeners treat the change as including icons.
		fireContentChanged(true);
	}

	protected void changeIcon(String iconName, String svgDefinition) {
		changeIcon(PActionIconFactory.getInstance().loadSvgIcon(iconName, svgDefinition));
	}

	@Override
	public final void addListener(PActionListener listener) {
		// Duplicates are ignored, so each listener receives one callback per event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public final void removeListener(PActionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Adds keyboard shortcuts to the tooltip if provided.
	 *
	 * @param action
	 * @return null if no tooltip is set.
	 */
	public static String getTooltipTextWithShortcut(PAction action) {
		String result = action.getToolTipText();

		if (result == null) {
			return null;
		}

		List<ShortCut> shortcuts = KeypressRegistry.getInstance().getCopyOfGlobalShortcuts().getShortcutsForAction(action);

		// For example, tooltip "Zoom" with two shortcuts whose string forms are A and B becomes
		// "Zoom [A, B]"; with no shortcuts the tooltip is returned unchanged.
		if (!shortcuts.isEmpty()) {
			StringBuilder shortcutString = new StringBuilder(result);
			shortcutString.append(" [");
			Iterator<ShortCut> it = shortcuts.iterator();
			while (it.hasNext()) {
				shortcutString.append(it.next());

				if (it.hasNext()) {
					shortcutString.append(", ");
				} else {
					shortcutString.append(']');
				}
			}

			result = shortcutString.toString();
		}
		return result;
	}

	@Override
	public KeyShortcut getDefaultShortcut() {
		return null;
	}

	@Override
	public PluginName[] getScopes() {
		return null;
	}

	@Override
	public String getName() {
		return getCaption();
	}

	@Override
	public final Icon getDisabledIcon(boolean small) {
		if (icon == null) {
			return null;
		}
		return icon.getDisabledIcon(small);
	}

	@Override
	public final Icon getIcon(boolean small) {
		if (icon == null) {
			return null;
		}
		return icon.getIcon(small);
	}

	@Override
	public boolean hasIcon() {
		return icon != null;
	}

	@Override
	public final Icon getPopupIcon(boolean small) {
		if (icon == null) {
			return null;
		}
		return icon.getPopupIcon(small);
	}

	@Override
	public PAction[] getSubactions() {
		return null;
	}

	@Override
	public ActionType getActionType() {
		return ActionType.None;
	}

	/**
	 * May override and return false if action shouldn't even show in context
	 * menu.
	 */
	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public final boolean isEnabled() {
		// Both the flag set by setEnabled and the subclass check must hold; subclasses override
		// isEnabledImpl, because this method is final.
		return enabled && isEnabledImpl();
	}

	@Override
	public boolean isEnabled(VisData current) {
		return isEnabled();
	}

	protected boolean isEnabledImpl() {
		return true;
	}

	@Override
	public final void setEnabled(boolean isEnabled) {
		this.enabled = isEnabled;
		// Notifies only if the combined result of the flag and isEnabledImpl actually flipped.
		fireEnabledChanged();
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public final void fireEnabledChanged() {
		final boolean now = isEnabled();
		// sometimes, we fire redundant events, so check if somethings changed at all
		if (lastEnabled == null || now != lastEnabled)
		{
			// The cache is updated before the listener check, so it stays current even while
			// nobody is listening.
			lastEnabled = now;
			if (listeners.isEmpty()) {
				return;
			}

			// Listeners receive the value captured above rather than re-reading isEnabled when the
			// callback runs.
			EventUtil.invokeSynchronous(new Runnable() {

				@Override
				public void run() {
					for (PActionListener el : listeners) {
						el.enabledStateChanged(now);
					}
				}
			});
		}
	}

	/**
	 * Forces to reevaluate the enabling state and notify listeners about changed state.
	 */
	public final void forcedEnablingChanged() {
		lastEnabled = null;
		fireEnabledChanged();
	}
	
	/**
	 * Forces to reevaluate the selection state and notify listeners about changed state.
	 */
	@Override
	public final void forcedSelectionChanged() {
		lastSelected = null;
		fireSelectionChanged();
	}

	@Override
	public final void fireSelectionChanged() {
		// Boxed so that equals can compare it with the cached Boolean, which may be null.
		final Boolean now = isSelected();
		// sometimes, we fire redundant events, so check if something changed at all
		if (lastSelected == null || ! lastSelected.equals(now)) {
			lastSelected = now;
			if (listeners.isEmpty()) {
				return;
			}

			EventUtil.invokeSynchronous(new Runnable() {

				@Override
				public void run() {
					for (PActionListener el : listeners) {
						el.selectionStateChanged(now);
					}
				}
			});
		}
	}

	/**
	 * For selectable actions the logged state is the selection before the change; both branches
	 * then bump the usage counter for the ID.
	 */
	protected void notifyActionPerformed(String id) {
		if (isSelectable()) {
			log.info("Changing state:" + id + " from " + isSelected());
		} else {
			log.info("Perform action:" + id);
		}
		incrementCounter(id);
	}

	public static void notifyNonPActionPerformed(String id)
	{
		incrementCounter(id);
	}

	/**
	 * A missing ID starts a new counter, so an ID's first call leaves it at 1.
	 */
	private static void incrementCounter(String id) {
		Counter count = usageTracking.get(id);
		if (count == null) {
			count = new Counter();
			usageTracking.put(id, count);
		}
		count.increment();
	}


	protected void notifyActionPerformed() {
		notifyActionPerformed(getID());
	}

	/**
	 * fires an event only if listener exists
	 */
	protected final void fireContentChanged(final boolean iconsChanged) {
		// With no listeners nothing is scheduled, so neither the caption nor the tooltip is
		// computed.
		if (listeners.isEmpty()) {
			return;
		}
		// The caption and tooltip are read inside the runnable, so they reflect the state at the
		// time it runs, not at the time of the call.
		EventUtil.invoke(new Runnable() {

			@Override
			public void run() {
				final String text = getCaption();
				final String tooltip = getTooltipTextWithShortcut(AbstractPAction.this);
				for (PActionListener el : listeners) {
					el.contentChanged(text, tooltip, iconsChanged);
				}
			}
		});
	}

	@Override
	public boolean isUpdatingListeners() {
		return true;
	}

	/**
	 * Returns the live entry set, not a snapshot, so iterating it reflects the map's current
	 * contents.
	 */
	static Iterable<Map.Entry<String, Counter>> getUsageStatistics() {
		return usageTracking.entrySet();
	}

	@Override
	public boolean invokableByHangingProtocol() {
		return false;
	}

	@Override
	public String toString() {
		return getName();
	}
}
