/*
 * Defines the fixed set of display grid presets and supplies one data action per preset for the
 * current display. A preset action is selected when the display's actual grid maps onto it through
 * getLayoutFromLyt. Performing it sets that grid on the display, or on all synchronized displays,
 * then tells the display's DisplayLayoutChooserDataAction to refresh its caption. The enum
 * constant name carries the grid: getLayoutString, getActionID and getDimensions all derive from
 * it, so renaming a constant changes its registry ID, icon name and dimensions.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataAction;
import com.renvorio.pacs.impaxee.actions.PDataActionProvider;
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
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class DisplayLayoutDataActionProvider implements PDataActionProvider {

	private final static ALogger log = ALogger.getLogger(DisplayLayoutDataActionProvider.class);

	/**
	 * Names follow LAYOUT_<columns>x<rows> with single-digit values, which getDimensions relies
	 * on.
	 */
	public enum DISPLAY_LAYOUT {
		LAYOUT_1x1,
		LAYOUT_1x2,
		LAYOUT_2x1,
		LAYOUT_2x2,
		LAYOUT_2x3,
		LAYOUT_3x2,
		LAYOUT_3x3,
		LAYOUT_4x4,
		LAYOUT_8x8;
		
		public String getLayoutString() {
			// LAYOUT_2x3 gives 2x3.
			return name().replace("LAYOUT_", "");
		}

		public String getActionID() {
			// LAYOUT_2x3 gives DISPLAY_LAYOUT_2x3, the ID under which the preset action is
			// registered and looked up.
			return "DISPLAY_" + name();
		}

		/**
		 * Reads the characters at index 0 and 2 of the layout string, so 3x2 gives 3 columns and 2
		 * rows; a two-digit value would not parse this way.
		 */
		public int[] getDimensions() {
			String type = getLayoutString();
			int[] dims = new int[2];
			dims[0] = Integer.parseInt(type.substring(0, 1));
			dims[1] = Integer.parseInt(type.substring(2, 3));

			return dims;
		}
	}
	
	/**
	 * Picks a preset for any grid, not only exact matches. One column with rows other than 1 gives
	 * 1x2, and two columns with rows other than 1 or 2 give 2x3. Three columns with rows other
	 * than 2 give 3x3, and four columns give 4x4. Any other column count, including 0 or 5 and
	 * above, gives 8x8.
	 */
	public static DISPLAY_LAYOUT getLayoutFromLyt(int columns, int rows) {
		if (columns == 1) {
			if (rows == 1) {
				return DISPLAY_LAYOUT.LAYOUT_1x1;
			} else {
				return DISPLAY_LAYOUT.LAYOUT_1x2;
			}
		} else if (columns == 2) {
			if (rows == 1) {
				return DISPLAY_LAYOUT.LAYOUT_2x1;
			} else if (rows == 2) {
				return DISPLAY_LAYOUT.LAYOUT_2x2;
			} else {
				return DISPLAY_LAYOUT.LAYOUT_2x3;
			}
		} else if (columns == 3) {
			if (rows == 2) {
				return DISPLAY_LAYOUT.LAYOUT_3x2;
			} else {
				return DISPLAY_LAYOUT.LAYOUT_3x3;
			}
		} else if (columns == 4) {
			return DISPLAY_LAYOUT.LAYOUT_4x4;
		} else {
			return DISPLAY_LAYOUT.LAYOUT_8x8;
		}
	}

	@Override
	public List<PDataAction> getDataActions() {
		List<PDataAction> actions = new ArrayList<PDataAction>(); 
		// One data action per preset, in enum declaration order.
		for (DISPLAY_LAYOUT el : DISPLAY_LAYOUT.values()) {
			actions.add(new DisplayLayoutDataAction(el));
		}
		return actions;
	}


