/*
 * Builds the toolbars of a shared top-toolbar model into either one container per monitor column
 * or a single container, and keeps that view in step with the model's change events. The
 * constructor picks the touch or default runtime model, registers a listener and calls init, which
 * clears any earlier containers and rebuilds from model.getToolbars(). Incremental add and remove
 * events match toolbars by name inside each container. The popup menu offers docking states and,
 * for permitted users, an edit-mode toggle and a configure action. Leaving edit mode persists the
 * model.
 */
package com.renvorio.pacs.impaxee.toptoolbar;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIScope;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIUtilities;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.toolbar.Toolbar;
import com.renvorio.pacs.impaxee.toolbar.ToolbarContainer;
import com.renvorio.pacs.impaxee.toolbar.ToolbarModel;
import com.renvorio.pacs.jna.wintools.TouchUtils;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.config.LayoutConfig;
import com.dordarex.gui.util.panel.flexible.FlexibleMouseKnockPanel;
import com.dordarex.gui.util.panel.flexible.FlexiblePanel;
import com.dordarex.gui.util.panel.flexible.behaviourcontrol.PopupMenuBehaviourControl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeListener;

/**
 * Component which displays on top of the image area the {@link Toolbar toolbars} depending on the
 * {@linkplain com.renvorio.pacs.impaxee.toptoolbar.TopToolbarPaneModel model}.<br>
 * In order to reposition the tools it is necessary to enter the edit mode: the popup menu of the
 * top-toolbars (in {@link #newPopupMenuBehaviourControl(int)}) has for this purpose an additional
 * action which will interchange the "frozen" (non-editable) and "adjust" (editable) state.<br>
 * Leaving the edit mode saves the model. The popup menu also offers an action to configure the tools.
 * <p>
 * Responsible for monitor assignment: {@link #init()}, {@link ToolbarContainer} and
 * {@link Toolbar}.
 * 
 */
public class TopToolbarPane extends FlexibleMouseKnockPanel {

	private static final ALogger log = ALogger.getLogger(TopToolbarPane.class);

	/**
	 * Holds one container per screen column in multi-screen mode and exactly one otherwise. A
	 * container's list index is the monitor index given to each Toolbar created in it.
	 */
	private List<ToolbarContainer> toolbarContainers;
	private TopToolbarPaneModel model;

	/**
	 * Changed only through setEditing, so the containers' edit state and saving stay in step with
	 * this flag.
	 */
	private boolean editing;

	public TopToolbarPane(JComponent parent) {
		// The initial behaviour comes from a static helper because no instance state can be used
		// before the super constructor returns.
		super(parent, BorderLayout.NORTH, parent, false, true, getInitialBehaviour());

		editing = false;
		// Both models are lazily created shared instances, so every pane on the same kind of input
		// works on the same model.
		model = TouchUtils.supportsTouchInput() ? TopToolbarPaneModel.getRuntimeInstanceTouchToolbar()
				: TopToolbarPaneModel.getRuntimeInstanceDefaultToolbar();
		model.addModelListener(new ModelHandler());

		setBorder(BorderFactory.createEmptyBorder( //
				GUI.getScaledDiagnosticInt(2), //
				GUI.getScaledDiagnosticInt(2), //
				GUI.getScaledDiagnosticInt(5), //
				GUI.getScaledDiagnosticInt(2) //
			));

		// Must run after model is assigned, because init reads the model's toolbars and
		// multi-screen flag.
		init();
	}

	public TopToolbarPaneModel getModel() {
		return model;
	}

	public Collection<Toolbar> getToolbars() {
		// Returns only the first container's toolbars. Every container gets a toolbar for each
		// model name, so the first container stands for all of them. If there are no containers,
		// get(0) throws.
		return toolbarContainers.get(0).getToolbars();
	}

	public ToolbarContainer getToolbarContainer(int monitorIndex) {
		// monitorIndex must be below the container count, so in single-screen mode only 0 is
		// valid.
		return toolbarContainers.get(monitorIndex);
	}

