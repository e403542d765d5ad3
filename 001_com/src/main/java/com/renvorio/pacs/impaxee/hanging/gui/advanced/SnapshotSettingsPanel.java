/*
 * Builds a Swing panel that edits one snapshot definition: its name, main layout type, action,
 * kind of hanging (conditional or order) and the options of that kind. The constructor keeps the
 * snapshot's order and conditional hanging objects in fields, then clears the unused one on the
 * snapshot, so the radio buttons can later put the kept object back. Every control listener
 * compares the new value with the stored one, and only on a difference writes it to the snapshot
 * and calls informListener. Layout and kind changes also go to the owner tree node, which setOwner
 * must supply before the user can switch the kind of hanging, since those listeners call owner
 * with no null check.
 */
package com.renvorio.pacs.impaxee.hanging.gui.advanced;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IHangingProtocolManipulationListener;
import com.renvorio.pacs.impaxee.hanging.model.IHangingProtocolDefinition;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.hanging.model.xml.ConditionalHanging;
import com.renvorio.pacs.impaxee.hanging.model.xml.OrderHanging;
import com.renvorio.pacs.impaxee.hanging.runtime.ISnapshotDefinition;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.dordarex.util.message.Message;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class SnapshotSettingsPanel extends JPanel {

	/**
	 * Joined in buttonGroupScreenLayout, so at most one is selected; getScreenLayoutType reads the
	 * layout back from these buttons.
	 */
	private JToggleButton filmLayoutButton;
	private JToggleButton stripeLayoutButton;
	private JToggleButton variableLayoutButton;


	/**
	 * Grouped in buttonGroupKindOfHanging; the selected one decides which of the two kept hanging
	 * objects the snapshot holds.
	 */
	private JRadioButton radioButtonOrderHanging;
	private JRadioButton radioButtonConditionalHanging;

	/**
	 * checkBoxInverseOrder is shown only in order mode; the other three check boxes are shown only
	 * in conditional mode.
	 */
	private JCheckBox checkBoxMultipleHangupPossible;
	private JCheckBox checkBoxFillEmptyDisplays;
	private JCheckBox checkBoxStartQuadrantViewing;
	private JCheckBox checkBoxInverseOrder;
	private JTextField textFieldSnapshotName;

	private final Icon iconFilmLayout;
	private final Icon iconStripeLayout;
	private final Icon iconVariableLayout;

	private ButtonGroup buttonGroupScreenLayout;
	private ButtonGroup buttonGroupKindOfHanging;

	/**
	 * Null until setOwner is called.
	 */
	private SnapshotTreeNode owner;
	private IHangingProtocolManipulationListener hangingProtocolManipulationListener;
	private ISnapshotDefinition snapshot;
	/**
	 * The snapshot's hanging objects as they were at construction; after the constructor clears
	 * one of them on the snapshot, these fields are the only way back to it when the kind is
	 * switched.
	 */
	private OrderHanging orderHanging;
	private ConditionalHanging conditionalHanging;
	private JLabel labelAction;
	private JComboBox<PAction> cmbAction;

	public SnapshotSettingsPanel(
			final IHangingProtocolDefinition hangingProtocolDefinition,
			ISnapshotDefinition snapshot,
			boolean isOrderHanging,
			IHangingProtocolManipulationListener hangingProtocolManipulationListener,
			final IComponentFactory componentFactory) {

		// The two hanging objects must be read here, before the mode branch at the end of the
		// constructor sets one of them to null on the snapshot.
		this.snapshot = snapshot;
		this.orderHanging = snapshot.getOrderHanging();
		this.conditionalHanging = snapshot.getConditionalHanging();
		this.hangingProtocolManipulationListener = hangingProtocolManipulationListener;

		// A left-aligned FlowLayout keeps the grid panel at its preferred size rather than
		// stretching it.
		setBorder(componentFactory.createTitledBorder(Messages.getString("SnapshotSettingsPanel.SnapshotSettings")));
		setLayout(new FlowLayout(FlowLayout.LEFT));
		setOpaque(false);

		// panelScreenLayoutButtons holds the three layout buttons in one horizontal row; panelGB
		// is the grid that holds every row of the panel.
		JPanel panelScreenLayoutButtons = ComponentFactory.instance.createPanel();
		JPanel panelGB = ComponentFactory.instance.createPanel(new GridBagLayout());
		panelScreenLayoutButtons.setLayout(new BoxLayout(panelScreenLayoutButtons,BoxLayout.X_AXIS));

		// The name is committed only when the field loses focus, not on each keystroke.
		textFieldSnapshotName = componentFactory.createTextField(snapshot.getName());
		textFieldSnapshotName.addFocusListener
        (
              new FocusAdapter()
              {
                  // A name that fails the definition's uniqueness check brings a warning and puts
                  // back the old name. A unique name that differs from the old one renames the
                  // snapshot and notifies the listener. An unchanged name does nothing.
                  public void focusLost(FocusEvent event)
                  {
                      String newValue = textFieldSnapshotName.getText();
                      String oldValue = SnapshotSettingsPanel.this.snapshot.getName();
                      if (!hangingProtocolDefinition.isUniqueSnapshotName(newValue, SnapshotSettingsPanel.this.snapshot)) {
                          Message.warning(Messages.getString("SnapshotSettingsPanel.ErrorTitleAmbiguousSnapshotName"),
                                  Messages.getString("SnapshotSettingsPanel.ErrorMessageAmbiguousSnapshotName"));
                          textFieldSnapshotName.setText(oldValue);
                      }
                      else if (!newValue.equals(oldValue)){
                          SnapshotSettingsPanel.this.snapshot.setName(newValue);
                          SnapshotSettingsPanel.this.hangingProtocolManipulationListener.hangingChanged();
                      }
                  }
              }
        );

		// The 32 passed here is the size used for the layout icons loaded below.
		IAIconFactory iconFactory = new IAIconFactory(componentFactory, 32);

		iconFilmLayout = iconFactory.loadIcon("layout_type_film.svg");
		iconStripeLayout = iconFactory.loadIcon("layout_type_stripe.svg");
		iconVariableLayout = iconFactory.loadIcon("layout_type_variable.svg");

		filmLayoutButton = createToggleButtonWithScaledIcon(componentFactory, iconFilmLayout);
		stripeLayoutButton = createToggleButtonWithScaledIcon(componentFactory, iconStripeLayout);
		variableLayoutButton = createToggleButtonWithScaledIcon(componentFactory, iconVariableLayout);

		radioButtonConditionalHanging = componentFactory.createRadioButton(Messages.getString("SnapshotSettingsPanel.ConditionalHanging"));
		radioButtonOrderHanging = componentFactory.createRadioButton(Messages.getString("SnapshotSettingsPanel.OrderHanging"));

		// The identity check makes a click on the already active kind a no-op. Otherwise the
		// snapshot gets the kept conditional object, its order hanging is cleared, the listener
		// and owner are told (false means conditional), and the check boxes switch to the
		// conditional set.
		radioButtonConditionalHanging.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if (SnapshotSettingsPanel.this.snapshot.getConditionalHanging() != SnapshotSettingsPanel.this.conditionalHanging) {
					SnapshotSettingsPanel.this.snapshot.setConditionalHanging(SnapshotSettingsPanel.this.conditionalHanging);
					SnapshotSettingsPanel.this.snapshot.setOrderHanging(null);
					informListener();
					owner.kindOfHangingChanged(false);
					checkBoxInverseOrder.setVisible(false);
					checkBoxMultipleHangupPossible.setVisible(true);
					checkBoxStartQuadrantViewing.setVisible(true);
					checkBoxFillEmptyDisplays.setVisible(true);
				}
			}
		});

		// Mirror of the conditional listener: it restores the kept order object, clears the
		// conditional one, passes true to the owner, and shows only the inverse order box.
		radioButtonOrderHanging.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if (SnapshotSettingsPanel.this.snapshot.getOrderHanging() != SnapshotSettingsPanel.this.orderHanging) {
					SnapshotSettingsPanel.this.snapshot.setConditionalHanging(null);
					SnapshotSettingsPanel.this.snapshot.setOrderHanging(SnapshotSettingsPanel.this.orderHanging);
					informListener();
					owner.kindOfHangingChanged(true);
					checkBoxInverseOrder.setVisible(true);
					checkBoxMultipleHangupPossible.setVisible(false);
					checkBoxStartQuadrantViewing.setVisible(false);
					checkBoxFillEmptyDisplays.setVisible(false);
				}
			}
		});

		// The value is written to the kept orderHanging field, so it also holds while the snapshot
		// is in conditional mode. If the stored value is null, newValue.equals(null) is false, so
		// any click counts as a change and is written.
		checkBoxInverseOrder = componentFactory.createCheckBox(Messages.getString("SnapshotSettingsPanel.InverseOrder"));
		checkBoxInverseOrder.addActionListener
		(
		      new ActionListener()
		      {
		          public void actionPerformed(ActionEvent e)
		          {
		        	  Boolean oldValue = SnapshotSettingsPanel.this.orderHanging.getIsReverseDisplayOrder();
		        	  Boolean newValue = checkBoxInverseOrder.isSelected();
		        	  if (!newValue.equals(oldValue)) {
		        		  SnapshotSettingsPanel.this.orderHanging.setIsReverseDisplayOrder(newValue);
		        		  informListener();
		              }
		          }
		      }
		);


		// Same compare-then-write pattern as the inverse order box, applied to the kept
		// conditionalHanging object.
		checkBoxMultipleHangupPossible = componentFactory.createCheckBox(Messages.getString("SnapshotSettingsPanel.DSMultipleTimes"));
		checkBoxMultipleHangupPossible.addActionListener
	     (
	           new ActionListener()
	           {
	      	       public void actionPerformed(ActionEvent e)
	      	       {
	      	    	   Boolean oldValue = SnapshotSettingsPanel.this.conditionalHanging.getMultipleHangupPossible();
	      	    	   Boolean newValue = checkBoxMultipleHangupPossible.isSelected();
	      	    	   if (!newValue.equals(oldValue)) {
	      	    		   SnapshotSettingsPanel.this.conditionalHanging.setMultipleHangupPossible(newValue);
	      	    		   informListener();
	      	    	   }
	      	       }
	           }
        );

		checkBoxFillEmptyDisplays = componentFactory.createCheckBox(Messages.getString("SnapshotSettingsPanel.FillEmptyDisplays"));
		checkBoxFillEmptyDisplays.setToolTipText(Messages.getString("SnapshotSettingsPanel.FillEmptyDisplays.Tooltip"));
		checkBoxFillEmptyDisplays.addActionListener
	     (
	           new ActionListener()
	           {
	      	       public void actionPerformed(ActionEvent e)
	      	       {
	      	    	  Boolean oldValue = SnapshotSettingsPanel.this.conditionalHanging.getFillEmptyDisplays();
	      	    	  Boolean newValue = checkBoxFillEmptyDisplays.isSelected();
	      	    	  if (!newValue.equals(oldValue)) {
	      	    		  SnapshotSettingsPanel.this.conditionalHanging.setFillEmptyDisplays(newValue);
	      	    		  informListener();
	      	    	  }
	      	       }
	           }
        );

		// The initial selection is passed here and set again in the conditional branch below. In
		// order mode conditionalHanging may be null, and the box stays hidden.
		checkBoxStartQuadrantViewing = componentFactory.createCheckBox(
				Messages.getString("SnapshotSettingsPanel.StartQuadrantViewing.Label"),
				Messages.getString("SnapshotSettingsPanel.StartQuadrantViewing.ToolTip"),
				conditionalHanging != null ? conditionalHanging.getStartQuadrantViewing() : Boolean.FALSE);

		// Same compare-then-write pattern; this box is shown and hidden together with the other
		// conditional options.
		checkBoxStartQuadrantViewing.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {

				Boolean oldValue = SnapshotSettingsPanel.this.conditionalHanging.getStartQuadrantViewing();
				Boolean newValue = SnapshotSettingsPanel.this.checkBoxStartQuadrantViewing.isSelected();

				if (!newValue.equals(oldValue)) {
					SnapshotSettingsPanel.this.conditionalHanging.setStartQuadrantViewing(newValue);

					informListener();
				}
			}
		});

		// The combo box starts with the snapshot's current action ID selected. Its listener stores
		// only the selected PAction's ID, and only when that ID differs from the stored one.
		labelAction = HangingActionSelection.createActionLabel(componentFactory);
		cmbAction = HangingActionSelection.createActionComboBox(componentFactory, snapshot.getActionID());
		cmbAction.addActionListener(new ActionListener() {

           @Override
           public void actionPerformed(ActionEvent event)
           {
              String oldValue = SnapshotSettingsPanel.this.snapshot.getActionID();
              PAction newValue = (PAction)cmbAction.getSelectedItem();
              if (!newValue.getID().equals(oldValue)) {
                  SnapshotSettingsPanel.this.snapshot.setActionID(newValue.getID());
                  informListener();
              }
           }
        });

		filmLayoutButton.setToolTipText(Messages.getString("SnapshotSettingsPanel.FilmLayout"));
		stripeLayoutButton.setToolTipText(Messages.getString("SnapshotSettingsPanel.StripeLayout"));
		variableLayoutButton.setToolTipText(Messages.getString("SnapshotSettingsPanel.VariableLayout"));

		// Each layout button goes through setMainLayout, which ignores a click on the type that is
		// already set.
		filmLayoutButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				setMainLayout(MainLayoutType.film);
			}
		});

		stripeLayoutButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				setMainLayout(MainLayoutType.stripe);
			}
		});

		variableLayoutButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				setMainLayout(MainLayoutType.variable);
			}
		});


		// ButtonGroup makes the buttons mutually exclusive; it is the only link between them.
		buttonGroupScreenLayout = new ButtonGroup();
		buttonGroupKindOfHanging = new ButtonGroup();

		buttonGroupKindOfHanging.add(radioButtonConditionalHanging);
		buttonGroupKindOfHanging.add(radioButtonOrderHanging);

		buttonGroupScreenLayout.add(filmLayoutButton);
		buttonGroupScreenLayout.add(stripeLayoutButton);
		buttonGroupScreenLayout.add(variableLayoutButton);

		panelScreenLayoutButtons.add(filmLayoutButton);
		panelScreenLayoutButtons.add(stripeLayoutButton);
		panelScreenLayoutButtons.add(variableLayoutButton);

		// Any type other than film or stripe selects the variable button. setSelected does not
		// fire ActionListeners, so this initial selection neither writes to the snapshot nor
		// notifies anyone.
		if (snapshot.getLayout().getType()== MainLayoutType.film)
			filmLayoutButton.setSelected(true);
		else if (snapshot.getLayout().getType()== MainLayoutType.stripe)
			stripeLayoutButton.setSelected(true);
		else
			variableLayoutButton.setSelected(true);

		// Grid rows: 0 name, 1 layout type, 2 action, 3 and 4 the two hanging kinds, 5 to 8 the
		// option check boxes, each spanning two columns.
		panelGB.add(componentFactory.createLabel("Name:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
		            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panelGB.add(textFieldSnapshotName, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
		            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

	     panelGB.add(
	            componentFactory.createLabel(Messages.getString("SnapshotSettingsPanel.LayoutType") + ":"),
	            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
	            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
	     panelGB.add(
	          panelScreenLayoutButtons,
	          new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
	          ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
	     panelGB.add(labelAction,
		            new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
		            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
	     panelGB.add(cmbAction,
	            new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0
	            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		 panelGB.add(
				 componentFactory.createLabel(Messages.getString("SnapshotSettingsPanel.KindOfHanging") + ":"),
		            new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
		            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		 panelGB.add(radioButtonConditionalHanging,
		            new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
		            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		 panelGB.add(radioButtonOrderHanging,
		            new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
		            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		 panelGB.add(checkBoxInverseOrder,
		            new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0
		            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		 panelGB.add(checkBoxMultipleHangupPossible,
		            new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0
		            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		 panelGB.add(checkBoxFillEmptyDisplays,
		            new GridBagConstraints(0, 7, 2, 1, 0.0, 0.0
		            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		 panelGB.add(checkBoxStartQuadrantViewing,
		            new GridBagConstraints(0, 8, 2, 1, 0.0, 0.0
		            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		 // Radio selection through setSelected fires no action listener, so visibility is set here
		 // by hand. In conditional mode the start quadrant box keeps its default visibility. The
		 // stored Boolean values are unboxed into setSelected, so in the chosen mode each must be
		 // non-null, as must that mode's hanging object.
		 if (!isOrderHanging) {
			 radioButtonConditionalHanging.setSelected(true);
			 checkBoxInverseOrder.setVisible(false);
			 checkBoxMultipleHangupPossible.setVisible(true);
			 checkBoxMultipleHangupPossible.setSelected(snapshot.getConditionalHanging().getMultipleHangupPossible());
			 checkBoxFillEmptyDisplays.setVisible(true);
			 checkBoxFillEmptyDisplays.setSelected(snapshot.getConditionalHanging().getFillEmptyDisplays());
			 checkBoxStartQuadrantViewing.setSelected(snapshot.getConditionalHanging().getStartQuadrantViewing());
			 // Cleared only after its settings have been read; the object itself stays in the
			 // orderHanging field.
			 snapshot.setOrderHanging(null);
		 }
		 else {
			 radioButtonOrderHanging.setSelected(true);
			 checkBoxMultipleHangupPossible.setVisible(false);
			 checkBoxStartQuadrantViewing.setVisible(false);
			 checkBoxFillEmptyDisplays.setVisible(false);
			 checkBoxInverseOrder.setSelected(snapshot.getOrderHanging().getIsReverseDisplayOrder());
			 // As in the other branch, the conditional object stays in its field for a later
			 // switch back.
			 snapshot.setConditionalHanging(null);
		 }

		 add(panelGB);
	}

	/**
	 * The button is created with no icon, and the icon is set afterwards. The method is static and
	 * package-visible, so other code in this package can reuse it.
	 */
	static JToggleButton createToggleButtonWithScaledIcon(IComponentFactory componentFactory, Icon icon) {
		JToggleButton btn = componentFactory.createToggleButton((Icon)null);
		btn.setIcon(icon);
		return btn;
	}

	public void setOwner(SnapshotTreeNode owner) {
		this.owner = owner;
	}

	/**
	 * Reads the answer from the buttons, not from the snapshot; variable is returned whenever
	 * neither film nor stripe is selected.
	 */
	public MainLayoutType getScreenLayoutType() {
		if (filmLayoutButton.isSelected())
			return MainLayoutType.film;
		else if
			(stripeLayoutButton.isSelected()) return MainLayoutType.stripe;
		else {
			return MainLayoutType.variable;
		}
	}

	/**
	 * Reflects the radio button state, which the listeners keep in step with the hanging object
	 * the snapshot holds.
	 */
	public boolean isConditionalHanging()
	{
		return radioButtonConditionalHanging.isSelected();
	}

	/**
	 * Returns the box state even while it is hidden in conditional mode, autoboxed to Boolean.
	 */
	public Boolean isReverseDisplayOrder()
	{
		return checkBoxInverseOrder.isSelected();
	}

	/**
	 * Does nothing when no manipulation listener was given, so the panel also works without one.
	 */
	void informListener() {
		if (hangingProtocolManipulationListener != null) {
			hangingProtocolManipulationListener.hangingChanged();
		}
	}

    /**
     * The owner is told before the snapshot's layout changes, so during its callback the snapshot
     * still has the old type. Example: a stripe snapshot and a click on film call
     * owner.screenLayoutTypeChanged(film), then setType(film), then notify; a second click on film
     * does nothing.
     */
    private void setMainLayout(MainLayoutType layoutType) {
        if (snapshot.getLayout().getType() != layoutType) {
            if (owner != null)
               owner.screenLayoutTypeChanged(layoutType);
            snapshot.getLayout().setType(layoutType);
            informListener();
        }
    }

}
