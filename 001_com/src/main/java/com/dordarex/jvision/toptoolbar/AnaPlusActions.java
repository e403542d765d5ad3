/*
 * Provides three workflow actions, coded "U", "B" and "A", that start a report through
 * OpenTextAreaAction for the last modified image. Each action's ID, icon and caption are built
 * from its code. All three are available only when the integration framework has a running "MEDOS"
 * actor whose "system" property equals "ana+", ignoring case. That check runs once, when the
 * holder class is first loaded.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.integration.IntegrationFrameworkFactory;
import com.renvorio.integration.ext.ISimpleActor;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class AnaPlusActions implements PActionProvider {

	private static final String ID_BASE = "ANA_PLUS_"; //$NON-NLS-1$

	/**
	 * Helper class for holding the static run property of the {@link AnaPlusActions}s.
	 */
	private static class AnaPlusStatusHolder {

		/** Determines if "ANA [+]" interface is available and running. */
		static final boolean IS_RUNNING = isAnaPlusRunning();

		/** Determines if "ANA [+]" interface is available and running. */
		private static boolean isAnaPlusRunning() {
			if (IntegrationFrameworkFactory.getInstance().isActorRunning("MEDOS")) { //$NON-NLS-1$
				ISimpleActor anaActor = IntegrationFrameworkFactory.getInstance().getSimpleActorByName("MEDOS"); //$NON-NLS-1$
				String system = anaActor.getProperty("system"); //$NON-NLS-1$
				if (system != null && system.equalsIgnoreCase("ana+")) { //$NON-NLS-1$
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public List<PAction> getActions() {
		// A new list with new action instances is built on every call.
		List<PAction> actions = new ArrayList<>();
		actions.add(new AnaPlusAction("U")); //$NON-NLS-1$
		actions.add(new AnaPlusAction("B")); //$NON-NLS-1$
		actions.add(new AnaPlusAction("A")); //$NON-NLS-1$
		return actions;
	}

	private static class AnaPlusAction extends AbstractPAction {

		private final String code;

		public AnaPlusAction(String code) {
			// For code "U" the icon is "AnaPlusU.svg", the ID is "ANA_PLUS_U" and the caption is
			// "<U>".
			super("AnaPlus" + code + ".svg"); //$NON-NLS-1$ //$NON-NLS-2$
			this.code = code;
		}

		@Override
		public String getID() {
			return ID_BASE + code;
		}

		@Override
		public String getGroupName() {
			return WORKFLOW_HANDLING_GROUP;
		}

		@Override
		public String getCaption() {
			return "<" + code + ">"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public boolean isAvailable() {
			return AnaPlusStatusHolder.IS_RUNNING;
		}

		@Override
		public String getName() {
			return Messages.getString("AnaPlusActions_AnaAction") + " " + getCaption(); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public String getToolTipText() {
			return null;
		}

		@Override
		public boolean perform(Component uiComponent) {
			VisData data = VisData.getLastModified();
			// Without a last modified image there is no image information to report on, so the
			// action fails before notifying listeners.
			if (data == null) {
				return false;
			}

			notifyActionPerformed();
			OpenTextAreaAction
					.sendStartReportEvent(
							code,
							data.getImageInformation());
			return true;
		}
	}
}
