/*
 * Builds the context menu for a display set label. On construction it gathers a list of PAction
 * objects, removes those that report themselves unavailable, and turns each remaining one into a
 * menu component through ActionUIFactory in VisMenu scope. The inner action classes all read the
 * enclosing popup's displaySet, parentLabel and showDeleteOption fields. Data actions look up an
 * IPerform by code and run it either on the frames of the display set or on study-level objects.
 * The export and study entries are submenus whose children are built on demand through a
 * SubactionCache.
 */
package com.dordarex.jvision.patinfo;

import com.renvorio.pacs.base.data.action.DataActionFactory;
import com.renvorio.pacs.base.data.action.IDataAction;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.worklist.IWorklistContext;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.ActionNotFoundException;
import com.renvorio.pacs.impaxee.actions.impl.AnonymousPAction;
import com.renvorio.pacs.impaxee.actions.impl.SubactionCache;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIFactory;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIScope;
import com.renvorio.pacs.impaxee.actions.ui.IActionUI;
import com.renvorio.pacs.impaxee.data.fetcher.DataHandlerProviderFactory;
import com.renvorio.pacs.impaxee.data.fetcher.IPerform;
import com.renvorio.pacs.impaxee.data.fetcher.IStore;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.sessions.gui.WorklistChooser;
import com.renvorio.pacs.impaxee.splitsort.ManualSplitAndSortActionProvider;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeType;
import com.renvorio.pacs.listtext.lta.util.referencedobject.XDSDataInfoNode;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IDataObject;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.util.StorageLicense;
import com.dordarex.jvision.util.TwoDArrayIterator;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.util.message.Message;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Action;
import javax.swing.JPopupMenu;

import org.apache.commons.collections4.CollectionUtils;

class DisplaySetLabelPopup extends JPopupMenu {

	private static final ALogger log = ALogger.getLogger(DisplaySetLabelPopup.class);
	/**
	 * Taken from the parent label once in the constructor; every inner action works on this
	 * reference.
	 */
	private IDisplaySet displaySet;
	private DisplaySetLabel parentLabel;
	/**
	 * Read by both remove actions' isAvailable, so false hides both delete entries.
	 */
	private boolean showDeleteOption;

	/**
	 * The fields must be assigned before fillMenu runs, because getActions and the actions'
	 * isAvailable checks read them.
	 */
	DisplaySetLabelPopup(DisplaySetLabel parent, boolean showDeleteOption) {
		this.parentLabel = parent;
		this.displaySet = parent.getDisplaySet();
		this.showDeleteOption = showDeleteOption;
		this.fillMenu();
	}

	/**
	 * The order of additions is the order of the menu entries. A missing
	 * CHECK_STUDIES_FOR_THIN_SLICES registration is only logged, and that entry is left out. The
	 * single PRINT entry uses CurrentDisplay scope, while EXPORT becomes a submenu offering
	 * several scopes.
	 */
	final List<PAction> getActions() {
		List<PAction> actions = new ArrayList<>();
		actions.add(new CreateIconsAction());
		PAction checkThinSlicesAction = null;
		try {
			checkThinSlicesAction = PActionRegistry.getAction("CHECK_STUDIES_FOR_THIN_SLICES");
		} catch (ActionNotFoundException e) {
			log.warn("Action CHECK_STUDIES_FOR_THIN_SLICES not found!");
		}
		if (checkThinSlicesAction != null && checkThinSlicesAction.isAvailable()) {
			actions.add(checkThinSlicesAction);
		}
		actions.add(new RemoveDisplaySetAction());
		actions.add(new RemoveAllDisplaySetsAction());
		actions.addAll(ManualSplitAndSortActionProvider.getSeriesPaletteActions(this.displaySet));
		actions.add(new StoreSecondaryCapture());
		if (this.isPerformActionAvailable("PRINT")) {
			actions.add(new SimpleDataAction("PRINT", PDataScope.CurrentDisplay));
		}
		if (this.isPerformActionAvailable("EXPORT")) {
			actions.add(new DisplaySetExportMenu());
		}
		actions.add(new DisplaySetStudySubMenu());
		// The final pass drops every action whose isAvailable is false. For example, the two
		// remove actions go when showDeleteOption is false, and StoreSecondaryCapture goes once
		// the display set is marked as saved.
		for (Iterator<PAction> it = actions.iterator(); it.hasNext(); ) {
			if (!it.next().isAvailable()) {
				it.remove();
			}
		}
		return actions;
	}

