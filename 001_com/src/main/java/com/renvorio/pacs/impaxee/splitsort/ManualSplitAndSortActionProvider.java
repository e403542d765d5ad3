/*
 * Builds the menu actions for manual split-and-sort of a display set: opening the split-and-sort
 * dialog for a preset type, applying a saved preset, reversing image order, splitting a 4D display
 * set into one display set per frame group, and resetting to the registry's split-and-sort. Each
 * action asks its IDisplaySetProvider for the target display set only when it runs, so a null
 * display set is handled at that point. Dialog and preset actions first notify listeners and then
 * defer their work with EventQueue.invokeLater, so perform returns before the work is done. All
 * actions share one availability rule from the common base class: the manual split-and-sort
 * permission is granted and the active hanging is not a Session.
 */
package com.renvorio.pacs.impaxee.splitsort;

import com.renvorio.pacs.base.swing.util.CursorUtil;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.SeparatorPAction;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.AbstractDisplaySetActionProvider;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.impl.HangingFactory;
import com.renvorio.pacs.impaxee.sessions.Session;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.renvorio.pacs.impaxee.splitsort.model.ManualSplitAndSortPresets;
import com.renvorio.pacs.impaxee.splitsort.model.ManualSplitAndSortPresetsType;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitAndSort;
import com.renvorio.pacs.impaxee.splitsort.registry.SplitSortRegistry;
import com.renvorio.pacs.impaxee.splitsort.runtime.FrameContainer;
import com.renvorio.pacs.security.permission.Permissions;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * getActions serves the provider-based context menu, while the static getSeriesPaletteActions
 * builds a list for one fixed display set.
 */
public class ManualSplitAndSortActionProvider extends AbstractDisplaySetActionProvider {

	@Override
	protected List<PAction> getActions(IDisplaySetProvider provider) {
		// The capacity of 4 matches the four actions added outside automated tests; the list grows
		// when the test branch adds more.
		List<PAction> actions = new ArrayList<>(4);

		ManualSplitSortDisplaySets imageSortAction =
				new ManualSplitSortDisplaySets(provider, ManualSplitAndSortPresetsType.IMAGE_SORT);
		actions.add(imageSortAction);
		actions.add(new RevertDisplaySet(provider));
		actions.add(new Split4DTemporallyAction(provider));

		// Reset is always built with the FULL type, whatever type the image-sort entry uses.
		actions.add(new ResetSplitAndSortAction(provider, ManualSplitAndSortPresetsType.FULL));

		// Under automated tests, preset entries are also placed at top level next to their
		// submenu, and a FULL-type dialog entry with its own presets is added.
		if (Product.isRunningAutoTests()) {
			addPresetActions(actions, imageSortAction);

			ManualSplitSortDisplaySets fullSortAction =
					new ManualSplitSortDisplaySets(provider, ManualSplitAndSortPresetsType.FULL);
			actions.add(fullSortAction);
			addPresetActions(actions, fullSortAction);
		}

		return actions;
	}

	/**
	 * Copies only ManualSplitSortPresetAction entries, so the separator and the trailing dialog
	 * entry of the submenu are left out; a null subaction array (no saved presets) adds nothing.
	 */
	private void addPresetActions(List<PAction> actions, PAction groupAction) {
		PAction[] subactions = groupAction.getSubactions();
		if (ArrayUtils.isNotEmpty(subactions)) {
			Arrays.stream(subactions)
					.filter(ManualSplitSortPresetAction.class::isInstance)
					.forEach(actions::add);
		}
	}

	/**
	 * Unlike getActions, this adds one dialog or submenu entry for every preset type, and adds the
	 * 4D split only when the display set reports is4D; the capacity presets.length + 3 covers
	 * revert, split and reset.
	 */
	public static List<PAction> getSeriesPaletteActions(IDisplaySet displaySet) {
		IDisplaySetProvider provider = new FixedDisplaySetProvider(displaySet);

		ManualSplitAndSortPresetsType[] presets = ManualSplitAndSortPresetsType.values();
		List<PAction> actions = new ArrayList<>(presets.length + 3);
		for (ManualSplitAndSortPresetsType type : presets) {
			actions.add(new ManualSplitSortDisplaySets(provider, type));
		}

		actions.add(new RevertDisplaySet(provider));

		// A null display set omits the 4D split, and every other entry returns or does nothing
		// when it is performed.
		if (displaySet != null && displaySet.is4D()) {
			actions.add(new Split4DTemporallyAction(provider));
		}

		actions.add(new ResetSplitAndSortAction(provider, ManualSplitAndSortPresetsType.FULL));

		return actions;
	}

	private static abstract class AbstractManualSplitSortAction extends AbstractDisplaySetPAction {

		AbstractManualSplitSortAction(IDisplaySetProvider provider) {
			super(provider);
		}

		@Override
		public String getGroupName() {
			return PAction.HANGINGS_GROUP;
		}

