/*
 * Builds the Swing panel that edits one screen's layout settings and writes every change straight
 * into the IScreenLayoutDefinition and OrderHangingScreen passed to the constructor. It has
 * toggle-button rows for stripe row layouts, stripe column layouts and variable layouts, plus a
 * layout chooser dropdown, an order-hanging start strategy combo box and an "only one study"
 * checkbox. setScreenLayout decides which rows are visible from the MainLayoutType and selects the
 * matching buttons. storeScreenLayout turns the button state back into a layout string. Each real
 * change calls the hanging listener, and layout clicks are also passed to the owning
 * ScreenTreeNode once setOwner has been called.
 */
package com.renvorio.pacs.impaxee.hanging.gui.advanced;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.ui.DropDownButton;
import com.renvorio.pacs.impaxee.actions.ui.LayoutChooserPopupMenu;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IHangingProtocolManipulationListener;
import com.renvorio.pacs.impaxee.hanging.model.IScreenLayoutDefinition;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.hanging.model.enums.OrderHangingScreenStartDSStrategy;
import com.renvorio.pacs.impaxee.hanging.model.enums.VariableLayout;
import com.renvorio.pacs.impaxee.hanging.model.xml.OrderHangingScreen;
import com.renvorio.pacs.impaxee.hanging.runtime.ISnapshotDefinition;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.tools.CompareUtils;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Reacts to activation events only for its own owner node; it edits the layout and order-hanging
 * objects it was given in place rather than building new ones.
 */
public final class ScreenSettingsPanel extends JPanel implements IActivationStateTreeListener{

	/**
	 * These button arrays run parallel to their tables: index i of stripeLayoutButtons stands for
	 * stripeLayouts[i], stripeLayoutColsButtons[i] for stripeCols[i], and variableLayoutButtons[i]
	 * for VARIABLE_LAYOUTS[i].
	 */
	private JToggleButton[] stripeLayoutButtons;
	private JToggleButton[] stripeLayoutColsButtons;
	private JToggleButton[] variableLayoutButtons;
	private DropDownButton variableLayoutDropdown;
	private JComboBox<OrderHangingScreenStartDSStrategyWrapper> orderHangingComboBox;
	private JCheckBox onlyOneStudyChkBox;
	/**
	 * Stays null until setOwner is called; while it is null, button clicks still store the layout
	 * but nothing is sent to the tree.
	 */
	private ScreenTreeNode owner;
	private final Icon[] stripeLayoutIcons;
	private final Icon[] stripeLayoutColsIcons;
	private final Icon[] variableLayoutIcons;
	
	/**
	 * The order fixes both the button order and the index mapping; entry 0 is the fallback type
	 * when the variable branch of storeScreenLayout finds no selection and no dropdown text.
	 */
	private static final VariableLayout[] VARIABLE_LAYOUTS = {
			VariableLayout.LAYOUT_1x1,
			VariableLayout.LAYOUT_1x2,
			VariableLayout.LAYOUT_2x1,
			VariableLayout.LAYOUT_1plus2,
			VariableLayout.LAYOUT_2plus1,
			VariableLayout.LAYOUT_1over2,
			VariableLayout.LAYOUT_2over1,
			VariableLayout.LAYOUT_2x2
	};
		
	/**
	 * Row layouts for stripe mode; the last character picks the icon, so "1x3" loads
	 * icon_stripe_layout_rows3.svg, and the chosen entry is what gets stored as the screen's
	 * layout string.
	 */
	private static String[] stripeLayouts = {		
			"1x1",
			"1x2",
			"1x3",
			"1x4",
			"1x5",
			"1x6",
			"1x7",
			"1x8"
	};
	/**
	 * Column layouts for stripe mode; the first character picks the icon, so "4x1" loads
	 * icon_stripe_layout_cols4.svg, and the chosen entry goes to owner.displayLayoutChanged.
	 */
	private static String[] stripeCols = {		
			"1x1",
			"2x1",
			"3x1",
			"4x1",
			"5x1",
			"6x1",
			"7x1",
			"8x1"
	};
	//Display Layout entries were mixed
	private static String[] oldStripeLayouts = {
			"1x1",
			"2x1",
			"3x1",
			"4x1",
			"5x1",
			"6x1",
			"7x1",
			"8x1"	
	};
	/**
	 * The old tables hold the swapped forms and are searched only after the current table misses,
	 * so a column value of "1x4" still resolves to index 3, which is "4x1".
	 */
	private static String[] oldStripeCols = {		
			"1x1",
			"1x2",
			"1x3",
			"1x4",
			"1x5",
			"1x6",
			"1x7",
			"1x8"
	};