	/**
	 * A null UI adds nothing. An ActionNotFoundException is logged without its stack trace and any
	 * other exception with it; in both cases the loop goes on with the next action.
	 */
	private void fillMenu() {
		for (PAction action : this.getActions()) {
			try {
				IActionUI actionUI = ActionUIFactory.createUI(action, ActionUIScope.VisMenu);
				if (actionUI != null) {
					this.add(actionUI.getComponent());
				}
			} catch (ActionNotFoundException e) {
				log.warn("Creating action-ui for action '" + action.getID() + "' failed! Skipped...");
			} catch (Exception e) {
				log.warn("Creating action-ui for action '" + action.getID() + "' failed! Skipped...", e);
			}
		}
	}

	/**
	 * An action code with no registered IDataAction counts as unavailable rather than failing.
	 */
	private boolean isPerformActionAvailable(String actionID) {
		IDataAction action = DataActionFactory.getInstance().getActionForCode(actionID);
		if (action == null) {
			return false;
		}
		return action.isAllowed();
	}

	private class AddStudyToWorklist extends AnonymousPAction {
		public AddStudyToWorklist() {
		}

		@Override
		public boolean isAvailable() {
			return DisplaySetLabelPopup.this.isPerformActionAvailable("ADD_TO_WORKLIST");
		}

		@Override
		public String getCaption() {
			return Messages.getString("DisplaySetLabelPopup.AddStudyToWorklist");
		}

		/**
		 * Work happens only when the chooser reports OK and at least one worklist context is
		 * selected. The performer call is handed to EventUtil.invokeNotOnEDT so it runs off the
		 * Swing event thread.
		 */
		@Override
		public boolean perform(Component uiComponent) {
			this.notifyActionPerformed("SERIES_ADD_TO_WORKLIST");
			IStore store = DataManager.getInstance().getDataStore();
			List<IWorklistContext> wrkCtxs = new ArrayList<>(store.getAvailableWorklistContexts());
			WorklistChooser wrkChooser = new WorklistChooser(JVision2.getMainFrame(), wrkCtxs, null);
			if ("OK_OPTION" == wrkChooser.getDialogResult()) {
				Collection<IWorklistContext> selWrkCtxs = wrkChooser.getSelectedWorklistContexts();
				if (selWrkCtxs != null && !selWrkCtxs.isEmpty()) {
					EventUtil.invokeNotOnEDT(new Runnable() {
						@Override
						public void run() {
							List<IDataObject> data = new ArrayList<>();
							// The grandparent of one object of the display set is the same
							// study-level object that getData uses when wholeStudy is true.
							data.add(DisplaySetLabelPopup.this.displaySet.getOneObject().getParent().getParent());
							IPerform dataPerformer = DataManager.getInstance().getDataPerform("ADD_TO_WORKLIST");
							if (dataPerformer != null) {
								// Unlike getContext, this context carries no frame and does carry
								// the selected worklist contexts.
								dataPerformer.perform(new IPerform.DefaultPerformContext(null, selWrkCtxs), data);
							}
						}
					});
				}
			}
			// Returns false whatever the chooser result or the outcome of the background work.
			return false;
		}
	}

	/**
	 * Runs the IPerform registered under actionCode on data chosen by scope.
	 */
	private class SimpleDataAction extends AnonymousPAction {
		private PDataScope scope;
		private String actionCode;
		private final String caption;

		public SimpleDataAction(String actionCode, PDataScope scope) {
			this(actionCode, scope, null);
		}

		SimpleDataAction(String actionCode, PDataScope scope, String caption) {
			this.scope = scope;
			this.actionCode = actionCode;
			this.caption = caption;
		}

