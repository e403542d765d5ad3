package com.renvorio.pacs.impaxee.descriptors.gui;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.descriptors.Descriptor;
import com.renvorio.pacs.impaxee.descriptors.DescriptorRegistry;
import com.dordarex.gui.dialog.StandardDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Dialog for editing descriptors. With this dialog a new descriptor can be
 * created or an existing one edited.
 * 
 * The changes are not made directly on the concerning descriptor, because they
 * should be discarded on Cancel. Therefore a clone of the descriptor is created
 * and modification are done on the cloned object. When the dialog is accepted
 * by pressing OK, then the clone descriptor is copied to the original one.
 * 
 */
public class DescriptorEditDialog extends StandardDialog {

	private DescriptorEditPanel descriptorEditPanel;
	private Descriptor originalDescriptor, clonedDescriptor;

	/**
	 * Creates new dialog for editing the specified descriptor.
	 * 
	 * @param parent
	 *            Parent frame
	 * @param descriptor
	 *            Descriptor to edit
	 */
	public DescriptorEditDialog(JFrame parent, IComponentFactory componentFactory, Descriptor descriptor, boolean restrictTags) {
		super(parent, Messages.getString("DescriptorEditDialog.DialogTitle"), componentFactory);
		init(componentFactory, descriptor, restrictTags);
	}

	/**
	 * Creates new dialog for editing the specified descriptor.
	 * 
	 * @param parent
	 *            Parent dialog
	 * @param descriptor
	 *            Descriptor to edit
	 */
	public DescriptorEditDialog(JDialog parent, IComponentFactory componentFactory, Descriptor descriptor, boolean restrictTags) {
		super(parent, Messages.getString("DescriptorEditDialog.DialogTitle"), componentFactory);
		init(componentFactory, descriptor, restrictTags);
	}

	private void init(IComponentFactory componentFactory, Descriptor descriptor, boolean restrictTags) {
		originalDescriptor = descriptor;
		// The clone is what the panel edits; the original is only touched in OKAction, so Cancel
		// or closing the window leaves it unchanged.
		clonedDescriptor = descriptor.clone();

		descriptorEditPanel = new DescriptorEditPanel(componentFactory, clonedDescriptor, restrictTags);

		addOKButton(new OKAction());
		addCancelButton(new CancelAction());
		setContent(descriptorEditPanel);

		setSize(componentFactory.scaleInt(700), componentFactory.scaleInt(550));
		initLocation();
		setModal(true);
	}

	private class OKAction extends AbstractAction {

		public OKAction() {
			super.putValue(SHORT_DESCRIPTION, Messages.getString("DescriptorEditDialog.OKToolTip"));
		}

		@Override
        public void actionPerformed(ActionEvent event) {

			// A null or empty name is rejected before the registry check; the dialog stays open so
			// the user can correct it.
			if (clonedDescriptor.getName() == null || clonedDescriptor.getName().length() == 0) {
				JOptionPane.showMessageDialog(DescriptorEditDialog.this,
						Messages.getString("DescriptorEditDialog.WarningMissingName"),
						Messages.getString("DescriptorEditDialog.Error"), JOptionPane.ERROR_MESSAGE);
			} else {

				// The registry is asked about the clone, not the original, so the check sees the
				// edited name and conditions.
				if (DescriptorRegistry.getInstance().containsElement(clonedDescriptor)) {
					JOptionPane.showMessageDialog(DescriptorEditDialog.this,
							Messages.getString("DescriptorEditDialog.WarningDuplicatedName"),
							Messages.getString("DescriptorEditDialog.Error"), JOptionPane.ERROR_MESSAGE);
				} else {
					// Copies the edited state back into the caller's descriptor; this is the only
					// place the original is modified.
					originalDescriptor.initWith(clonedDescriptor);
					// Result 0 marks acceptance; CancelAction sets 2, so callers can tell the two
					// apart after the modal dialog returns.
					DescriptorEditDialog.this.setDialogResult(0);
					DescriptorEditDialog.this.setVisible(false);
				}
			}
		}

	}

	private class CancelAction extends AbstractAction {

		public CancelAction() {
			super.putValue(SHORT_DESCRIPTION, Messages.getString("DescriptorEditDialog.CancelToolTip"));
		}

		@Override
        public void actionPerformed(ActionEvent event) {
			DescriptorEditDialog.this.setDialogResult(JOptionPane.CANCEL_OPTION);
			DescriptorEditDialog.this.setVisible(false);
		}

	}
}