/**
 * 
 * DATA ACTIONS
 *
 */
	
	private static class DisplayLayoutDataAction extends AbstractPDataAction {

	    final DISPLAY_LAYOUT type;
 
		public DisplayLayoutDataAction(DISPLAY_LAYOUT type) {
			super(true);
			this.type = type;
			// Called after type is assigned; getID and getIconName both depend on type.
			init();
		}

		@Override
		protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
			return new DisplayLayoutAction(scope, dataProvider);
		}

		@Override
		public PDataScope[] getAvailableScopes() {
			return new PDataScope[] {PDataScope.CurrentDisplay};
		}

		@Override
		public String getID() {
			return type.getActionID();
		}
		
		/**
		 * The 8x8 preset uses a .gif icon and every other preset an .svg, e.g.
		 * icon_display_layout_2x2.svg.
		 */
		String getIconName() {
			String ext;
			if (type == DISPLAY_LAYOUT.LAYOUT_8x8) {
				ext = ".gif";
			} else {
				ext = ".svg";
			}
	        return "icon_display_layout_" + type.getLayoutString() + ext;
		}

		private class DisplayLayoutAction extends SelectableInnerPAction {

			public DisplayLayoutAction(PDataScope scope, PDataProvider provider) {
				super(DisplayLayoutDataAction.this.getIconName(), scope, provider);
			}

			@Override
			public String getGroupName() {
				return LAYOUT_GROUP;
			}

			@Override
			public boolean isSelectedImpl() {
				// No display or no layout means not selected.
				VisDisplay2 display = getMyDisplay();
				if (null == display) {
					return false;
				}
				LytDisplay lyt = display.getLyt();
				if (null == lyt) {
					return false;
				}
				
				// Compares through the preset mapping, so a display showing 1x3 marks the 1x2
				// preset as selected.
				DISPLAY_LAYOUT current = DisplayLayoutDataActionProvider.getLayoutFromLyt(lyt.getCols(), lyt.getRows());
				if (current == type) {
					return true;
				} else {
					return false;
				}
			}

			/**
			 * Same lookup as the chooser: the first display of the scope if a scope is set,
			 * otherwise of the provider, or null when there is none.
			 */
			private VisDisplay2 getMyDisplay() {
				List<VisDisplay2> displays;
				if (scope != null) {
					displays = getVisDisplays(scope);
				} else {
					displays = provider.getVisDisplays();
				}
				if (displays.isEmpty()) {
					return null;
				} else {
					return displays.get(0);
				}
			}
			
			@Override
			protected boolean isEnabledImpl() {
				// Enabled only in the variable main layout mode.
				return JVision2.getMainFrame().getLytMode() == MainLayoutType.variable;
			}

			@Override
			public String getCaption() {
				return MessageFormat.format(Messages.getString("CustomActions1.displayLayout.displayLayout.Caption"), type.getLayoutString());
			}

			@Override
			public String getToolTipText() {
				return MessageFormat.format(Messages.getString("CustomActions1.displayLayout.displayLayout.ToolTip"), type.getLayoutString());
			}

			@Override
			public boolean perform(Component uiComponent) {
				// Re-selecting the active preset only restores its pressed state and reports not
				// performed; a preset shown for a nearby grid, e.g. 1x2 for 1x3, is still applied.
				if (isSelectable() && isSelected()
						&& getMyDisplay().getLyt().getCols() == type.getDimensions()[0]
						&& getMyDisplay().getLyt().getRows() == type.getDimensions()[1]) {
					forcedSelectionChanged();
					return false;
				} else {
					notifyActionPerformed();
				}

				int[] dims = type.getDimensions(); 
			
				VisDisplay2 display = getMyDisplay();
				if (display == null) {
					return false;
				}
				
				// Synchronized displays all take the grid and drop their saved layout state; an
				// unsynchronized display only gets the new grid.
				if (display.isSynchronized()) {
					for (VisDisplay2 vd : SynchronizationManager.getInstance().getSynchronizedDisplays()) {
						vd.setLytMode(dims[0], dims[1]);
						vd.getLyt().clearSavedStateLyt();
						vd.repaint();
					}
				} else {
					display.setLytMode(dims[0], dims[1]);
					display.repaint();
				}
				
				try {
					// The instanceof check also skips a null result, so the chooser caption
					// refreshes only when a chooser action exists for this display. Lookup errors
					// are logged and the method still returns true.
					PAction action = PActionRegistry.getDataAction(DisplayLayoutChooserDataAction.ID, display);
					if (action instanceof DisplayLayoutChooserDataAction.DisplayLayoutChooserAction) {
						((DisplayLayoutChooserDataAction.DisplayLayoutChooserAction) action).updateComponent();
					}
				} catch (Exception e) {
					log.error(null, e);
				}

				return true;
			}
			
		}
		
	}
	
}
