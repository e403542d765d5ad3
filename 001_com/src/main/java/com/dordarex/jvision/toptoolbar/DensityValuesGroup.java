/*
 * Builds a flat toolbar group whose first entry is a text label for density values. A
 * not-for-diagnostic-use notice follows when touch input is supported, and a centered bold HTML
 * warning with the release constraints text follows when the product is not a released version.
 * The member list is fixed when the group is constructed. The group and the label only display
 * content, and performing either throws UnsupportedOperationException. Callers change the label
 * through getDensityAction().setText.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.FixTextPAction;
import com.renvorio.pacs.jna.wintools.TouchUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class DensityValuesGroup extends AbstractPAction {

	public final static String ID = "DENSITY_VALUES";
	public final static String DENSITY_VALUE_ID = "DENSITY_VALUE";
	
	private PAction[] subActions;
	/**
	 * Created with the group and returned by getDensityAction, so callers update the same label
	 * instance that sits first in subActions.
	 */
	private DensityValueAction densityAction = new DensityValueAction();

	private static String getReleaseWarning() {
		StringBuilder sbuilder = new StringBuilder();
		sbuilder.append("<html>");
		sbuilder.append("<b><p align=\"center\">").append(Product.getReleaseConstraintsText()).append("</p></b>");
		sbuilder.append("</html>");
		return sbuilder.toString();
	}
	
	public DensityValuesGroup() {
		List<PAction> actions = new ArrayList<PAction>();
		actions.add(densityAction);

		if (TouchUtils.supportsTouchInput()) {
			actions.add(new NotForDiagnosticUseAction());
		}
		if (!Product.isReleasedVersion()) {
			actions.add(new FixTextPAction(getReleaseWarning()));
		}
		
		subActions = actions.toArray(new PAction[actions.size()]);
	}

	public static class DensityValueAction extends AbstractPAction {
		/**
		 * Null until setText is first called, so getCaption returns null at first.
		 */
		private String text;

		@Override
		public String getCaption() {
			return text;
		}

		@Override
		public String getGroupName() {
			return "INTERNAL";
		}

		@Override
		public String getID() {
			return DENSITY_VALUE_ID;
		}

		@Override
		public String getToolTipText() {
			return null;
		}

		@Override
		public boolean perform(final Component uiComponent) {
			throw new UnsupportedOperationException();
		}

		@Override
		public ActionType getActionType() {
			return ActionType.TextLabel;
		}

		public void setText(final String text) {
			this.text = text;
			// Signals that the caption changed so a component showing the label redraws with the
			// new text.
			fireContentChanged(false);
		}
	}

	@Override
	public String getCaption() {
		return Messages.getString("DensityValuesAction.DensityValues");
	}

	@Override
	public String getGroupName() {
		return "INTERNAL";
	}

	@Override
	public ActionType getActionType() {
		return ActionType.FlatGroup;
	}

	@Override
	public PAction[] getSubactions() {
		return subActions;
	}

	public DensityValueAction getDensityAction() {
		return densityAction;
	}

	@Override
	public String getToolTipText() {
		return null;
	}

	@Override
	public boolean perform(final Component uiComponent) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getID() {
		return ID;
	}

}