	private ButtonGroup buttonGroupStripeLayout;
	private ButtonGroup buttonGroupStripeCols;
	private ButtonGroup buttonGroupVariableLayout;
	private IScreenLayoutDefinition screenLayout;
	private JPanel panelStripeLayoutButtons;
	private JPanel panelStripeColsButtons;
	private JPanel panelVariableLayoutButtons;
	/**
	 * Null until the first setScreenLayout call; together with the stored layout string it decides
	 * whether setScreenLayout has anything to do.
	 */
	private MainLayoutType currentScreenLayoutType;
	private JLabel labelStripeScreenLayout;
	private JLabel labelStripeDisplayLayout;
	private JLabel labelVariableScreenLayout;
	/**
	 * Shared by every instance; the combo box shows each wrapper's description, and entry 0 is the
	 * fallback when getRightWrapper finds no match.
	 */
	private static OrderHangingScreenStartDSStrategyWrapper[] orderHangingScreenStartDSStrategies = {
			new OrderHangingScreenStartDSStrategyWrapper(OrderHangingScreenStartDSStrategy.CURRENT_DISPLAY_SET),
			new OrderHangingScreenStartDSStrategyWrapper(OrderHangingScreenStartDSStrategy.CURRENT_STUDY),
			new OrderHangingScreenStartDSStrategyWrapper(OrderHangingScreenStartDSStrategy.BASE_STUDY),
			new OrderHangingScreenStartDSStrategyWrapper(OrderHangingScreenStartDSStrategy.FIRST_PRIOR),
			new OrderHangingScreenStartDSStrategyWrapper(OrderHangingScreenStartDSStrategy.SECOND_PRIOR),
			new OrderHangingScreenStartDSStrategyWrapper(OrderHangingScreenStartDSStrategy.THIRD_PRIOR),
			new OrderHangingScreenStartDSStrategyWrapper(OrderHangingScreenStartDSStrategy.FOURTH_PRIOR),
			new OrderHangingScreenStartDSStrategyWrapper(OrderHangingScreenStartDSStrategy.FIFTH_PRIOR),
			new OrderHangingScreenStartDSStrategyWrapper(OrderHangingScreenStartDSStrategy.OLDEST_PRIOR)
	};

	private JLabel labelOrderHanging;
	private IHangingProtocolManipulationListener imageHangingChangeListener;
	/**
	 * Null until the first kindOfHangingChanged call, so that first call always applies the
	 * visibility.
	 */
	private Boolean isOrderHanging;
	private OrderHangingScreen orderHangingScreen;
	
	/**
	 * Takes the screen layout type from the snapshot's layout and passes everything else on
	 * unchanged.
	 */
	public ScreenSettingsPanel(ISnapshotDefinition snapshot, IScreenLayoutDefinition screenLayout, OrderHangingScreen orderHangingScreen, boolean isOrderHanging, IHangingProtocolManipulationListener imageHangingChangeListener, IComponentFactory componentFactory) {
		this(snapshot.getLayout().getType(), screenLayout, orderHangingScreen, isOrderHanging, imageHangingChangeListener, componentFactory);
	}
	
