package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PAsynchronousAction;
import com.renvorio.pacs.impaxee.actions.PAsynchronousActionListener;
import com.renvorio.pacs.impaxee.keyimages.IKeyImageExpansion;
import com.renvorio.pacs.impaxee.keyimages.KeyImageDisplaySetExpansion;
import com.renvorio.pacs.impaxee.keyimages.KeyImageStudyExpansion;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides expand/collapse actions for key images, expanding
 * or collapsing an <i>item</i> (a display set or a complete study).
 */
public class KeyImageExpansionActionProvider extends AbstractDisplaySetActionProvider {

	public static final String DISPLAY_SET_EXPANSION_ACTION_ID = "DISPLAY_SET_EXPANSION_TOGGLE";

	public static final String STUDY_EXPANSION_ACTION_ID = "STUDY_EXPANSION_TOGGLE";

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.impaxee.hanging.AbstractDisplaySetActionProvider#getActions(com.renvorio.pacs.impaxee.hanging.AbstractDisplaySetActionProvider.IDisplaySetProvider)
	 */
	@Override
	protected List<PAction> getActions(IDisplaySetProvider dsProvider) {

		// The list holds the display-set toggle first, then the study toggle.
		List<PAction> actions = new ArrayList<>(2);

		// create actions
		actions.add(new DisplaySetExpansionAction(dsProvider));
		actions.add(new StudyExpansionAction(dsProvider));

		return actions;
	}

	/**
	 * Abstract super class for the provided actions.
	 *
	 * @param <T> type of the <i>item</i> the expand/collapse action works on.
	 */
	private static abstract class AbstractKeyImageExpansionAction<T> extends AbstractDisplaySetPAction implements PAsynchronousAction {

		private final IKeyImageExpansion<T> helper;

		AbstractKeyImageExpansionAction(IDisplaySetProvider provider, IKeyImageExpansion<T> helper) {
			super(provider);
			this.helper = helper;
		}

		/**
		 * Return the <i>item</i> to perform the expand/collapse action with.
		 *
		 * @param displaySet a valid, non-<code>null</code> display set.
		 * @return the item to work on.
		 */
		abstract T getData(IDisplaySet displaySet);

		/* (non-Javadoc)
		 * @see com.renvorio.pacs.impaxee.actions.PAction#getGroupName()
		 */
		@Override
		public String getGroupName() {
			return WORKFLOW_HANDLING_GROUP;
		}

		@Override
		public boolean isEnabled(VisData data) {
			// A null VisData disables the action; otherwise it is assumed to have a parent with a
			// display set.
			return (null != data && this.helper.isCollapsableOrExpandable(getData(data.getParent().getDisplaySet())));
		}

		/* (non-Javadoc)
		 * @see com.renvorio.pacs.impaxee.actions.AbstractPAction#isEnabledImpl()
		 */
		@Override
		protected boolean isEnabledImpl() {
			return this.helper.isCollapsableOrExpandable(getData(this.provider.getDisplaySet()));
		}

		/* (non-Javadoc)
		 * @see com.renvorio.pacs.impaxee.actions.PAsynchronousAction#perform(java.awt.Component, com.renvorio.pacs.impaxee.actions.PAsynchronousActionListener)
		 */
		@Override
		public boolean perform(Component uiComponent, PAsynchronousActionListener listener) {
			// Listeners are notified before the toggle starts; the toggle completes through the
			// listener, and true is returned at once.
			notifyActionPerformed();
			this.helper.toggleExpansionState(getData(this.provider.getDisplaySet()), listener);
			return true;
		}

	}

	/**
	 * An implementation of the expand/collapse display set action (uses
	 * {@link KeyImageExpansionActionProvider#DISPLAY_SET_EXPANSION_ACTION_ID}, and {@link IDisplaySet}
	 * as <i>item</i>.
	 */
	private static class DisplaySetExpansionAction extends AbstractKeyImageExpansionAction<IDisplaySet> {

		DisplaySetExpansionAction(IDisplaySetProvider dsProvider) {
			// Both actions share the singleton helpers, so the expansion state lives there and not
			// in each action.
			super(dsProvider, KeyImageDisplaySetExpansion.getInstance());
		}

		/* (non-Javadoc)
		 * @see com.renvorio.pacs.impaxee.actions.PIdentity#getID()
		 */
		@Override
		public String getID() {
			return DISPLAY_SET_EXPANSION_ACTION_ID;
		}

		/* (non-Javadoc)
		 * @see com.renvorio.pacs.impaxee.actions.PIdentity#getName()
		 */
		@Override
		public String getName() {
			return Messages.getString("DisplaySetExpansionAction.Name"); //$NON-NLS-1$
		}

		@Override
		public String getCaption() {
			return Messages.getString("DisplaySetExpansionAction.Caption"); //$NON-NLS-1$
		}

		@Override
		IDisplaySet getData(IDisplaySet displaySet) {
			return displaySet;
		}

	}

	/**
	 * An implementation of the expand/collapse study action (uses
	 * {@link KeyImageExpansionActionProvider#STUDY_EXPANSION_ACTION_ID} and {@link IStudyDataGroup}
	 * as <i>item</i>.
	 */
	private static class StudyExpansionAction extends AbstractKeyImageExpansionAction<IStudyDataGroup> {

		StudyExpansionAction(IDisplaySetProvider dsProvider) {
			super(dsProvider, KeyImageStudyExpansion.getInstance());
		}

		@Override
		public String getID() {
			return STUDY_EXPANSION_ACTION_ID;
		}

		@Override
		public String getName() {
			return Messages.getString("StudyExpansionAction.Name"); //$NON-NLS-1$
		}

		@Override
		public String getCaption() {
			return Messages.getString("StudyExpansionAction.Caption"); //$NON-NLS-1$
		}

		@Override
		IStudyDataGroup getData(IDisplaySet displaySet) {
			// The study action works on the whole study group of the current display set.
			return DisplaySetUtils.getStudyDataGroup(displaySet);
		}

	}

}
