/*
 * Keeps an editable working copy of the toolbars held by a TopToolbarPaneModel and writes the
 * changes back when asked. The constructor and update() fill the list with copy() results of the
 * pane's toolbars. addToolbar and removeToolbar change only that list. save() then matches working
 * toolbars to the pane's toolbars by name: it removes pane toolbars that have no working
 * counterpart, adds working toolbars whose name is missing, and for modified ones transfers
 * actions and layout constraint. modified() combines the model's own flag with each working
 * toolbar's isModified().
 */
package com.renvorio.pacs.impaxee.toptoolbar;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.ui.config.ActionConfigItemComparatorUtils;
import com.renvorio.pacs.impaxee.toolbar.ToolbarModel;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TopToolbarConfigModel {

	public static class DuplicateToolbarException extends Exception {

	}

	public static class NoSuchToolbarException extends Exception {

	}

	private static final ALogger log = ALogger.getLogger(TopToolbarConfigModel.class);

	private TopToolbarPaneModel topToolbarModel;
	private List<ToolbarModel> models;

	/**
	 * Set by addToolbar, removeToolbar and update(), cleared at the end of construction and after
	 * a successful save(); modified() also reports true while this is false if any working toolbar
	 * says it is modified.
	 */
	private boolean modified;

	public static TopToolbarConfigModel createDefaultTopToolbarRuntimeInstance() {
		return new TopToolbarConfigModel(TopToolbarPaneModel.getRuntimeInstanceDefaultToolbar());
	}

	public static TopToolbarConfigModel createTouchTopToolbarRuntimeInstance() {
		return new TopToolbarConfigModel(TopToolbarPaneModel.getRuntimeInstanceTouchToolbar());
	}

	public static TopToolbarConfigModel createInstance(TopToolbarPaneModel topToolbarModel) {
		return new TopToolbarConfigModel(topToolbarModel);
	}

	private TopToolbarConfigModel(TopToolbarPaneModel topToolbarModel) {
		super();
		this.topToolbarModel = topToolbarModel;
		models = new ArrayList<ToolbarModel>();
		update();

		// update() always sets the flag, so it is reset here; a fresh instance then reports
		// changes only if one of its copies does.
		modified = false;
	}

	public boolean modified() {
		if (!modified) {
			for (ToolbarModel model : models) {
				if (model.isModified()) {
					return true;
				}
			}
		}
		return modified;
	}

	public TopToolbarPaneModel getTopToolbarModel() {
		return topToolbarModel;
	}

	public Collection<PAction> getAvailableActions() {
		List<PAction> actions = PActionRegistry.getAllUserConfigurableToolbarActions(PDataProvider.ProviderType.Screen);
		Collections.sort(actions, ActionConfigItemComparatorUtils.getActionComparator());
		return actions;
	}

	public Collection<ToolbarModel> getToolbarModels() {
		return Collections.unmodifiableCollection(models);
	}

	public void addToolbar(ToolbarModel toolbarModel) throws DuplicateToolbarException, IllegalArgumentException {
		if (toolbarModel == null) {
			log.warn("Adding top-toolbar failed: Toolbar must not be null!"); //$NON-NLS-1$
			throw new IllegalArgumentException();
		}
		// Duplicates are found with List.contains, so what counts as "the same toolbar" is
		// whatever ToolbarModel.equals defines.
		if (models.contains(toolbarModel)) {
			log.warn("Adding top-toolbar failed: There is already a top-toolbar" //$NON-NLS-1$
					+ " with that name '" + toolbarModel + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			throw new DuplicateToolbarException();
		}
		models.add(toolbarModel);

		modified = true;
	}

	public void removeToolbar(ToolbarModel toolbarModel) throws IllegalArgumentException, NoSuchToolbarException {
		if (toolbarModel == null) {
			log.warn("Removing top-toolbar failed: Toolbar must not be null!"); //$NON-NLS-1$
			throw new IllegalArgumentException();
		}
		if (!models.contains(toolbarModel)) {
			log.warn("Removing top-toolbar" //$NON-NLS-1$
					+ " failed: There is no toolbar with that name '" + toolbarModel + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			throw new NoSuchToolbarException();
		}
		models.remove(toolbarModel);

		modified = true;
	}

	public void update() {
		// Drops every working toolbar, so unsaved additions and removals are lost; callers use
		// this after the pane model was reset or re-initialised.
		models.clear();

		Collection<ToolbarModel> toolbarModels = topToolbarModel.getToolbars();
		if (toolbarModels != null) {
			for (ToolbarModel model : toolbarModels) {
				// Edits made through the panel go to these copies; save() later finds the pane
				// counterparts by name, not by identity.
				ToolbarModel copy = model.copy();
				models.add(copy);
			}
		}

		// Marked modified even when the pane content is unchanged, so the next save() after an
		// update() writes to the pane model.
		modified = true;
	}

	public void save() throws Exception {
		if (modified()) {
			// first search for deleted models and remove them
			Collection<ToolbarModel> toCheck = new ArrayList<ToolbarModel>(topToolbarModel.getToolbars());
			for (ToolbarModel m : toCheck) {
				if (getModelForName(models, m.getName()) == null) {
					topToolbarModel.removeToolbar(m);
				}
			}

			// now search for modified or new model
			for (ToolbarModel model : models) {
				// Looked up after the removals above. When no pane toolbar has this name, the
				// working instance itself is added to the pane.
				ToolbarModel m = getModelForName(topToolbarModel.getToolbars(), model.getName());
				if (m == null) {
					topToolbarModel.addToolbar(model);
				} else {
					if (model.isModified()) {
						// only actions and layout constraint are taken over
						m.setActions(model.getActions());
						// The constraint is updated in place only when the pane's toolbar already
						// has one; with null there, the working constraint is not carried over.
						if (m.getLayoutConstraint() != null) {
							m.getLayoutConstraint().update(model.getLayoutConstraint());
						}
					}
				}
			}

			// Cleared only after the pane save returns; if any step throws, the flag stays set and
			// a later save() retries.
			topToolbarModel.save(false);
			modified = false;
		}
	}

	/**
	 * Linear search that returns the first toolbar whose name equals the given one, or null. For
	 * names "A","B" and name "B" it returns the second; a null name throws, since equals is called
	 * on it.
	 */
	private ToolbarModel getModelForName(Collection<ToolbarModel> toolbarModels, String name) {
		for (ToolbarModel model : toolbarModels) {
			if (name.equals(model.getName())) {
				return model;
			}
		}
		return null;
	}
}
