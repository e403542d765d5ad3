/*
 * Builds a split button inside a transparent panel: an action button shows and runs the current
 * action, and an arrow button opens a popup listing every action given. Choosing a menu entry runs
 * that action and then makes it the action button's current action. With null or empty actions
 * nothing is created and the button and menu fields stay null. The arrow's colour defaults to
 * white.
 */
package com.renvorio.pacs.listtext.swingx.controls;

import com.renvorio.pacs.base.swing.IComponentFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class DropDownButtonComponent extends JPanel {
	
	private JPopupMenu popupMenu;
	private JButton actionButton, arrowButton;
	private Color color;
	
	public DropDownButtonComponent(IComponentFactory componentFactory, Action... actions) {
		this(componentFactory, null, actions);
	}
	
	public DropDownButtonComponent(IComponentFactory componentFactory, Color color, Action... actions)
	{
		if (actions != null && actions.length > 0)
		{
			this.color = (color == null) ? Color.white : color;
			
			createButtonComponents(componentFactory, actions);
			createPopupMenu(componentFactory, actions);
		}
	}

	
	/**
	 * The popup is created before the arrow listener is attached, so the listener always has a
	 * menu to show. The menu opens at the panel's left edge, just below its preferred height.
	 */
	private void createButtonComponents(IComponentFactory componentFactory, Action... actions)
	{
		actionButton = componentFactory.createButton();
		arrowButton = componentFactory.createButton();
		
		popupMenu = new JPopupMenu();
		
		setActionButton(actions);
		setArrowButton();
		
		arrowButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent actionEvent)
			{
				popupMenu.show(DropDownButtonComponent.this, 0, (int)DropDownButtonComponent.this.getPreferredSize().getHeight());
			}
		});
		
		add(actionButton);
		add(arrowButton);
		setOpaque( false );
	}
	
	/**
	 * Each action is loaded into the button in turn so its preferred width can be measured, and
	 * the widest is then fixed as the preferred size so the button does not resize when the
	 * current action changes. With widths of 60, 85 and 70 the result is 85. The height comes from
	 * the last action measured, and the first action is shown at the end.
	 */
	private void setActionButton(Action[] actions)
	{
		actionButton.setContentAreaFilled(false);
		actionButton.setFocusPainted(true);
		actionButton.setBorder(null);
		actionButton.setBorderPainted(false);
		actionButton.setMargin(new Insets(0, 0, 0, 0));

		int maxWidth = 0;
		
		for(int i = 0; i < actions.length; i++)
		{
			actionButton.setIcon((Icon) actions[i].getValue("SmallIcon"));
			actionButton.setText((String) actions[i].getValue("Name"));
			
			if(actionButton.getPreferredSize().getWidth() > maxWidth)
				maxWidth = (int) actionButton.getPreferredSize().getWidth();
		}
		
		actionButton.setPreferredSize(new Dimension(maxWidth, (int) actionButton.getPreferredSize().getHeight()));
		
		updateActionButton(actions[0]);
	}
	
	/**
	 * setAction makes clicks run this action. The "SmallIcon" and "Name" keys are the values of
	 * Action.SMALL_ICON and Action.NAME.
	 */
	private void updateActionButton(Action action)
	{
		actionButton.setAction(action);
		actionButton.setIcon((Icon) action.getValue("SmallIcon"));
		actionButton.setText((String) action.getValue("Name"));
	}
	
	private void setArrowButton()
	{
		arrowButton.setIcon(ArrowIcon.getDownArrowIcon(color));		
		// The empty border leaves a 7-pixel gap to the left of the arrow.
		arrowButton.setBorder(BorderFactory.createEmptyBorder(0, 7, 0, 0));
		arrowButton.setBorderPainted(false);
		arrowButton.setContentAreaFilled(false);
	}
	
	private void createPopupMenu(IComponentFactory componentFactory, Action[] actions)
	{
		for(int i = 0; i < actions.length; i++)
		{
			JMenuItem menuItem = componentFactory.createMenuItem(new PopupMenuAction(actions[i]));
			
			popupMenu.add(menuItem);
		}
	}

	/**
	 * Copies the delegate's name, small icon and short description to the menu item. It is an
	 * inner class so a selection can call updateActionButton, and the delegate runs before it
	 * becomes the shown action.
	 */
	private class PopupMenuAction extends AbstractAction
	{
		private final Action delegate;

		public PopupMenuAction(Action delegate) {
			super((String)delegate.getValue(NAME), (Icon)delegate.getValue(SMALL_ICON));
			this.delegate = delegate;
			this.putValue(SHORT_DESCRIPTION, delegate.getValue(SHORT_DESCRIPTION));
		}

		@Override
		public void actionPerformed(ActionEvent event)
		{
			delegate.actionPerformed(event);
			updateActionButton(delegate);
		}
	}
}
