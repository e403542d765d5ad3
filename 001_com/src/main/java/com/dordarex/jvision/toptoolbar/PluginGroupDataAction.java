/*
 * Data action with ID PLUGINS that builds, for a scope or a provider, a submenu of the single
 * plugin actions, each looked up in PActionRegistry by its PluginActions ID. DEFAULT always comes
 * first, followed by each type from pluginValues that is a plugin, is not an autostart plugin and
 * is not DEFAULT. With only a scope, internal plugins are left out and the submenu is of type
 * Submenu. With a provider, all of these types are included and it is SubmenuExclusive.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.jvision.plugin.PluginName;

import java.util.ArrayList;
import java.util.List;

public class PluginGroupDataAction extends AbstractPDataAction {

	public static final String ID = "PLUGINS";

	private class PluginGroupAction extends CompoundInnerPAction {

		public PluginGroupAction(final PDataScope scope,
		                         final PDataProvider provider) {

			super(scope, provider);
			List<PAction> actions = new ArrayList<>();

			// Children are looked up by scope when there is no provider and by provider otherwise,
			// so each one acts on the same target as the group.
			if (provider == null)
				actions.add(PActionRegistry.getDataAction(PluginActions.getPluginActionID(PluginName.DEFAULT), scope));
			else
				actions.add(PActionRegistry.getDataAction(PluginActions.getPluginActionID(PluginName.DEFAULT), provider));

			for (PluginName type : PluginName.pluginValues()) {
				if (type.isPlugin() && !type.isAutostartPlugin() && type != PluginName.DEFAULT) {
					// internal plugins are only offered when a data provider is given
					if (provider == null) {
						if (!type.isInternalPlugin())
							actions.add(PActionRegistry.getDataAction(PluginActions.getPluginActionID(type), scope));
					}
					else
						actions.add(PActionRegistry.getDataAction(PluginActions.getPluginActionID(type), provider));
				}
			}

			// init receives the children in the order they were added, so DEFAULT leads the
			// submenu.
			init(actions);
		}

		@Override
		public String getCaption() {
			return Messages.getString("VISDISPLAY_TOOLTIP_HR_PLUGINS");
		}

		@Override
		public String getToolTipText() {
			return Messages.getString("CustomActions1.pluginsChoice.ToolTip");
		}

		@Override
		public String getGroupName() {
			return PLUGINS_GROUP;
		}

		@Override
		public PAction.ActionType getActionType() {
			// A provider-backed group is exclusive, matching PluginAction, which keeps its
			// selection only when it has a provider.
			if (provider == null)
				return PAction.ActionType.Submenu;

			return PAction.ActionType.SubmenuExclusive;
		}
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public PDataScope[] getAvailableScopes() {
		return new PDataScope[] { PDataScope.CurrentDisplay };
	}

	@Override
	protected PAction createDataAction(final PDataScope scope,
	                                   final PDataProvider dataProvider) {

		return new PluginGroupAction(scope, dataProvider);
	}

}