		@Override
		public String getCaption() {
			// An explicit caption wins. Without one, PRINT uses a fixed message, EXPORT uses the
			// scope's name so each export submenu entry is labelled by its scope, and any other
			// code falls back to the performer's toString.
			String text;
			if (this.caption != null) {
				text = this.caption;
			} else if (this.actionCode == "PRINT") {
				text = Messages.getString("DisplaySetLabelPopup.PrintStudy");
			} else if (this.actionCode == "EXPORT") {
				text = this.scope.getName();
			} else {
				text = DataHandlerProviderFactory.getInstance().getDataHandlerProvider().getDataPerform(this.actionCode).toString();
			}
			return text;
		}

		@Override
		public boolean perform(Component uiComponent) {
			// The code is appended to the notification key, so PRINT gives SERIES_ACTION_PRINT.
			this.notifyActionPerformed("SERIES_ACTION_" + this.actionCode);
			IPerform perform = DataHandlerProviderFactory.getInstance().getDataHandlerProvider().getDataPerform(this.actionCode);
			// Scopes for which isVisDataScope is true go through getData: CurrentStudy yields the
			// single study object, and any other such scope yields all frames. XDS objects are
			// filtered out only for EXPORT. An empty list returns false without calling the
			// performer. Other scopes pass query objects of the selected studies to performOnData.
			// Success means a return code of exactly 0.
			if (this.scope.isVisDataScope()) {
				List<IDataObject> dataObjectList = DisplaySetLabelPopup.this.getData(this.scope == PDataScope.CurrentStudy, this.actionCode.equals("EXPORT"));
				if (dataObjectList.size() > 0) {
					return perform.perform(DisplaySetLabelPopup.this.getContext(), dataObjectList).getReturnCode() == 0;
				}
			} else {
				List<IDataInfo> studies = this.getStudyData().map(IDataObject::getQueryObject).collect(Collectors.toList());
				return perform.performOnData(DisplaySetLabelPopup.this.getContext(), studies).getReturnCode() == 0;
			}
			return false;
		}

		/**
		 * FullStudyGroup yields every study of the display set's group, and FullStudy yields only
		 * its own study. Any other scope yields an empty stream, so performOnData then receives an
		 * empty list.
		 */
		private Stream<IStudyData> getStudyData() {
			switch (this.scope) {
			case FullStudyGroup:
				return DisplaySetLabelPopup.this.displaySet.getStudyGroup().getStudies().stream();
			case FullStudy:
				return Stream.of(DisplaySetLabelPopup.this.displaySet.getStudy());
			default:
				return Stream.empty();
			}
		}
	}

	/**
	 * Uses the main frame as parent and no worklist contexts.
	 */
	private IPerform.IPerformContext getContext() {
		return new IPerform.DefaultPerformContext(JVision2.getMainFrame(), null);
	}

	/**
	 * With wholeStudy, the list holds one element, the grandparent of one object. Otherwise it
	 * holds every frame of the two-dimensional frame array, flattened in iteration order.
	 */
	private List<IDataObject> getData(boolean wholeStudy, boolean removeXDS) {
		List<IDataObject> data = new ArrayList<>();
		if (wholeStudy) {
			data.add(this.displaySet.getOneObject().getParent().getParent());
		} else {
			CollectionUtils.addAll(data, (Iterator<IDataObject>) new TwoDArrayIterator<IDataObject>(this.displaySet.getFrames()));
		}

		// objects coming from XDS sources are dropped and the user is told about it
		if (removeXDS) {
			// The flag makes the error dialog appear once per call, however many objects are
			// dropped; for example, three XDS frames removed still give one dialog.
			boolean removed = false;
			Iterator<IDataObject> dataIter = data.iterator();

			while(dataIter.hasNext()) {
				IDataObject o = dataIter.next();
				if (o.getQueryObject().getSource() instanceof XDSDataInfoNode) {
					dataIter.remove();
					removed = true;
				}
			}

			if (removed) {
				ComponentFactory.instance.showErrorDialog(Messages.getString("AbstractExportDataAction.XDSRemovedTitle"), Messages.getString("AbstractExportDataAction.XDSRemovedMessage"), null);
			}
		}

		return data;
	}