	@Override
	protected ChangeListener newPopupMenuBehaviourControl(int stateControlOptions) {
		return new PopupMenuBehaviourControl(this, stateControlOptions) {
			@Override
			public JPopupMenu createPopup() {
				JPopupMenu popup = new JPopupMenu();
				JMenu dockingMenu = ComponentFactory.instance.createMenu(Messages.getString("TopToolbar.DockingStatus.Text"));
				// Null entries in orderedActions are skipped, so only present docking actions
				// become menu items.
				for (int i = 0; i < orderedActions.length; i++) {
					if (orderedActions[i] != null) {
						// add menu item for each docking action
						JMenuItem mi = ComponentFactory.instance.createMultiMonitorMenuItem(orderedActions[i]);
						dockingMenu.add(mi);
					}
				}
				popup.add(dockingMenu);

				// if allowed to configure toolbars: add actions for edit mode and configure action
				if (ActionUIUtilities.ActionPermission.ConfigureTools.checkForCurrentUser()) {
					JMenuItem configureItem = ComponentFactory.instance.createMultiMonitorMenuItem(new ConfigureAction());
					// The item is created without an action because EditModeAction needs the item
					// itself in order to retitle it after each toggle.
					JMenuItem editModeItem = ComponentFactory.instance.createMultiMonitorMenuItem(null);
					// The docking menu and configure item are handed over so they are disabled
					// while edit mode is active.
					AbstractAction action = new EditModeAction(editModeItem, Arrays.asList(dockingMenu, configureItem));
					editModeItem.setAction(action);
					popup.add(editModeItem);
					popup.add(configureItem);
				}

				return popup;
			}
		};
	}

	private static int getInitialBehaviour() {
		int mode = (int) Config.impaxee.jvision.STARTUP.TopToolbarMode.get();
		// Any configured mode other than MOUSE_KNOCK_POPUP falls back to DOCKED. For example, a
		// stored value matching neither constant yields DOCKED.
		return mode == FlexiblePanel.MOUSE_KNOCK_POPUP ? FlexiblePanel.MOUSE_KNOCK_POPUP : FlexiblePanel.DOCKED;
	}

	/**
	 * inits and updates the component, depending on the current model
	 */
	private void init() {
		// The constructor call only creates the list. Later calls, from modelChanged, empty every
		// toolbar and container and then the pane itself, so the rebuild starts from nothing.
		if (toolbarContainers == null) {
			toolbarContainers = new ArrayList<>();
		} else {
			for (ToolbarContainer container : toolbarContainers) {
				for (Toolbar toolbar : container.getToolbars()) {
					toolbar.removeAll();
				}
				container.removeAll();
			}
			toolbarContainers.clear();
			removeAll();
		}

		// create toolbars
		Collection<ToolbarModel> toolbarModels = model.getToolbars();
		if (model.isMultiScreenEnabled()) {
			initMultiScreen(toolbarModels);
		} else {
			initSingleScreen(toolbarModels);
		}
	}

	private void initMultiScreen(Collection<ToolbarModel> toolbarModels) {
		// create a container for each monitor column
		int numberOfMonitors = LayoutConfig.getInstance().getScreenColumns();
		for (int i = 0; i < numberOfMonitors; i++) {
			ToolbarContainer container = new ToolbarContainer();
			toolbarContainers.add(container);
		}
		// Uses one row with one cell per container, so the columns share the width equally. For
		// example, 3 screen columns give GridLayout(1, 3).
		setLayout(new GridLayout(1, toolbarContainers.size()));
		for (ToolbarContainer toolbarContainer : toolbarContainers) {
			add(toolbarContainer);
		}

		// add each toolbar to the container of each monitor
		for (ToolbarModel toolbarModel : toolbarModels) {
			addToolbar(toolbarModel);
		}
	}

	private void initSingleScreen(Collection<ToolbarModel> toolbarModels) {
		ToolbarContainer container = new ToolbarContainer();
		toolbarContainers.add(container);

		setLayout(new GridLayout(1, 1));
		add(container);

		for (ToolbarModel toolbarModel : toolbarModels) {
			addToolbar(toolbarModel);
		}
	}

	private void addToolbar(ToolbarModel toolbarModel) {
		// Adds a Toolbar for the model only to containers that lack one with the same name, so a
		// repeated add for a name creates no duplicate. The loop index becomes the Toolbar's
		// monitor index.
		for (int i = 0; i < toolbarContainers.size(); i++) {
			ToolbarContainer container = toolbarContainers.get(i);
			Toolbar toolbar = (getToolbarForName(container, toolbarModel.getName()));
			if (toolbar == null) {
				toolbar = new Toolbar(i, toolbarModel);
				container.add(toolbar);
				// Revalidate and repaint are needed because the container may already be showing
				// when an add event arrives.
				container.revalidate();
				container.repaint();
			}
		}
	}

