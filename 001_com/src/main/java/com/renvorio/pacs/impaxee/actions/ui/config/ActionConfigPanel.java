/*
 * Builds a panel with a disabled description label on top and a tabbed pane below that holds four
 * configuration panels, one for each toolbar or menu model passed in. The constructor has to
 * create the components before it adds tabs and lays them out, and only then picks the start tab,
 * because setSelectedScope needs the tabbed pane and the panels to exist. Scope selection maps an
 * ActionUIScope value to one of the tabs. A scope with no mapping leaves the current tab as it is.
 */
package com.renvorio.pacs.impaxee.actions.ui.config;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIScope;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.toptoolbar.TopToolbarConfigModel;
import com.renvorio.pacs.impaxee.toptoolbar.TopToolbarConfigPanel;
import com.renvorio.pacs.impaxee.vismenu.VisMenuButtonsConfigModel;
import com.renvorio.pacs.impaxee.vismenu.VisMenuButtonsConfigPanel;
import com.renvorio.pacs.impaxee.vismenu.VisMenuItemsConfigModel;
import com.renvorio.pacs.impaxee.vismenu.VisMenuItemsConfigPanel;
import com.renvorio.pacs.impaxee.vistoolbar.VisDisplayToolbarConfigModel;
import com.renvorio.pacs.impaxee.vistoolbar.VisDisplayToolbarConfigPanel;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Use this panel to display the configuration of the actions.
 * 
 * @see ActionUIScope
 */
@SuppressWarnings("serial")
public class ActionConfigPanel extends JPanel {
	/**
	 * Models supplied by the caller; createComponents hands each one to its matching config panel.
	 */
	private TopToolbarConfigModel topToolbarModel;
	private VisMenuItemsConfigModel visMenuItemsModel;
	private VisMenuButtonsConfigModel visMenuButtonsModel;
	private VisDisplayToolbarConfigModel visDisplayToolbarModel;
	private JLabel infoLabel;
	/**
	 * Last requested scope; setSelectedScope turns null into TopToolbar, so the field is non-null
	 * once the constructor has finished.
	 */
	private ActionUIScope selectedScope;
	private JTabbedPane tabbedPane; 
	private TopToolbarConfigPanel topToolbarPanel;
	private VisMenuItemsConfigPanel visMenuItemsPanel;
	private VisMenuButtonsConfigPanel visMenuButtonsPanel;
	private VisDisplayToolbarConfigPanel visDisplayToolbarPanel;

	/**
	 * Creates a new action configuration panel.
	 * 
	 * @param topToolbarModel
	 * @param visMenuItemsModel
	 * @param visMenuButtonsModel
	 * @param visDisplayToolbarModel
	 */
	public ActionConfigPanel(TopToolbarConfigModel topToolbarModel,
			VisMenuItemsConfigModel visMenuItemsModel,
			VisMenuButtonsConfigModel visMenuButtonsModel,
			VisDisplayToolbarConfigModel visDisplayToolbarModel) {
		// Without an explicit scope the panel opens on the top toolbar tab.
		this(topToolbarModel, visMenuItemsModel, visMenuButtonsModel, visDisplayToolbarModel, ActionUIScope.TopToolbar);
	}

	/**
	 * Creates the action configuration panel and sets the scope to display.
	 * 
	 * @param scope
	 *            The scope to show initialy
	 */
	public ActionConfigPanel(TopToolbarConfigModel topToolbarModel,
			VisMenuItemsConfigModel visMenuItemsModel,
			VisMenuButtonsConfigModel visMenuButtonsModel,
			VisDisplayToolbarConfigModel visDisplayToolbarModel,
			ActionUIScope scope) {
		this.topToolbarModel = topToolbarModel;
		this.visMenuItemsModel = visMenuItemsModel;
		this.visMenuButtonsModel = visMenuButtonsModel;
		this.visDisplayToolbarModel = visDisplayToolbarModel;
		// Order matters: initComponents adds the panels as tabs, so they must exist first, and
		// setSelectedScope can only select tabs that have already been added.
		createComponents();
		initComponents();
		installLayout();
		setSelectedScope(scope);
	}
	
	/**
	 * Create all child components.
	 */
	private void createComponents()
	{
		infoLabel = ComponentFactory.instance.createLabel(Messages.getString("ActionConfigDialog.Description")); //$NON-NLS-1$
		infoLabel.setEnabled(false);
		tabbedPane = ComponentFactory.instance.createTabbedPane( 1, 1 );
		// All four panels share the single ComponentFactory instance.
		topToolbarPanel = new TopToolbarConfigPanel( topToolbarModel, ComponentFactory.instance );
		visMenuItemsPanel = new VisMenuItemsConfigPanel( visMenuItemsModel, ComponentFactory.instance );
		visMenuButtonsPanel = new VisMenuButtonsConfigPanel( visMenuButtonsModel, ComponentFactory.instance );
		visDisplayToolbarPanel = new VisDisplayToolbarConfigPanel( visDisplayToolbarModel, ComponentFactory.instance );
	}
	
	private void initComponents()
	{
		infoLabel.setEnabled( false );
		// The order of these calls fixes the tab indexes: top toolbar, menu items, menu buttons,
		// display toolbar.
		tabbedPane.addTab(Messages.getString("ActionConfigDialog.Scope.TopToolbar"), topToolbarPanel ); //$NON-NLS-1$
        tabbedPane.addTab(Messages.getString("ActionConfigDialog.Scope.VisMenu.Items"), visMenuItemsPanel ); //$NON-NLS-1$
        tabbedPane.addTab(Messages.getString("ActionConfigDialog.Scope.VisMenu.Buttons"), visMenuButtonsPanel ); //$NON-NLS-1$
        tabbedPane.addTab(Messages.getString("ActionConfigDialog.Scope.DisplayToolbar"), visDisplayToolbarPanel ); //$NON-NLS-1$
        // selectedScope is still null here, so this call only sets the field to TopToolbar and
        // selects no tab; the constructor's later call picks the tab.
        setSelectedScope( selectedScope );
	}
	
	private void installLayout()
	{
		setLayout(new BorderLayout( 0, 10 ) );
		add( infoLabel, BorderLayout.NORTH );
		add( tabbedPane, BorderLayout.CENTER );
	}

	public void setSelectedScope(ActionUIScope scope) {
		this.selectedScope = scope != null ? scope : ActionUIScope.TopToolbar;
		// The branches test the argument, not the stored field, so a null scope changes no tab
		// even though the field becomes TopToolbar. VisMenu selects the menu items tab, and no
		// scope selects the menu buttons tab.
		if (ActionUIScope.TopToolbar.equals(scope)) {
			tabbedPane.setSelectedComponent(topToolbarPanel);
		} else if (ActionUIScope.VisMenu.equals(scope)) {
			tabbedPane.setSelectedComponent(visMenuItemsPanel);
		} else if (ActionUIScope.DisplayToolbar.equals(scope)) {
			tabbedPane.setSelectedComponent(visDisplayToolbarPanel);
		}
	}
}
