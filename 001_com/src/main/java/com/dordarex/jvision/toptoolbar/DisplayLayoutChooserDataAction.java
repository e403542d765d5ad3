/*
 * Provides, for the current display, a chooser action whose caption shows the display's grid as
 * columns x rows and which applies any grid passed to perform(cols, rows). Applying a grid changes
 * either the one display or every synchronized display. It then asks the matching preset action
 * from DisplayLayoutDataActionProvider to refresh its selection, and finally refreshes its own
 * caption. The preset actions call updateComponent on this chooser after they change a layout, so
 * the chooser and the presets keep each other in step.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.sync.SynchronizationManager;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.layout.LytDisplay;

import java.awt.Component;
import java.util.List;

public class DisplayLayoutChooserDataAction extends AbstractPDataAction {

	private final static ALogger log = ALogger.getLogger(DisplayLayoutChooserDataAction.class);

	public static final String ID = "DISPLAY_LAYOUT_CHOOSER";
	
	@Override
	public String getID() {
		return ID;
	}

	@Override
	protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
		return new DisplayLayoutChooserAction(scope, dataProvider);
	}

	@Override
	public boolean canHandleDataProvider(PDataProvider.ProviderType provider) {
		// Only display data providers are handled, and getAvailableScopes offers only the
		// current-display scope.
		return provider == PDataProvider.ProviderType.Display;
	}

	@Override
	public PDataScope[] getAvailableScopes() {
		return new PDataScope[] {PDataScope.CurrentDisplay};
	}
	
	public class DisplayLayoutChooserAction extends AbstractInnerPAction {

		public DisplayLayoutChooserAction(PDataScope scope, PDataProvider dataProvider) {
			super("display-layout.svg", scope, dataProvider);
		}

		@Override
		public String getGroupName() {
			return LAYOUT_GROUP;
		}

		@Override
		public String getCaption() {
			// With 2 columns and 3 rows the caption is two spaces followed by 2x3; with no display
			// it is empty.
			VisDisplay2 display = getDisplay();
			if (display != null) {
				LytDisplay layout = display.getLyt();
				StringBuilder caption = new StringBuilder();
				caption.append("  ").append(layout.getCols()).append("x").append(layout.getRows());
				return caption.toString();
			} else {
				return "";
			}
		}

		@Override
		public String getName() {
			return Messages.getString("DisplayLayoutChooserAction.Caption");
		}

		@Override
		public String getToolTipText() {
			return Messages.getString("DisplayLayoutChooserAction.Tooltip");
		}

		@Override
		public PAction[] getSubactions() {
			// The chooser lists itself as its only subaction.
			return new PAction[] {this};
		}

		@Override
		protected boolean isEnabledImpl() {
			// Enabled only while the main frame uses the variable layout mode.
			return JVision2.getMainFrame().getLytMode() == MainLayoutType.variable;
		}
		
		@Override
		public boolean perform(Component uiComponent) {
			// Invocation with a component does nothing; grids are applied through perform(cols,
			// rows).
			return true;
		}
		
		public boolean perform(int cols, int rows) {
			// Listeners are notified before the display is checked, so a missing display still
			// counts as performed to them while the method returns false.
			notifyActionPerformed();

			VisDisplay2 display = getDisplay();
			if (null == display) {
				return false;
			}
			
			// A synchronized display spreads the grid to every synchronized display, and each of
			// those also drops its saved layout state; the single-display path keeps its saved
			// state.
			if (display.isSynchronized()) {
				for (VisDisplay2 vd : SynchronizationManager.getInstance().getSynchronizedDisplays()) {
					vd.setLytMode(cols, rows);
					vd.getLyt().clearSavedStateLyt();
					vd.repaint();
				}
			} else {
				display.setLytMode(cols, rows);
				display.repaint();
			}

			// Maps the grid to its preset, e.g. 1x3 to 1x2, so that preset's button can update its
			// pressed state. Registry failures are logged and do not stop the caption refresh
			// below.
			DisplayLayoutDataActionProvider.DISPLAY_LAYOUT layout = DisplayLayoutDataActionProvider.getLayoutFromLyt(cols, rows);
			if (layout != null) {
				try {
					PAction action = PActionRegistry.getAction(layout.getActionID(), display);
					if (action != null) {
						action.forcedSelectionChanged();
					}
				} catch (Exception e) {
					log.error(null, e);
				}
			}
			
			fireContentChanged(false);
			return true;
		}
		
		public void updateComponent() {
			fireContentChanged(false);
		}
		
		/**
		 * Takes the first display of the scope when a scope is set, otherwise of the provider, and
		 * returns null when that list is empty.
		 */
		private VisDisplay2 getDisplay() {
			List<VisDisplay2> displays;
			if (scope != null) {
				displays = getVisDisplays(scope);
			} else {
				displays = provider.getVisDisplays();
			}
			if (!displays.isEmpty()) {
				return displays.get(0);
			} else {
				return null;
			}
		}
	}

}