	/**
	 * orderHangingScreen must not be null, because its strategy is read during construction.
	 * Neither screenLayout nor orderHangingScreen is written while the panel is built, because the
	 * initial setScreenLayout call does not store and the combo listener is added only after the
	 * first selection.
	 */
	public ScreenSettingsPanel(MainLayoutType screenLayoutType, IScreenLayoutDefinition screenLayout, OrderHangingScreen orderHangingScreen, boolean isOrderHanging, IHangingProtocolManipulationListener imageHangingChangeListener, IComponentFactory componentFactory) {
		
		this.screenLayout = screenLayout;
		this.orderHangingScreen = orderHangingScreen;
		this.imageHangingChangeListener = imageHangingChangeListener;
		
		setBorder(componentFactory.createTitledBorder(Messages.getString("ScreenSettingsPanel.ScreenSettings")));
		setLayout(new FlowLayout(FlowLayout.LEFT));
		setOpaque(false);

		JPanel panelGB = ComponentFactory.instance.createPanel(new GridBagLayout());

		panelStripeLayoutButtons = ComponentFactory.instance.createPanel();
		panelStripeColsButtons = ComponentFactory.instance.createPanel();
		panelVariableLayoutButtons = ComponentFactory.instance.createPanel();

		panelStripeLayoutButtons.setLayout(new BoxLayout(panelStripeLayoutButtons, BoxLayout.X_AXIS));
		panelStripeColsButtons.setLayout(new BoxLayout(panelStripeColsButtons, BoxLayout.X_AXIS));
		panelVariableLayoutButtons.setLayout(new BoxLayout(panelVariableLayoutButtons, BoxLayout.X_AXIS));

		IAIconFactory iconFactory = new IAIconFactory(componentFactory, 32);

		stripeLayoutIcons = new Icon[stripeLayouts.length];
		for (int i = 0; i < stripeLayouts.length; i++) {
			// The stripe row icon name uses the last character of each stripe layout string.
			stripeLayoutIcons[i] = iconFactory.loadIcon("icon_stripe_layout_rows" + stripeLayouts[i].charAt(stripeLayouts[i].length() - 1) + ".svg");
		}

		stripeLayoutColsIcons = new Icon[stripeCols.length];
		for (int i = 0; i < stripeCols.length; i++) {
			stripeLayoutColsIcons[i] = iconFactory.loadIcon("icon_stripe_layout_cols" + stripeCols[i].charAt(0) + ".svg");
		}

		variableLayoutIcons = new Icon[VARIABLE_LAYOUTS.length];
		for (int i = 0; i < VARIABLE_LAYOUTS.length; i++) {
			variableLayoutIcons[i] = iconFactory.loadIcon("icon_variable_layout_" + VARIABLE_LAYOUTS[i].getID() + ".svg");
		}

		stripeLayoutButtons = new JToggleButton[stripeLayoutIcons.length];
		stripeLayoutColsButtons = new JToggleButton[stripeLayoutColsIcons.length];
		variableLayoutButtons = new JToggleButton[variableLayoutIcons.length];

		orderHangingComboBox = componentFactory.createComboBox(orderHangingScreenStartDSStrategies);
		// The checkbox starts from the stored flag and writes back on every click, notifying the
		// listener even if the value only goes back and forth.
		onlyOneStudyChkBox = componentFactory.createCheckBox(Messages.getString("ScreenSettingsPanel.OnlyOneStudy.Text"), null, screenLayout.getOnlyOneStudyEnabled());
		onlyOneStudyChkBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ScreenSettingsPanel.this.screenLayout.setOnlyOneStudyEnabled(onlyOneStudyChkBox.isSelected());
				informListener();
			}
		});

		buttonGroupStripeLayout = new ButtonGroup();
		buttonGroupStripeCols = new ButtonGroup();
		buttonGroupVariableLayout = new ButtonGroup();

		// One listener serves all three button rows; it tells them apart by comparing the event
		// source with each array.
		ScreenLayoutActionListener listener = new ScreenLayoutActionListener();
		for (int i = 0; i < stripeLayoutIcons.length; i++) {
			stripeLayoutButtons[i] = SnapshotSettingsPanel.createToggleButtonWithScaledIcon(componentFactory, stripeLayoutIcons[i]);
			stripeLayoutButtons[i].addActionListener(listener);
			buttonGroupStripeLayout.add(stripeLayoutButtons[i]);
			panelStripeLayoutButtons.add(stripeLayoutButtons[i]);
		}

		for (int i = 0; i < stripeLayoutColsIcons.length; i++) {
			stripeLayoutColsButtons[i] = SnapshotSettingsPanel.createToggleButtonWithScaledIcon(componentFactory, stripeLayoutColsIcons[i]);
			stripeLayoutColsButtons[i].addActionListener(listener);
			buttonGroupStripeCols.add(stripeLayoutColsButtons[i]);
			panelStripeColsButtons.add(stripeLayoutColsButtons[i]);
		}

		for (int i = 0; i < variableLayoutIcons.length; i++) {
			variableLayoutButtons[i] = SnapshotSettingsPanel.createToggleButtonWithScaledIcon(componentFactory, variableLayoutIcons[i]);
			variableLayoutButtons[i].addActionListener(listener);
			buttonGroupVariableLayout.add(variableLayoutButtons[i]);
			panelVariableLayoutButtons.add(variableLayoutButtons[i]);
		}

		// A layout picked from the popup goes through setScreenLayout with store=true and is then
		// sent to the owner. If the type and the stored string already match, setScreenLayout
		// returns early and nothing is stored, but the owner is still told.
		variableLayoutDropdown = new DropDownButton("", null, LayoutChooserPopupMenu.createPopupMenu(new LayoutChooserPopupMenu.ILayoutSelectionHandler() {

					@Override
					public void layoutSelected(LayoutChooserPopupMenu.ILayoutSelectionSource source) {
						String layout = source.toLayoutString();
						setScreenLayout(MainLayoutType.variable, layout, null, true);

						if (owner != null) {
							owner.screenLayoutChanged(layout);
						}
					}
				}), DropDownButton.Orientation.bottom);

		panelVariableLayoutButtons.add(variableLayoutDropdown);

		// The dropdown's height is taken from the first variable-layout button so the row lines
		// up, and its width is a scaled 100.
		variableLayoutDropdown.setPreferredSize(new Dimension(GUI.getScaledInt(100), (int) variableLayoutButtons[0].getPreferredSize().getHeight()));
		variableLayoutDropdown.setIcon(iconFactory.loadIcon("layout-configuration.svg"));

		labelStripeScreenLayout = componentFactory.createLabel(Messages.getString("ScreenSettingsPanel.ScreenLayout") + ":");
		labelStripeDisplayLayout = componentFactory.createLabel(Messages.getString("ScreenSettingsPanel.DisplayLayout") + ":");
		labelVariableScreenLayout = componentFactory.createLabel(Messages.getString("ScreenSettingsPanel.Layout") + ":");
		labelOrderHanging = componentFactory.createLabel(Messages.getString("ScreenSettingsPanel.OrderHangingDisplayedStudy") + ":");

		// Labels go in column 0 and controls in column 1, one per row from 0 to 3; the checkbox
		// spans both columns on row 4.
		panelGB.add(labelStripeScreenLayout, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panelGB.add(labelStripeDisplayLayout, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panelGB.add(labelVariableScreenLayout, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panelGB.add(panelStripeLayoutButtons, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panelGB.add(panelStripeColsButtons, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panelGB.add(panelVariableLayoutButtons, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panelGB.add(labelOrderHanging,new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panelGB.add(orderHangingComboBox, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panelGB.add(onlyOneStudyChkBox,new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		
		add(panelGB);
		
		// The column layout comes from the first display layout if there is one. When it stays
		// null, setScreenLayout falls back to the screen layout string.
		String columnLayout = null;
		if(screenLayout.displayLayoutCount() > 0){
			columnLayout = screenLayout.getDisplayLayout(0).getHorizontalXVertical();
		}
		
		// store=false keeps construction from writing to the model or firing the listener.
		setScreenLayout(screenLayoutType, screenLayout.getHorizontalXVertical(), columnLayout, false);
		// The selection is set before the item listener is added, so a stored strategy that is
		// null or unknown shows as the first wrapper without being written back.
		orderHangingComboBox.setSelectedItem(getRightWrapper(orderHangingScreen.getOrderHangingScreenStartDSStrategy()));
		orderHangingComboBox.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				// JComboBox fires a deselect and a select event for one change; comparing with the
				// stored value means the model is written and the listener called only once.
				OrderHangingScreenStartDSStrategy oldValue = ScreenSettingsPanel.this.orderHangingScreen.getOrderHangingScreenStartDSStrategy();
				Object selObject = orderHangingComboBox.getSelectedItem();
				if(selObject instanceof OrderHangingScreenStartDSStrategyWrapper){
					OrderHangingScreenStartDSStrategy newValue = ((OrderHangingScreenStartDSStrategyWrapper)selObject).getDelegate();
					if(!newValue.equals(oldValue)){
						ScreenSettingsPanel.this.orderHangingScreen.setOrderHangingScreenStartDSStrategy(newValue);
						informListener();
					}					
				}else if(oldValue != null){
					ScreenSettingsPanel.this.orderHangingScreen.setOrderHangingScreenStartDSStrategy(null);
					informListener();
				}
			}
		});
			
		// isOrderHanging is still null here, so this always sets the visibility of the combo box
		// and its label.
		kindOfHangingChanged(isOrderHanging);
	}

	@Override
	public void activationChanged(ActivationStateTreeNode activationStateTreeNode) {
		// Only the three button rows and the combo box follow the active state; the dropdown and
		// the checkbox are left as they are.
		if(CompareUtils.equals(activationStateTreeNode, owner)){
			final boolean isActive = activationStateTreeNode.isActive();
			for (JToggleButton btn : stripeLayoutButtons) {
				btn.setEnabled(isActive);
			}
			for (JToggleButton btn : stripeLayoutColsButtons) {
				btn.setEnabled(isActive);
			}
			for (JToggleButton btn : variableLayoutButtons) {
				btn.setEnabled(isActive);
			}
			orderHangingComboBox.setEnabled(isActive);
		}
	}
	
	/**
	 * The early return compares the requested type with the last applied type, and the requested
	 * string with the string stored in the model, not with the buttons. store=true then stores
	 * what the buttons and dropdown show, not the argument itself. The film type hides all three
	 * rows and their labels and selects nothing.
	 */
	public void setScreenLayout(MainLayoutType screenLayoutType, String horizontalXVertical, String columnLayout, boolean store) {
		if (screenLayoutType == currentScreenLayoutType && CompareUtils.equals(horizontalXVertical, screenLayout.getHorizontalXVertical())) {
			return;
		}
		currentScreenLayoutType = screenLayoutType;

		if (screenLayoutType == MainLayoutType.variable) {
			panelStripeColsButtons.setVisible(false);
			panelStripeLayoutButtons.setVisible(false);
			panelVariableLayoutButtons.setVisible(true);
			labelStripeDisplayLayout.setVisible(false);
			labelStripeScreenLayout.setVisible(false);
			labelVariableScreenLayout.setVisible(true);

			// If the string matches no variable button, all buttons stay cleared and the dropdown
			// shows the raw string; storeScreenLayout later reads it back from the dropdown text.
			int index = getIndexOfVariableLayout(horizontalXVertical);

			buttonGroupVariableLayout.clearSelection();
			String layoutDescription;
			if (index >= 0) {
				variableLayoutButtons[index].setSelected(true);
				layoutDescription = VARIABLE_LAYOUTS[index].getDescription();
			} else {
				layoutDescription = horizontalXVertical;
			}
			variableLayoutDropdown.setText(layoutDescription);

		} else if (screenLayoutType == MainLayoutType.film) {
			panelStripeColsButtons.setVisible(false);
			panelStripeLayoutButtons.setVisible(false);
			panelVariableLayoutButtons.setVisible(false);
			labelStripeDisplayLayout.setVisible(false);
			labelStripeScreenLayout.setVisible(false);
			labelVariableScreenLayout.setVisible(false);
		} else if (screenLayoutType == MainLayoutType.stripe) {
			panelStripeColsButtons.setVisible(true);
			panelStripeLayoutButtons.setVisible(true);
			panelVariableLayoutButtons.setVisible(false);
			labelStripeDisplayLayout.setVisible(true);
			labelStripeScreenLayout.setVisible(true);
			labelVariableScreenLayout.setVisible(false);
			
		    int index = getIndexOfStripeLayout(horizontalXVertical);
			// The old selection is cleared first, and one button is always selected right after,
			// so the row is never left empty.
			if (buttonGroupStripeLayout.getSelection()!=null){
				buttonGroupStripeLayout.getSelection().setSelected(false);
			}
			if (index >= 0) {
				stripeLayoutButtons[index].setSelected(true);
			} else {
				// An unknown or null row layout falls back to the first button, "1x1".
				stripeLayoutButtons[0].setSelected(true);
			}
			
			// With no column layout, the screen layout string is reused: stripe "1x3" misses
			// stripeCols, hits oldStripeCols at index 2, and selects the "3x1" column button.
			if(columnLayout == null) {
				columnLayout = horizontalXVertical;
			}			
			
			    index = getIndexOfStripeCols(columnLayout);
				if (buttonGroupStripeCols.getSelection()!=null){
					buttonGroupStripeCols.getSelection().setSelected(false);
				}
				if (index >= 0) {
					stripeLayoutColsButtons[index].setSelected(true);
				} else {
					stripeLayoutColsButtons[0].setSelected(true);
				}
		}
		
		if(store){
			storeScreenLayout();
		}
	}

	/**
	 * Matches VARIABLE_LAYOUTS by getType, ignoring case; returns -1 for null or no match.
	 */
	private int getIndexOfVariableLayout(String horizontalXVertical) {
		if (horizontalXVertical != null) {
			for (int i = 0; i < VARIABLE_LAYOUTS.length; i++) {
				if (VARIABLE_LAYOUTS[i].getType().equalsIgnoreCase(horizontalXVertical)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Searches the current table first and the swapped old table second, so "1x3" and "3x1" both
	 * give index 2; "1x1" gives 0 from the first table.
	 */
	private int getIndexOfStripeLayout(String horizontalXVertical) {
		if (horizontalXVertical != null) {
			for (int i = 0; i < stripeLayouts.length; i++) {
				if (stripeLayouts[i].equalsIgnoreCase(horizontalXVertical)) {
					return i;
				}
			}
			for (int i = 0; i < oldStripeLayouts.length; i++) {
				if (oldStripeLayouts[i].equalsIgnoreCase(horizontalXVertical)) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Static so that correctStripeCols can use it without an instance.
	 */
	private static int getIndexOfStripeCols(String horizontalXVertical){
		if (horizontalXVertical != null) {
			for (int i = 0; i < stripeCols.length; i++) {
				if (stripeCols[i].equalsIgnoreCase(horizontalXVertical)) {
					return i;
				}
			}
			for (int i = 0; i < oldStripeCols.length; i++) {
				if (oldStripeCols[i].equalsIgnoreCase(horizontalXVertical)) {
					return i;
				}
			}
		}
		return -1;
	}

	private class ScreenLayoutActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// The layout is stored before the owner check, so clicks update the model even with no
			// owner. A column click also runs this, but it changes no row button, so nothing is
			// written unless the stored string differed already; the column value reaches only the
			// owner.
			storeScreenLayout();
			
			if(owner == null){
				return;
			}

			Object source = e.getSource();
			for (int i = 0; i < stripeLayoutButtons.length; i++) {
				if (source == stripeLayoutButtons[i]) {
					owner.screenLayoutChanged(stripeLayouts[i]);
				}
			}

			for (int i = 0; i < variableLayoutButtons.length; i++) {
				if (source == variableLayoutButtons[i]) {
					owner.screenLayoutChanged(VARIABLE_LAYOUTS[i].getType());
					// The dropdown shows the description of the chosen variable layout, so later
					// reads of its text in storeScreenLayout are only reached when no button is
					// selected.
					variableLayoutDropdown.setText(VARIABLE_LAYOUTS[i].getDescription());
				}
			}
			
			for(int i = 0; i<stripeLayoutColsButtons.length;i++){
				if (source == stripeLayoutColsButtons[i]) {
					owner.displayLayoutChanged(MainLayoutType.stripe, stripeCols[i]);
				}
			}
		}
	}

	/**
	 * Needed before tree nodes get any layout or activation updates from this panel.
	 */
	public void setOwner(ScreenTreeNode owner) {
		this.owner = owner;
	}

	public MainLayoutType getCurrentScreenLayoutType() {
		return currentScreenLayoutType;
	}

	/**
	 * Builds the string from the current type and the button state. Film always gives "1x1".
	 * Stripe gives the first selected row button, or stripeLayouts[0]. Any other type, including
	 * null, gives the selected variable type, else the dropdown text, else VARIABLE_LAYOUTS[0]'s
	 * type when that text is null or empty.
	 */
	private void storeScreenLayout() {
		String newValue = null;
		if (currentScreenLayoutType == MainLayoutType.film) {
			newValue = "1x1";
		} else if (currentScreenLayoutType == MainLayoutType.stripe) {
			newValue = stripeLayouts[0];
			for (int i = 0; i < stripeLayoutButtons.length; i++) {
				if (stripeLayoutButtons[i].isSelected()) {
					newValue = stripeLayouts[i];
					break;
				}
			}

		} else {
			for (int i = 0; i < variableLayoutButtons.length; i++) {
				if (variableLayoutButtons[i].isSelected()) {
					newValue = VARIABLE_LAYOUTS[i].getType();
					break;
				}
			}
			if (newValue == null) {
				newValue = variableLayoutDropdown.getText();
			}

			if (newValue == null || newValue.isEmpty()) {
				newValue = VARIABLE_LAYOUTS[0].getType();
			}
		}
		storeScreenLayout(newValue);
	}

	/**
	 * layout is never null here, because each branch of the caller sets a value. The model is
	 * written and the listener called only when the string differs from the stored one.
	 */
	private void storeScreenLayout(String layout) {
		String oldValue = screenLayout.getHorizontalXVertical();
		if (!layout.equals(oldValue)) {
			screenLayout.setHorizontalXVertical(layout);
			informListener();
		}
	}

	/**
	 * A null listener is allowed; changes are then made to the model without notification.
	 */
	private void informListener() {
		if (imageHangingChangeListener != null) {
			imageHangingChangeListener.hangingChanged();
		}
	}
	
	/**
	 * Returns the column string only in stripe mode and only when a column button is selected;
	 * otherwise it returns null.
	 */
	public String getSelectedStripeDisplayLayout() {
		if(currentScreenLayoutType == MainLayoutType.stripe) {
			for(int i=0;i<stripeLayoutColsButtons.length;i++) {
				if(stripeLayoutColsButtons[i].isSelected()) {
					return stripeCols[i];
				}
			}
		}
		return null;
	}
	
	/**
	 * Normalises a column string to the current form: "1x4" is found in oldStripeCols at index 3
	 * and returned as "4x1". Null or unknown strings come back unchanged.
	 */
	public static String correctStripeCols(String horizontalXVertical) {
		int index = getIndexOfStripeCols(horizontalXVertical);
		if(index >=0 && index < stripeCols.length) {
			return stripeCols[index];
		}
		return horizontalXVertical;
	}

	/**
	 * Changes only the visibility of the combo box and its label, never the stored strategy, and
	 * does nothing when the value is unchanged.
	 */
	public void kindOfHangingChanged(boolean isOrderHangingSelected) {
		if(isOrderHanging == null || !isOrderHanging.equals(isOrderHangingSelected)){
			orderHangingComboBox.setVisible(isOrderHangingSelected);
			labelOrderHanging.setVisible(isOrderHangingSelected);
			isOrderHanging = isOrderHangingSelected;
		}
	}
	
	/**
	 * Matches enum constants by identity; null or an unlisted strategy gives the first wrapper.
	 */
	private OrderHangingScreenStartDSStrategyWrapper getRightWrapper(OrderHangingScreenStartDSStrategy orderHangingScreenStartDSStrategy) {
		for (OrderHangingScreenStartDSStrategyWrapper wrapper : orderHangingScreenStartDSStrategies) {
			if(wrapper.getDelegate() == orderHangingScreenStartDSStrategy){
				return wrapper;
			}
		}
		return orderHangingScreenStartDSStrategies[0];
	}


	/**
	 * Wraps each strategy so the combo box shows its description through toString.
	 */
	private static class OrderHangingScreenStartDSStrategyWrapper{
		private OrderHangingScreenStartDSStrategy delegate;
		
		public OrderHangingScreenStartDSStrategyWrapper(OrderHangingScreenStartDSStrategy delegate) {
			this.delegate = delegate;
		}

		@Override
		public String toString() {			
			return delegate.getDescription();
		}

		public OrderHangingScreenStartDSStrategy getDelegate() {
			return delegate;
		}
	}
}