	/**
	 * Base for entries shown as submenus. Children come from createSubactions through the
	 * per-instance SubactionCache, and perform throws because the submenu entry itself is not
	 * meant to run.
	 */
	private abstract static class AbstractDisplaySetGroupMenu extends AnonymousPAction implements SubactionCache.ISubactionProvider {
		private final SubactionCache subActionCache = new SubactionCache();

		public AbstractDisplaySetGroupMenu() {
		}

		@Override
		public PAction.ActionType getActionType() {
			return PAction.ActionType.Submenu;
		}

		@Override
		public boolean isUpdatingListeners() {
			return false;
		}

		@Override
		public PAction[] getSubactions() {
			// Passes this menu as the provider, so the cache calls back into the subclass's
			// createSubactions.
			return this.subActionCache.getSubactions(this);
		}

		@Override
		public boolean perform(Component uiComponent) {
			throw new UnsupportedOperationException();
		}
	}

	private class DisplaySetExportMenu extends AbstractDisplaySetGroupMenu {
		public DisplaySetExportMenu() {
		}

		@Override
		public PAction[] createSubactions() {
			List<PAction> actions = new ArrayList<>();
			if (DisplaySetLabelPopup.this.displaySet.getStudyGroup().isGrouped()) {
				actions.add(new SimpleDataAction("EXPORT", PDataScope.FullStudyGroup));
			}

			actions.add(new SimpleDataAction("EXPORT", PDataScope.FullStudy));
			actions.add(new SimpleDataAction("EXPORT", PDataScope.CurrentDisplay));
			return actions.toArray(PAction[]::new);
		}

		@Override
		public String getCaption() {
			return Messages.getString("DisplaySetLabelPopup.Export");
		}
	}

	private class DisplaySetStudySubMenu extends AbstractDisplaySetGroupMenu {
		public DisplaySetStudySubMenu() {
		}

		@Override
		public PAction[] createSubactions() {
			List<PAction> actions = new ArrayList<>();
			if (DisplaySetLabelPopup.this.isPerformActionAvailable("PRINT")) {
				actions.add(new SimpleDataAction("PRINT", PDataScope.CurrentStudy));
			}

			if (DisplaySetLabelPopup.this.isPerformActionAvailable("EXPORT")) {
				actions.add(new SimpleDataAction("EXPORT", PDataScope.CurrentStudy, Messages.getString("DisplaySetLabelPopup.Export")));
			}

			PAction add = new AddStudyToWorklist();
			if (add.isAvailable()) {
				actions.add(add);
			}

			IStudyData studyData = DisplaySetLabelPopup.this.parentLabel.getStudyDataOfFirstFrame();
			if (studyData != null && studyData.getAvailableNewStudyStates() != null) {
				for(Action action : studyData.getAvailableNewStudyStates()) {
					actions.add(new NewStudyStateAction(action));
				}
			}

			return actions.toArray(new PAction[actions.size()]);
		}

		@Override
		public String getCaption() {
			return Messages.getString("VisPopup.Study");
		}

		/**
		 * Adapts a Swing Action into a PAction. The caption is the Action's "ShortDescription"
		 * value, and perform fires the Action with a null event.
		 */
		private class NewStudyStateAction extends AnonymousPAction {
			private Action action;

			public NewStudyStateAction(Action action) {
				this.action = action;
			}

			@Override
			public String getCaption() {
				return this.action.getValue("ShortDescription").toString();
			}

			@Override
			public boolean perform(Component uiComponent) {
				this.notifyActionPerformed("SERIES_STUDY_STATE");
				this.action.actionPerformed(null);
				return true;
			}
		}
	}

	private class CreateIconsAction extends AnonymousPAction {
		public CreateIconsAction() {
		}

		@Override
		public String getCaption() {
			return Messages.getString("DisplaySetLabelPopup.UpdateIcons");
		}