	/**
	 * Removes the same-named toolbar from every container. A name found in none of them leaves the
	 * view unchanged.
	 */
	private void removeToolbar(ToolbarModel toolbarModel) {
		for (ToolbarContainer container : toolbarContainers) {
			Toolbar toolbar = (getToolbarForName(container, toolbarModel.getName()));
			if (toolbar != null) {
				container.remove(toolbar);
				container.revalidate();
				container.repaint();
			}
		}
	}

	/**
	 * Returns the first child Toolbar whose component name equals toolbarName and ignores other
	 * component types. A null toolbarName throws on equals; a null component name simply does not
	 * match.
	 */
	private Toolbar getToolbarForName(ToolbarContainer container, String toolbarName) {
		if (container.getComponentCount() > 0) {
			for (Component c : container.getComponents()) {
				if (c instanceof Toolbar) {
					if (toolbarName.equals(((Toolbar) c).getName())) {
						return (Toolbar) c;
					}
				}
			}
		}
		return null;
	}

	private boolean isEditing() {
		return editing;
	}

	private void setEditing(boolean editing) {
		// Acts only on a real change, so setting the same state again neither re-propagates to the
		// containers nor saves again.
		if (this.editing != editing) {
			this.editing = editing;
			for (ToolbarContainer container : toolbarContainers) {
				container.setEditing(this.editing);
			}

			if (!editing) {
				// stop editing, save toolbar settings
				try {
					// save(true) also persists toolbar positions and widths, and the model writes
					// only if it or one of its toolbars reports a modification. A failure is
					// logged and the pane still leaves edit mode.
					model.save(true);
				} catch (Exception e) {
					log.error("Saving toolbars failed!", e);
				}
			}
		}
	}

	/**
	 * A full model change rebuilds everything, while add and remove events patch by name. Changes
	 * within a toolbar need no work at this level.
	 */
	private class ModelHandler implements TopToolbarPaneModel.ModelListener {

		@Override
		public void modelChanged() {
			init();
		}

		@Override
		public void toolbarAdded(ToolbarModel toolbarModel) {
			addToolbar(toolbarModel);
		}

		@Override
		public void toolbarRemoved(ToolbarModel toolbarModel) {
			removeToolbar(toolbarModel);
		}

		@Override
		public void toolbarChanged(ToolbarModel toolbarModel) {
			// nothing to do
		}
	}

	private static class ConfigureAction extends AbstractAction {

		public ConfigureAction() {
			super(Messages.getString("TopToolbar.ConfigureTools.Text"));
		}

		@Override
		public void actionPerformed(ActionEvent aE) {
			// Opens the action configuration dialog limited to the top-toolbar scope.
			ActionUIUtilities.showActionConfigDialog(ActionUIScope.TopToolbar);
		}
	}

	private class EditModeAction extends AbstractAction {

		private JMenuItem menuItem;
		private Collection<JMenuItem> mutualExclusive;

		public EditModeAction(JMenuItem menuItem, Collection<JMenuItem> mutualExclusive) {
			this.menuItem = menuItem;
			this.mutualExclusive = mutualExclusive;
		}

		/**
		 * The name is computed on every lookup from the current editing state instead of being
		 * stored. This is how the same action reads as the freeze label while editing and the
		 * adjust label otherwise.
		 */
		@Override
		public Object getValue(String key) {
			if (Action.NAME.equals(key)) {
				return isEditing() ? Messages.getString("TopToolbar.FreezeTools.Text") //$NON-NLS-1$
						: Messages.getString("TopToolbar.AdjustTools.Text");//$NON-NLS-1$
			}
			return super.getValue(key);
		}

		/**
		 * Toggles first, so the text and enabled state set afterwards reflect the new mode. For
		 * example, entering edit mode shows the freeze label and disables the docking menu and the
		 * configure item.
		 */
		@Override
		public void actionPerformed(ActionEvent aE) {
			// change edit mode
			setEditing(!isEditing());
			// update Menu entry
			menuItem.setText(getValue(Action.NAME).toString());
			// disable/enable docking menu and "configure tools" when edit mode is active/inactive
			if (mutualExclusive != null) {
				for (JMenuItem item : mutualExclusive) {
					item.setEnabled(!isEditing());
				}
			}
		}
	}

}
