/*
 * Builds a Swing panel that edits the name and the list of conditions of the descriptor it is
 * given. The combo box model is built on the descriptor's own conditions collection with a
 * string-representation comparator, and the name field writes back to the descriptor only when it
 * loses focus. Choosing a combo item loads that condition into the ConditionPanel, and each change
 * the ConditionPanel reports removes and re-adds the condition in the model so the combo shows its
 * current state. After a selection, edit, add or delete, warnOnDelayCausedByTag shows or hides a
 * help label based on the registry's loading-delay check for the shown condition.
 */
package com.renvorio.pacs.impaxee.descriptors.gui;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.lists.models.ExternDataComboBoxModel;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.descriptors.Descriptor;
import com.renvorio.pacs.impaxee.descriptors.DescriptorRegistry;
import com.renvorio.pacs.impaxee.hanging.model.xml.Condition;
import com.renvorio.pacs.listtext.lta.util.StringRepresentationComparator;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.util.expressions.OperatorEnum;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel which allows to edit a descriptor.
 * 
 * A descriptor object has to be passed in the constructor. When the
 * panel is filled correctly, then the descriptor will also be set correctly.
 * Other objects can access the result directly by the descriptor object.
 * 
 */
public class DescriptorEditPanel extends JPanel {
    private final static ALogger log = ALogger.getLogger(DescriptorEditPanel.class);

	private ConditionPanel conditionPanel;
	private JComboBox<Condition> comboBoxSelectCondition;
	private ExternDataComboBoxModel<Condition> comboBoxModel;
	private JTextField textFieldDescriptorName;
	/**
	 * Set to true only around the remove and add in the change listener, so any selection events
	 * those model calls fire do not reload the ConditionPanel while it is being edited.
	 */
	private boolean ignoreItemStateChangeEvents = false;
	private JLabel delayCausedByChosenTagHelp;

