/*
 * Dialog for editing a user-defined hanging protocol runtime through a
 * HangingDefinitionConfigurationEditPanel, with OK and Cancel buttons. OK sets dialog result 0 and
 * hides the dialog, while Cancel only hides it. When a study container is supplied, a Preview
 * button rehangs the main frame with the selected snapshot and marks the dialog so that
 * isReHangupRequired returns true. The panel's listeners are released when the window is closed.
 */
package com.renvorio.pacs.impaxee.hanging.gui.advanced;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.HangingProtocolManipulationHandler;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.model.IHangingProtocolDefinition;
import com.renvorio.pacs.impaxee.hanging.model.xml.ConditionalHanging;
import com.renvorio.pacs.impaxee.hanging.model.xml.ConditionalHangingScreen;
import com.renvorio.pacs.impaxee.hanging.model.xml.DisplaySetCondition;
import com.renvorio.pacs.impaxee.hanging.runtime.ISnapshotDefinition;
import com.renvorio.pacs.impaxee.hanging.runtime.UserDefinedHangingProtocolRuntime;
import com.dordarex.gui.dialog.StandardDialog;
import com.dordarex.jvision.main.JVision2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

@SuppressWarnings("serial")
public class HangingDefinitionConfigurationEditDialog extends StandardDialog {
	private UserDefinedHangingProtocolRuntime hangingProtocolRuntime;
	private HangingDefinitionConfigurationEditPanel hangingDefinitionConfigurationEditPanel;
	private IStudyContainer studyContainer;
	/**
	 * Becomes true once any preview has started a rehang and is never reset, so the caller knows
	 * the main frame no longer shows its earlier hanging.
	 */
	private boolean reHangupRequired = false;

	public HangingDefinitionConfigurationEditDialog(JFrame parent,
			UserDefinedHangingProtocolRuntime hcr, IStudyContainer studyContainer) {
		// The title is built by a static method because nothing can use the instance before the
		// super call.
		super(parent, createTitleBarText(hcr));
		this.hangingProtocolRuntime = hcr;
		this.studyContainer = studyContainer;
		// The fields are assigned before init, because init builds the edit panel from
		// hangingProtocolRuntime and reads studyContainer.
		init(createDescriptiveLabelText(hcr));
	}

	private static String createTitleBarText(IHangingProtocolDefinition ih) {
		return Messages.getString("HangingDefinitionConfigurationEditDialog.DialogTitle") //$NON-NLS-1$
				+ " (Hanging: " + ih.getName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private String createDescriptiveLabelText(IHangingProtocolDefinition ih) {
		return Messages
				.getString("HangingDefinitionConfigurationSaveDialog.LabelHanging") //$NON-NLS-1$
				+ " \"" //$NON-NLS-1$
				+ ih.getName() + "\" "; //$NON-NLS-1$
	}

	private void init(String descLabelText) {

		/*
		 * Action performed if the user presses the Ok-key
		 */
		Action okAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Only OK sets a result, so callers tell OK from Cancel by checking for result 0.
				setDialogResult(0);
				setVisible(false);
			}
		};

		/*
		 * Action performed if the user presses the Cancel-key
		 */
		Action exitAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		};

		addOKButton(okAction);
		addCancelButton(exitAction);

		// create main panel
		hangingDefinitionConfigurationEditPanel = new HangingDefinitionConfigurationEditPanel(
				this, hangingProtocolRuntime, ComponentFactory.instance,
				new HangingProtocolManipulationHandler(hangingProtocolRuntime),
				false);

		JPanel panelContent = new JPanel(new BorderLayout());
		panelContent.add(hangingDefinitionConfigurationEditPanel,
				BorderLayout.CENTER);
		// Preview is offered only when a study container was passed in; without one, the dialog is
		// plain edit-and-confirm.
		if (studyContainer != null) {
			final JButton buttonPreview = ComponentFactory.instance
					.createButton(Messages
							.getString("HangingDefinitionConfigurationEditDialog.Preview")); //$NON-NLS-1$
			buttonPreview.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					final ISnapshotDefinition selectedSnapshot = hangingDefinitionConfigurationEditPanel
							.getSelectedSnapshot(true);
					if (selectedSnapshot != null) {
						if (selectedSnapshot.getConditionalHanging() != null) {
							ConditionalHanging conditionalHanging = selectedSnapshot
									.getConditionalHanging();

							// Clears the runtime base display set of every display-set condition
							// on every screen, so the preview hangup does not start from an
							// earlier assignment.
							int screenCount = conditionalHanging.screenCount();
							for (int s = 0; s < screenCount; s++) {
								ConditionalHangingScreen screen = conditionalHanging
										.getConditionalHangingScreen(s);
								int displayCount = screen
										.runtimeGetDisplaySetConditionCount();
								for (int d = 0; d < displayCount; d++) {
									DisplaySetCondition displaySetCondition = screen
											.getDisplaySetCondition(d);
									displaySetCondition
											.runtimeSetBaseDisplaySet(null);
								}
							}
						}
						// Set before the hangup runs, so a preview that was attempted still counts
						// as requiring a rehang.
						reHangupRequired = true;
						// Clears all displays and then hangs the protocol runtime using the
						// selected snapshot's name.
						Runnable r = new Runnable() {
							public void run() {
								JVision2.getMainFrame().clearAllDisplays();
								JVision2
										.getMainFrame()
										.hangup(
												hangingProtocolRuntime,
												selectedSnapshot.getName(),
												false);
							}
						};
						try {
							EventUtil.invokeSynchronous(r);
						} catch (Exception e1) {
						}
					}
				}
			});

			// Keeps the Preview button enabled only while the tree selection yields a snapshot.
			hangingDefinitionConfigurationEditPanel
					.addTreeSelectionListener(new TreeSelectionListener() {
						public void valueChanged(TreeSelectionEvent e) {
							if (hangingDefinitionConfigurationEditPanel
									.getSelectedSnapshot(true) != null) {
								buttonPreview.setEnabled(true);
							} else {
								buttonPreview.setEnabled(false);
							}
						}
					});
			// Sets the initial button state, because the listener fires only on later selection
			// changes.
			buttonPreview.setEnabled(hangingDefinitionConfigurationEditPanel
					.getSelectedSnapshot(true) != null);

			panelContent.add(buttonPreview, BorderLayout.SOUTH);
		}

		setContent(panelContent);

		// A base size of 960 by 900 is scaled by the factory, for example to match display
		// scaling.
		Dimension size = ComponentFactory.instance.scaleDimension(960, 900);
		setSize(size);

		initLocation();

		// windowClosed fires only when the window is disposed, so OK and Cancel, which only hide
		// it, do not deregister the listeners until the owner disposes the dialog.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				hangingDefinitionConfigurationEditPanel.deregisterListeners();
			}
		});
	}

	public boolean isReHangupRequired() {
		return reHangupRequired;
	}
}
