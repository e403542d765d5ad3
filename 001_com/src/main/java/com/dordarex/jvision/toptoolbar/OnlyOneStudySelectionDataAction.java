/*
 * Builds a submenu action, shown only while auto tests run, that lists one entry per study in the
 * current screen's OnlyOneStudyChooser. The outer data action creates the submenu for a scope and
 * data provider, and the submenu gets its entries from a SubactionCache that calls back into
 * createSubactions. Each entry holds the chooser and its own index, and choosing it sets that
 * index as the chooser's selection.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AnonymousPAction;
import com.renvorio.pacs.impaxee.actions.impl.SubactionCache;
import com.renvorio.pacs.impaxee.hanging.OnlyOneStudyChooser;
import com.dordarex.jvision.vis.VisScreen2;

import java.awt.Component;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.ArrayUtils;

class OnlyOneStudySelectionDataAction extends AbstractOnlyOneStudyDataAction {
	
	public static final String ID = "ONLY_ONE_STUDY_SELECTION_MENU";


	@Override
	public String getID() {
		return ID;
	}

	@Override
	protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
		return new OnlyOneStudySelectionAction(scope, dataProvider);
	}
	
	private class OnlyOneStudySelectionAction extends AbstractOnlyOneStudyAction implements SubactionCache.ISubactionProvider {
		
		private final SubactionCache subActionCache = new SubactionCache();

		OnlyOneStudySelectionAction(PDataScope scope, PDataProvider dataProvider) {
			super(scope, dataProvider);
		}

		@Override
		public PAction.ActionType getActionType() {
			return PAction.ActionType.Submenu;
		}

		@Override
		public String getCaption() {
			return ID;
		}

		@Override
		public String getToolTipText() {
			return null;
		}

		@Override
		public boolean isAvailable() {
			return Product.isRunningAutoTests();
		}

		@Override
		protected boolean isEnabledImpl() {
			// ArrayUtils.isNotEmpty is false for both a null and an empty array, so the submenu is
			// disabled when there is no screen or the studies model is empty.
			return ArrayUtils.isNotEmpty(getSubactions());
		}
		
		@Override
		public PAction[] getSubactions() {
			// The cache takes this object as its provider, so entries come from createSubactions
			// below.
			return subActionCache.getSubactions(this);
		}

		@Override
		public PAction[] createSubactions() {
			final VisScreen2 screen = getScreen();
			if(screen == null) {
				// An empty array, not null, keeps callers iterating safely and leaves the submenu
				// disabled through isEnabledImpl.
				return new PAction[0];
			}
			final OnlyOneStudyChooser helper = screen.getOnlyOneStudyChooser();
			// One entry per study in the model: a size of 3 gives entries with indices 0, 1 and 2.
			final PAction[] subActions = new PAction[helper.getStudiesModel().getSize()];
			for(int index = 0; index < subActions.length; index++) {
				subActions[index] = new OnlyOneStudySelectionSubAction(helper, index);
			}
			return subActions;
		}

		@Override
		boolean perform(OnlyOneStudyChooser helper) {
			// The submenu runs nothing itself; each selection is done by an
			// OnlyOneStudySelectionSubAction.
			throw new UnsupportedOperationException();
		}
	}
	
	private static class OnlyOneStudySelectionSubAction extends AnonymousPAction {
		
		private final OnlyOneStudyChooser helper;
		private final int index;
		
		OnlyOneStudySelectionSubAction(@Nonnull OnlyOneStudyChooser helper, int index) {
			this.helper = helper;
			this.index = index;
		}

		@Override
		public String getCaption() {
			// The caption is the menu ID with the index appended, so index 2 gives
			// ONLY_ONE_STUDY_SELECTION_MENU2.
			return ID + index;
		}

		@Override
		public boolean perform(Component uiComponent) {
			// The notification carries the submenu ID, not the caption, so every entry reports
			// under the same ID.
			notifyActionPerformed(ID);
			helper.setSelectedIndex(index);
			return true;
		}
	}
}