	/**
	 * Creates a new panel to edit conditions in a descriptor.
	 * 
	 * @param descriptor
	 *            Descriptor to edit. Cannot be null.
	 */
	public DescriptorEditPanel(IComponentFactory componentFactory, final Descriptor descriptor, boolean restrictTags) {
		super();

		// The model receives descriptor.conditions() itself rather than a copy made here, so a
		// null descriptor fails right at this line with a NullPointerException.
		comboBoxModel = new ExternDataComboBoxModel<Condition>(descriptor.conditions(),
				StringRepresentationComparator.INSTANCE);

		setLayout(new BorderLayout());
		JPanel panelSelectCondition = new JPanel(new BorderLayout(5, 5));
		JPanel panelTopBottons = new JPanel(new GridLayout(1, 0));
		GridBagLayout gbl_descriptorPanel = new GridBagLayout();
		JPanel panelEditDescriptor = new JPanel(gbl_descriptorPanel);
		JPanel panelEditDescriptorName = new JPanel(new BorderLayout(5, 5));

		panelEditDescriptor.setBorder(componentFactory.createTitledBorder(Messages
				.getString("DescriptorEditPanel.EditConditionSet")));

		comboBoxSelectCondition = componentFactory.createComboBox(comboBoxModel);
		textFieldDescriptorName = componentFactory.createTextField();
		textFieldDescriptorName.setText(descriptor.getName());
		// The name reaches the descriptor only on focus loss; text typed without leaving the field
		// is not yet stored in the descriptor.
		textFieldDescriptorName.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				descriptor.setName(textFieldDescriptorName.getText());
			}
		});

		conditionPanel = new ConditionPanel(componentFactory, restrictTags);
		conditionPanel.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				// The ConditionPanel reports the condition it holds; null here means nothing is
				// loaded, which is only logged.
				Condition condition = conditionPanel.getCondition();
				if (condition != null) {
					ignoreItemStateChangeEvents = true;
					// Removing and adding the same object again lets the model place and render it
					// from its edited values; the flag keeps the item listener from reacting to
					// the events this causes.
					comboBoxModel.removeElement(condition);
					comboBoxModel.addElement(condition);
					ignoreItemStateChangeEvents = false;
				} else {
					log.warn("Condition is null"); //$NON-NLS-1$
				}
				warnOnDelayCausedByTag();
			}
		});

		panelSelectCondition.setOpaque(false);
		panelTopBottons.setOpaque(false);
		panelEditDescriptor.setOpaque(false);
		panelEditDescriptorName.setOpaque(false);
		conditionPanel.setOpaque(false);

		panelTopBottons.add(componentFactory.createButton(new AddConditionAction()));
		panelTopBottons.add(componentFactory.createButton(new DeleteConditionAction()));
		panelSelectCondition.add(componentFactory.createLabel(Messages.getString("DescriptorEditPanel.Condition") + ": "), BorderLayout.WEST); //$NON-NLS-1$ //$NON-NLS-2$
		panelSelectCondition.add(comboBoxSelectCondition, BorderLayout.CENTER);
		panelSelectCondition.add(panelTopBottons, BorderLayout.EAST);

		panelEditDescriptorName.add(componentFactory.createLabel(Messages
                .getString("DescriptorEditPanel.NameConditionSet") + ": "), BorderLayout.WEST); //$NON-NLS-1$ //$NON-NLS-2$
        panelEditDescriptorName.add(textFieldDescriptorName, BorderLayout.CENTER);

		// Hidden at start; only warnOnDelayCausedByTag makes it visible.
		delayCausedByChosenTagHelp = componentFactory.createLabel("<html>"
                + Messages.getString("DicomTagDelayExplanationTitle") + "<br><br>" + Messages.getString("DicomTagDelayExplanationText") + "</html>",
                GUI.getScaledDimension(50, 400));
		delayCausedByChosenTagHelp.setVisible(false);
		// Row 0 spans both columns for the selector; in row 1 the condition panel and the delay
		// label share extra space with equal weights of 1.0. GridBagLayout skips invisible
		// components, so while the label is hidden the condition panel gets the whole row.
		GridBagConstraints gbc_panelSelectCondition = new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 15, 5), 0, 0);
		gbl_descriptorPanel.setConstraints(panelSelectCondition, gbc_panelSelectCondition);
		GridBagConstraints gbc_conditionPanel = new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 15, 5), 0, 0);
		gbl_descriptorPanel.setConstraints(conditionPanel, gbc_conditionPanel);
		GridBagConstraints gbc_delayLabel = new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 15, 5), 0, 0);
		gbl_descriptorPanel.setConstraints(delayCausedByChosenTagHelp, gbc_delayLabel);
		// Placement comes from the constraints set above, not from the order of these add calls.
		panelEditDescriptor.add(conditionPanel);
		panelEditDescriptor.add(delayCausedByChosenTagHelp);
		panelEditDescriptor.add(panelSelectCondition);

		add(panelEditDescriptorName, BorderLayout.NORTH);
		add(panelEditDescriptor, BorderLayout.CENTER);

		comboBoxSelectCondition.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (ignoreItemStateChangeEvents)
					return;
				Object selObj = comboBoxSelectCondition.getSelectedItem();
				// Anything other than a Condition, including null after the last condition is
				// deleted, clears and disables the ConditionPanel.
				if (selObj instanceof Condition) {
					conditionPanel.setCondition((Condition) selObj);
					conditionPanel.setEnabled(true);
				} else {
					conditionPanel.setCondition(null);
					conditionPanel.setEnabled(false);
				}
				warnOnDelayCausedByTag();
			}
		});
		// The panel starts disabled and empty; only an item event from the combo box loads a
		// condition and enables it.
		conditionPanel.setEnabled(false);
	}

	/**
	 * Shows the label only when a condition is loaded and the registry's checkLoadingDelay returns
	 * true for it; hides it in both other cases.
	 */
	private void warnOnDelayCausedByTag() {
		Condition cond = conditionPanel.getCondition();
		if (cond != null) {
			if (DescriptorRegistry.getInstance().checkLoadingDelay(cond)) {
				delayCausedByChosenTagHelp.setVisible(true);
			} else {
				delayCausedByChosenTagHelp.setVisible(false);
			}
		} else {
			delayCausedByChosenTagHelp.setVisible(false);
		}
	}

	private class AddConditionAction extends AbstractAction {

		public AddConditionAction() {
			super("+"); //$NON-NLS-1$
			super.putValue(SHORT_DESCRIPTION, Messages.getString("DescriptorEditPanel.AddNewCondition")); //$NON-NLS-1$
		}

		@Override
        public void actionPerformed(ActionEvent event) {
			// 528432 is 0x00081030, group 0008 and element 1030 packed into one int, the tag named
			// in the trailing comment.
			Condition newCondition = new Condition();
			newCondition.setTag(528432); // (0008,1030) Study Description
			newCondition.setOperator(OperatorEnum.EQUAL);
			newCondition.setValue("..."); //$NON-NLS-1$
			// Adding the condition to the model comes before selecting it, so the selection
			// targets an element the model already holds.
			comboBoxModel.addElement(newCondition);
			// Selecting fires the item listener, which loads the new condition into the
			// ConditionPanel and enables it before the focus request below.
			comboBoxSelectCondition.setSelectedItem(newCondition);
			conditionPanel.triggerGrabbingOfFocusByTextField();
			warnOnDelayCausedByTag();
		}
	}

	private class DeleteConditionAction extends AbstractAction {

		public DeleteConditionAction() {
			super("-"); //$NON-NLS-1$
			super.putValue(SHORT_DESCRIPTION, Messages.getString("DescriptorEditPanel.DeleteCondition")); //$NON-NLS-1$
		}

		@Override
        public void actionPerformed(ActionEvent event) {
			Object selObj = comboBoxSelectCondition.getSelectedItem();
			// With no Condition selected the button does nothing.
			if (selObj instanceof Condition) {
				Condition selCondition = (Condition) selObj;
				comboBoxModel.removeElement(selCondition);
				// After removal the first element the model holds becomes selected, or null when
				// none remain, which through the item listener clears and disables the
				// ConditionPanel.
				if (comboBoxModel.getSize() > 0) {
					comboBoxSelectCondition.setSelectedItem(comboBoxModel.getElementAt(0));
				} else {
					comboBoxSelectCondition.setSelectedItem(null);
				}
				warnOnDelayCausedByTag();
			}
		}
	}
}