		@Override
		public boolean isAvailable() {
			// Availability is checked before any display set is looked at, so an action can be
			// available while its provider has no display set.
			if (!Permissions.getInstance().isAllowed("ImageArea/AllowedToDoManualSplitAndSort")) {
				return false;
			}

			return !(DataSelectionManager.getInstance().getActiveHanging() instanceof Session);
		}

	}

	private static abstract class AbstractTypedManualSplitSortAction extends AbstractManualSplitSortAction {

		/**
		 * The type selects the preset set, the action ID and the apply logic used through
		 * type.applyManualSplitAndSort.
		 */
		final ManualSplitAndSortPresetsType type;

		AbstractTypedManualSplitSortAction(IDisplaySetProvider provider, ManualSplitAndSortPresetsType type) {
			super(provider);
			this.type = type;
		}

	}

	private static abstract class AbstractManualSplitSortDialogAction extends AbstractTypedManualSplitSortAction
			implements Runnable {

		AbstractManualSplitSortDialogAction(IDisplaySetProvider provider, ManualSplitAndSortPresetsType type) {
			super(provider, type);
		}

		@Override
		public boolean perform(Component uiComponent) {
			// Listeners are notified with the type's action ID and perform returns true right
			// away; the display set is read only later in run, where it may be null.
			notifyActionPerformed(type.getActionID());
			EventQueue.invokeLater(this);
			return true;
		}

		@Override
		public void run() {
			// Runs on the event queue, so the provider is queried at that time and not when the
			// menu was built.
			IDisplaySet displaySet = provider.getDisplaySet();
			if (displaySet != null) {
				ManualSortSplitProcessor.getInstance().splitAndSortDialog(displaySet, type);
			}
		}

	}

	/**
	 * Top-level entry for one type: it shows a submenu when presets exist, and otherwise it opens
	 * the dialog directly through the inherited perform.
	 */
	private static class ManualSplitSortDisplaySets extends AbstractManualSplitSortDialogAction {

		private final PAction[] subactions;

		ManualSplitSortDisplaySets(IDisplaySetProvider provider, ManualSplitAndSortPresetsType type) {
			super(provider, type);

			// Subactions are built once in the constructor, so presets saved later appear only
			// when a new action is built.
			subactions = createManualSplitAndSortPresetActions();
		}

		private PAction[] createManualSplitAndSortPresetActions() {
			ManualSplitAndSortPresets presets = new ManualSplitAndSortPresets(type);
			String[] names = presets.getNames();

			// No saved presets gives null subactions, which makes getActionType return None.
			if (names.length == 0) {
				return null;
			}

			// Layout for names ["A", "B"]: length 4, holding preset A, preset B, a separator, then
			// the dialog entry.
			PAction[] actions = new PAction[names.length + 2];
			for (int index = 0; index < names.length; index++) {
				actions[index] = new ManualSplitSortPresetAction(provider, type, names[index]);
			}

			actions[actions.length - 2] = new SeparatorPAction();
			actions[actions.length - 1] = new ManualSplitSortDialogAction(provider, type);

			return actions;
		}

		@Override
		public String getID() {
			return type.getActionID();
		}

		@Override
		public String getCaption() {
			return type.getCaption();
		}

		@Override
		public ActionType getActionType() {
			if (subactions == null) {
				return ActionType.None;
			}

			return ActionType.Submenu;
		}

		@Override
		public PAction[] getSubactions() {
			return subactions;
		}

	}

	/**
	 * Last entry of a preset submenu; it opens the same dialog as its parent but has its own ID
	 * with the _DIALOG suffix.
	 */
	private static class ManualSplitSortDialogAction extends AbstractManualSplitSortDialogAction {

		ManualSplitSortDialogAction(IDisplaySetProvider provider, ManualSplitAndSortPresetsType type) {
			super(provider, type);
		}

		@Override
		public String getID() {
			return (type.getActionID()) + "_DIALOG";
		}

		@Override
		public String getCaption() {
			return Messages.getString("ManualSplitSortDialogAction.Caption");
		}
	}

	private static class ManualSplitSortPresetAction extends AbstractTypedManualSplitSortAction
			implements Runnable {


		private final String presetName;

		ManualSplitSortPresetAction(IDisplaySetProvider provider, ManualSplitAndSortPresetsType type,
				String presetName) {
			super(provider, type);
			this.presetName = presetName;
		}

		@Override
		public String getID() {
			// The preset name is part of the ID so each preset entry is distinct, while the
			// notification in perform uses the shared "_PRESET" suffix without the name.
			return type.getActionID() + "_PRESET_" + presetName;
		}

		@Override
		public String getCaption() {
			return this.presetName;
		}

		@Override
		public boolean perform(Component uiComponent) {
			notifyActionPerformed(type.getActionID() + "_PRESET");
			EventQueue.invokeLater(this);
			return true;
		}

		@Override
		public void run() {
			try {
				// The wait cursor goes on the main frame, and the finally block resets it even
				// when loading or applying the preset throws.
				CursorUtil.setWaitCursor(JVision2.getMainFrame());

				IDisplaySet displaySet = provider.getDisplaySet();
				if (displaySet != null) {
					// The preset is loaded by name each time the action runs, not cached when the
					// action is built.
					SplitAndSort splitAndSort = new ManualSplitAndSortPresets(type).loadPreset(presetName);
					type.applyManualSplitAndSort(displaySet, splitAndSort);
				}
			} finally {
				CursorUtil.resetWaitCursor(JVision2.getMainFrame());
			}
		}
	}