		@Override
		public boolean perform(Component uiComponent) {
			this.notifyActionPerformed("SERIES_UPDATE_ICONS");
			DisplaySetLabelPopup.this.parentLabel.updateTokens();
			return false;
		}
	}

	private class RemoveDisplaySetAction extends AnonymousPAction {
		public RemoveDisplaySetAction() {
		}

		@Override
		public String getCaption() {
			return Messages.getString("SEQPANEL_POPUP_DELETE");
		}

		@Override
		public boolean isAvailable() {
			return DisplaySetLabelPopup.this.showDeleteOption;
		}

		/**
		 * Removes only this display set, tagged as a manual removal.
		 */
		@Override
		public boolean perform(Component uiComponent) {
			this.notifyActionPerformed("SERIES_REMOVE_DS");
			DataManager.getInstance().removeDisplaySet(new IDisplaySet[]{DisplaySetLabelPopup.this.displaySet}, SplitAndSortChangeType.MANUAL_REMOVAL, true, false);
			return true;
		}
	}

	private class RemoveAllDisplaySetsAction extends AnonymousPAction {
		public RemoveAllDisplaySetsAction() {
		}

		@Override
		public String getCaption() {
			return Messages.getString("SEQPANEL_POPUP_DELETE_ALL");
		}

		@Override
		public boolean isAvailable() {
			return DisplaySetLabelPopup.this.showDeleteOption;
		}

		/**
		 * Removes by patient key rather than by display set. The key comes from this display set's
		 * split-and-sort runtime, so the removal covers that patient, not only the clicked set.
		 */
		@Override
		public boolean perform(Component uiComponent) {
			this.notifyActionPerformed("SERIES_REMOVE_ALL_DS");
			DataManager.getInstance().removePatient(DisplaySetLabelPopup.this.displaySet.getSplitAndSortRuntime().getPatientRepresentation().getPatientKey(), true, false);
			return true;
		}
	}

	private class StoreSecondaryCapture extends AnonymousPAction {
		public StoreSecondaryCapture() {
		}

		@Override
		public String getCaption() {
			return Messages.getString("DisplaySetLabelPopup.ExportSCDirect");
		}

		/**
		 * Once the secondary capture is marked saved, the entry is hidden whatever the license
		 * says. Otherwise the license decides.
		 */
		@Override
		public boolean isAvailable() {
			if (DisplaySetLabelPopup.this.displaySet.isSecondaryCaptureSaved()) {
				return false;
			} else {
				return StorageLicense.canStoreSC();
			}
		}

		/**
		 * A missing EXPORT_SC_DIRECT performer returns false silently. A negative return code
		 * shows a warning and returns false. Any other code, for example 1, counts as success,
		 * unlike SimpleDataAction, which needs 0. On success the set is marked saved, which hides
		 * this entry the next time the popup is built. Then every VisData view's mapping is
		 * updated, the label is invalidated and the series palettes are repainted.
		 */
		@Override
		public boolean perform(Component uiComponent) {
			this.notifyActionPerformed("SERIES_STORE_SC");
			IPerform perform = DataHandlerProviderFactory.getInstance().getDataHandlerProvider().getDataPerform("EXPORT_SC_DIRECT");
			if (perform == null) {
				return false;
			} else {
				if (perform.perform(DisplaySetLabelPopup.this.getContext(), Arrays.asList(DisplaySetLabelPopup.this.parentLabel.getDisplaySet().getObjects())).getReturnCode() < 0) {
					Message.warning(Messages.getString("SecondaryCapture.SaveFailed.Title"), Messages.getString("SecondaryCapture.SaveFailed.Message"));
					return false;
				} else {
					DisplaySetLabelPopup.this.displaySet.setSecondaryCaptureSaved(true);
					List<VisData> allVis = JVision2.getMainFrame().getAllVisDatas();

					for (VisData v : allVis) {
						v.getView().updateMapping(true);
					}

					DisplaySetLabelPopup.this.parentLabel.invalidate();
					JVision2.getMainFrame().repaintSeriesPalettes();
					return true;
				}
			}
		}
	}
}
