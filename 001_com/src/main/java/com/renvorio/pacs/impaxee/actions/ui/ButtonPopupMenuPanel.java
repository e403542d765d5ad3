/*
 * Shows a set of buttons as icon-only cells inside a popup menu, either as a grid sized from
 * column limits or as a left-aligned flowing row capped at a width. The outer panel is the menu
 * element placed in the popup. Its only sub-element is the inner ButtonPanel, whose sub-elements
 * are per-button wrappers kept in insertion order. The menu selection manager arms or disarms each
 * button's model through its wrapper. One handler per ButtonPanel sets the popup as the selected
 * path when the mouse enters a button, and clears the path on a click or an action.
 */
package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.impaxee.gui.ComponentFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

public class ButtonPopupMenuPanel extends JPanel implements MenuElement {
	private ButtonPanel buttonPanel;

	/**
	 * Grid variant, which keeps the default opacity; the flow variant below turns it off.
	 */
	private ButtonPopupMenuPanel(JPopupMenu popupMenu, Collection<AbstractButton> buttons, int minColumns, int maxColumns) {
		super(new BorderLayout(0, 0));
		buttonPanel = new ButtonPanel(buttons, minColumns, maxColumns);

		setBorder(ComponentFactory.instance.createEmptyBorder(2));
		// The button panel and every button inherit this popup, so getComponentPopupMenu on a
		// button resolves to it.
		setComponentPopupMenu(popupMenu);
		// WEST keeps the button panel at its preferred width instead of stretching it across the
		// popup.
		add(buttonPanel, BorderLayout.WEST);
	}

	
	private ButtonPopupMenuPanel(JPopupMenu popupMenu, Collection<AbstractButton> buttons, int maxWidth) {
		super(new BorderLayout(0, 0));
		buttonPanel = new ButtonPanel(buttons, maxWidth);

		setOpaque(false);
		setBorder(ComponentFactory.instance.createEmptyBorder(2));
		setComponentPopupMenu(popupMenu);
		add(buttonPanel, BorderLayout.WEST);
	}
	
	
	public static ButtonPopupMenuPanel create(JPopupMenu popupMenu, Collection<AbstractButton> buttons, int minColumns, int maxColumns) {
		return new ButtonPopupMenuPanel(popupMenu, buttons, minColumns, maxColumns);
	}
	
	
	public static ButtonPopupMenuPanel create(JPopupMenu popupMenu, Collection<AbstractButton> buttons, int maxWidth) {
		return new ButtonPopupMenuPanel(popupMenu, buttons, maxWidth);
	}
	
	
	/**
	 * Returns the key set of the LinkedHashMap directly, in the order the buttons were given.
	 */
	public Collection<AbstractButton> getButtons() {
		return buttonPanel.getButtons();
	}
	

	@Override
	public Component getComponent() {
		return this;
	}


	@Override
	public MenuElement[] getSubElements() {
		// Lets the menu selection manager descend through the button panel to the per-button
		// wrappers.
		return new MenuElement[] { buttonPanel };
	}


	@Override
	public void menuSelectionChanged(boolean isIncluded) {
		// nothing to do
	}


	@Override
	public void processKeyEvent(KeyEvent event, MenuElement[] path, MenuSelectionManager manager) {
		// nothing to do
	}


	@Override
	public void processMouseEvent(MouseEvent event, MenuElement[] path, MenuSelectionManager manager) {
		// nothing to do
	}


	private static class ButtonPanel extends JPanel implements MenuElement {
		private Map<AbstractButton,MenuElement> menuMap;
		private MenuVisibilityHandler menuVisibilityHandler;
		/**
		 * Stays -1 for grid layouts; it is only read when the layout is a FlowLayout, which only
		 * the maxWidth constructor creates.
		 */
		private int maxWidth = -1;
		
		public ButtonPanel(Collection<AbstractButton> buttons, int minColumns, int maxColumns) {
			// A null collection counts as zero buttons, and init then adds none.
			super(createLayout(buttons != null ? buttons.size() : 0, minColumns, maxColumns));
			init(buttons);
		}		
		
		public ButtonPanel(Collection<AbstractButton> buttons, int maxWidth) {
			super(createLayout(maxWidth));
			this.maxWidth = maxWidth;
			init(buttons);
		}

		
		public Collection<AbstractButton> getButtons() {
			return menuMap.keySet();
		}

		
		/**
		 * FlowLayout reports one long row, so the row count is estimated from the total width. For
		 * example, width 250 and maxWidth 100 give ceil(2.5) = 3 rows, so the result is 100 wide
		 * and three times as tall.
		 */
		@Override
		public Dimension getPreferredSize() {	
			Dimension prefSize = super.getPreferredSize();
			if(getLayout() instanceof FlowLayout && prefSize.width > maxWidth) {				
				int rows = (int)Math.ceil((double)prefSize.width / maxWidth);
				prefSize.width = maxWidth;
				prefSize.height *= rows;
			}
			return prefSize;
		}
		
		
		@Override
		public Component getComponent() {
			return this;
		}

		
		@Override
		public MenuElement[] getSubElements() {
			return menuMap.values().toArray(new MenuElement[0]);
		}
		