	/**
	 * Acts as its own IFrameSorter: changeImageSort hands the frames to sort, which reverses them
	 * in place.
	 */
	private static class RevertDisplaySet extends AbstractManualSplitSortAction
			implements ManualSortSplitProcessor.IFrameSorter {

		RevertDisplaySet(IDisplaySetProvider provider) {
			super(provider);
		}

		@Override
		public String getCaption() {
			return Messages.getString("DisplaySetLabelPopup.RevertDisplaySet");
		}

		@Override
		public String getID() {
			return "REVERT_DISPLAY_SET";
		}

		@Override
		public boolean perform(Component uiComponent) {
			IDisplaySet displaySet = provider.getDisplaySet();
			if (displaySet == null) {
				return false;
			}
			notifyActionPerformed();

			ManualSortSplitProcessor.getInstance().changeImageSort(displaySet, this);
			return true;
		}

		@Override
		public void sort(IFrameObjectData[] frames) {
			// In-place reversal: [f1, f2, f3] becomes [f3, f2, f1], and applying it twice restores
			// the original order.
			ArrayUtils.reverse(frames);
		}

	}

	private static class Split4DTemporallyAction extends AbstractManualSplitSortAction {

		Split4DTemporallyAction(IDisplaySetProvider provider) {
			super(provider);
		}

		@Override
		public String getCaption() {
			return Messages.getString("DisplaySetLabelPopup.Split4D");
		}

		@Override
		public String getID() {
			return "SPLIT_4D";
		}

		/**
		 * Splits along the outer array of getFrames: each inner frame array becomes a new display
		 * set. For three inner arrays the change set holds one remove item followed by three add
		 * items.
		 */
		@Override
		public boolean perform(Component uiComponent) {
			IDisplaySet displaySet = provider.getDisplaySet();
			if (displaySet == null) {
				return false;
			}
			notifyActionPerformed();

			IFrameObjectData[][] frameObjectData = displaySet.getFrames();

			ISplitAndSortRuntime splitSortRuntime = DataSelectionManager.getInstance()
					.getCurrentPatient().getDecompositionRuntime();
			// The runtime is updated directly here, and the change set built below describes the
			// same removal and additions to DataManager.
			splitSortRuntime.removeDisplaySet(displaySet, SplitAndSortChangeType.MANUAL_SPLIT_AND_SORT_CHANGE);

			// Capacity is one slot per new display set plus one for the remove item.
			List<SplitAndSortChangeSetItem> splitAndSortItems = new ArrayList<>(frameObjectData.length + 1);

			SplitAndSortChangeSetItem removeItem = SplitAndSortChangeSetItem.createRemoveInstance(displaySet);
			splitAndSortItems.add(removeItem);

			for (IFrameObjectData[] frames : frameObjectData) {
				// Each inner array is wrapped in a FrameContainer and bound to the same runtime
				// the old display set was removed from.
				IDisplaySet newDisplaySet = HangingFactory.getInstance()
						.newDisplaySet(new FrameContainer(frames), splitSortRuntime);
				splitSortRuntime.addDisplaySet(newDisplaySet, SplitAndSortChangeType.MANUAL_SPLIT_AND_SORT_CHANGE);

				SplitAndSortChangeSetItem addItem = SplitAndSortChangeSetItem.createAddInstance(newDisplaySet);
				splitAndSortItems.add(addItem);
			}

			SplitAndSortChangeSet changeSet = new SplitAndSortChangeSet(splitSortRuntime,
					SplitAndSortChangeType.MANUAL_SPLIT_AND_SORT_CHANGE, splitAndSortItems);
			DataManager.getInstance().applySplitAndSortChange(changeSet);

			return true;
		}
	}

	private static class ResetSplitAndSortAction extends AbstractManualSplitSortAction {

		/**
		 * Set once in the constructor and used only to apply the registry's split-and-sort.
		 */
		ManualSplitAndSortPresetsType type;

		ResetSplitAndSortAction(IDisplaySetProvider provider, ManualSplitAndSortPresetsType type) {
			super(provider);
			this.type = type;
		}

		@Override
		public String getCaption() {
			return Messages.getString("ResetSplitAndSortAction.Message");
		}

		@Override
		public String getID() {
			return "RESET_SPLIT_AND_SORT";
		}

		@Override
		public boolean perform(Component uiComponent) {
			IDisplaySet displaySet = provider.getDisplaySet();
			if (displaySet == null) {
				return false;
			}

			// Applies the registry's current split-and-sort instead of a preset, and does so
			// synchronously inside perform rather than through invokeLater.
			SplitAndSort splitAndSort = SplitSortRegistry.getInstance().getSplitAndSort();
			type.applyManualSplitAndSort(displaySet, splitAndSort);

			return true;
		}

	}

}