		@Override
		public void menuSelectionChanged(boolean isIncluded) {
			// nothing to do
		}


		@Override
		public void processKeyEvent(KeyEvent event, MenuElement[] path, MenuSelectionManager manager) {
			// nothing to do
		}


		@Override
		public void processMouseEvent(MouseEvent event, MenuElement[] path, MenuSelectionManager manager) {
			// nothing to do
		}


		private void init(Collection<AbstractButton> buttons) {
			menuMap = new LinkedHashMap<>();
			menuVisibilityHandler = new MenuVisibilityHandler();

			setOpaque(false);

			// Right-clicks on the panel's gaps then show the outer panel's popup.
			setInheritsPopupMenu(true);
			
			if(buttons != null) {
				for(AbstractButton button : buttons) {
					menuMap.put(button, createMenuElement(button));
					prepareButton(button);
					add(button);
				}
			}
		}

		/**
		 * Each button drops its text, inherits the shared popup, and reports mouse and action
		 * events to the shared handler.
		 */
		private void prepareButton(AbstractButton button) {
			button.setText(null); // icon only
			button.setInheritsPopupMenu(true); // allow popup even with separate popups
			button.addMouseListener(menuVisibilityHandler);
			button.addActionListener(menuVisibilityHandler);
		}
		
		
		/**
		 * With minColumns 3 and maxColumns 4: n = 3 gives 1 column and 3 rows; n = 4 gives 4
		 * columns and 1 row; n = 10 gives 4 columns and ceil(10/4) = 3 rows. With n = 0 the result
		 * is 1 column and 0 rows, and GridLayout treats 0 rows as unbounded.
		 */
		private static GridLayout createLayout(int n, int minColumns, int maxColumns) {
			int cols = n <= minColumns ? 1 : n <= maxColumns ? n : maxColumns;
			int rows = n <= minColumns ? n : n <= cols ? 1 : (int)Math.ceil((double)n / (double)cols);
			return new GridLayout(rows, cols, 2, 2); 
		}
		
		/**
		 * Uses a left-aligned flow with 2 px gaps; the width cap is applied in getPreferredSize.
		 */
		private static FlowLayout createLayout(int maxSize) {
			return new FlowLayout(FlowLayout.LEFT, 2, 2);			
		}
		
		
		private static MenuElement createMenuElement(final AbstractButton button) {
			return new MenuElement() {
				@Override
				public Component getComponent() {
					return button;
				}
	
	
				@Override
				public MenuElement[] getSubElements() {
					return new MenuElement[0];
				}
	
	
				// Writes the model only when its armed state differs from the inclusion the
				// manager reports.
				@Override
				public void menuSelectionChanged(boolean isIncluded) {
					ButtonModel model = button.getModel();
					if(model.isArmed() != isIncluded) {
						model.setArmed(isIncluded);
					}
				}
	
	
				@Override
				public void processKeyEvent(KeyEvent event, MenuElement[] path, MenuSelectionManager manager) {
					// nothing to do
				}
	
	
				@Override
				public void processMouseEvent(MouseEvent event, MenuElement[] path, MenuSelectionManager manager) {
					// nothing to do
				}
			};
		}
		
	}
	
	
	private static class MenuVisibilityHandler extends MouseAdapter implements ActionListener {

		@Override
		public void mouseEntered(MouseEvent mE) {
			// The cast holds because prepareButton attaches this handler only to AbstractButtons.
			AbstractButton button = (AbstractButton) mE.getComponent();
			JPopupMenu popupMenu = button.getComponentPopupMenu();

			// Replaces the whole selected path with the popup alone, so any element selected
			// deeper in it is told it left the selection.
			MenuSelectionManager.defaultManager().setSelectedPath(
					new MenuElement[] { popupMenu });
		}
		
		@Override
		public void mouseClicked(MouseEvent mE) {
			// Clearing the selected path ends menu selection, which closes the popup after a
			// button is pressed.
			MenuSelectionManager.defaultManager().clearSelectedPath();			
		}
		
		@Override
		public void actionPerformed(ActionEvent aE) {
			// Covers activations that come as action events, such as keyboard presses, as well as
			// clicks.
			MenuSelectionManager.defaultManager().clearSelectedPath();			
		}
	}
}
