/*
 * Shows a split-and-sort editor panel above a row of preset controls, and keeps the decomposition
 * the user confirms. The panel starts without a decomposition. The combo box lists the preset
 * names held by ManualSplitAndSortPresets, and initSetting reloads them at construction and after
 * each save. The Load button copies a preset into the panel. Delete and Save edit the stored
 * presets through callbacks handed to the presets type's updateConfig. Callers read getReturn
 * after the dialog is hidden.
 */
package com.renvorio.pacs.impaxee.splitsort.gui;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.renvorio.pacs.impaxee.splitsort.model.ManualSplitAndSortPresets;
import com.renvorio.pacs.impaxee.splitsort.model.ManualSplitAndSortPresetsType;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitAndSort;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.config.xml.minijaxb.XmlSaver;
import com.dordarex.gui.dialog.StandardDialog;
import com.dordarex.util.message.Message;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AdvancedManualSplitAndSortDialog extends StandardDialog {

	private static final ALogger log = ALogger
			.getLogger(AdvancedManualSplitAndSortDialog.class);

	/**
	 * Written only by OK and Cancel: it holds the panel's decomposition after a successful OK and
	 * is null after Cancel or an OK that found nothing usable.
	 */
	private SplitAndSort returnValue = null;

	private SplitAndSortPanel splitAndSortPanel;

	private final ManualSplitAndSortPresetsType presetsType;
	private final ManualSplitAndSortPresets presets;
	private JComboBox<String> presetCmb;

	public AdvancedManualSplitAndSortDialog(Frame parent, ISplitAndSortRuntime sasRuntime, ManualSplitAndSortPresetsType type) {

		super(parent, type.getTitle());
		presetsType = type;
		presets = new ManualSplitAndSortPresets(type);
		// Stays null, so the panel is built empty until a preset is loaded or the user edits it.
		SplitAndSort splitAndSort = null;

		// Prepare the content panel
		JPanel mainPanel = ComponentFactory.instance.createPanel(new BorderLayout());
		splitAndSortPanel = new SplitAndSortPanel(splitAndSort, sasRuntime, type);
		mainPanel.add(splitAndSortPanel, BorderLayout.CENTER);

		JPanel presetPanel = ComponentFactory.instance.createPanel(new FlowLayout(FlowLayout.CENTER));
		presetPanel.add(ComponentFactory.instance.createLabel(Messages.getString("AdvancedManualSplitAndSortDialog.Presets") + ":"));
		presetCmb = ComponentFactory.instance.createMultiMonitorComboBox(presets.getNames());
		presetPanel.add(presetCmb);
		presetPanel.add(ComponentFactory.instance.createButton(new LoadPreset()));
		presetPanel.add(ComponentFactory.instance.createButton(new DeletePreset()));
		presetPanel.add(ComponentFactory.instance.createButton(new SavePreset()));
		mainPanel.add(presetPanel, BorderLayout.SOUTH);

		// Must run after presetCmb is created, because it replaces the combo's model.
		initSetting();

		// Add the confirm- and cancel button
		addOKButton(new OKAction());
		addCancelButton(new CancelAction());

		setContent(mainPanel);

		// Adjust the dialog size
		setSize(GUI.getScaledDiagnosticDimension(900, 900));
		initLocation();
	}

	private void initSetting() {
		presets.init();

		String[] presetsA = presets.getNames();
		// A fresh model drops the previous selection; DefaultComboBoxModel selects the first name
		// when the array is not empty.
		presetCmb.setModel(new DefaultComboBoxModel<String>(presetsA));
	}

	public SplitAndSort getReturn() {
		return returnValue;
	}

	@SuppressWarnings("serial")
	private class OKAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent e) {
			AdvancedManualSplitAndSortDialog.this.returnValue = splitAndSortPanel
					.getDecomposition();
			// The dialog stays open here, and returnValue is left null.
			if (returnValue == null) {
				Message.error(Messages.getString("ERROR"),
						Messages
								.getString("MANUAL_SORT_SPLIT_DIALOG_INSUFFICIENT_INFORMATION"));
				return;
			}

			setVisible(false);
		}

	}

	@SuppressWarnings("serial")
	private class LoadPreset extends AbstractAction {
		
		public LoadPreset() {
			super(Messages.getString("AdvancedManualSplitAndSortDialog.LoadPreset"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			SplitAndSort sas = presets.loadPreset((String)presetCmb.getSelectedItem());
			// When no preset is returned the panel keeps its current content.
			if (sas != null) {
				splitAndSortPanel.init(sas, null);
			}
		}
	}

	@SuppressWarnings("serial")
	private class DeletePreset extends AbstractAction {
		
		public DeletePreset() {
			super(Messages.getString("AdvancedManualSplitAndSortDialog.DeletePreset"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The configuration list is supplied by the presets type, which calls updateConfig
			// below with it.
			presetsType.updateConfig(this::updateConfig);
		}
		
		void updateConfig(IConfigurationList list) {
			String selection = (String) presetCmb.getSelectedItem();
			
			for (Map.Entry<String, IConfigurationProvider> el : list.getChildrenItems().entrySet()) {
				// Only the first entry whose stored name equals the selection is removed, from
				// both the configuration and the combo model, even when several entries share that
				// name.
				if (el.getValue().getString("name").equals(selection)) {
					list.remove(el.getKey());
					((DefaultComboBoxModel)presetCmb.getModel()).removeElement(selection);
					break;
				}
			}
		}
	}

	@SuppressWarnings("serial")
	private class SavePreset extends AbstractAction {
		
		public SavePreset() {
			super(Messages.getString("AdvancedManualSplitAndSortDialog.SavePreset"));
		}
		
		/**
		 * A null name keeps the existing "name" of an overwritten entry. Any failure while
		 * serialising is logged and reported, and the dialog stays open.
		 */
		private void saveSetting(IConfigurationProvider storage, String name) {

			StringWriter writer = new StringWriter(500);
			try {
				if(name != null) {
					storage.setString("name", name);
				}
				new XmlSaver(splitAndSortPanel.getDecomposition()).save(writer);
				storage.setText("value", writer.toString());
			} catch (Exception e) {
				log.error("Could not store presets", e);
				Message.error(Messages.getString("ERROR"), "Could not store presets");
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The check runs before the name prompt, so nothing is asked when there is nothing to
			// save; saveSetting later asks the panel for the decomposition again.
			if (splitAndSortPanel.getDecomposition() == null) {
				Message.error(Messages.getString("ERROR"),
						Messages
								.getString("MANUAL_SORT_SPLIT_DIALOG_INSUFFICIENT_INFORMATION"));
				return;
			}
			String result = JOptionPane.showInputDialog(presetCmb, Messages.getString("AdvancedManualSplitAndSortDialog.EnterSavingPresetName")+":", Messages.getString("AdvancedManualSplitAndSortDialog.SavingPresetTitle"), JOptionPane.INFORMATION_MESSAGE );
			// A null result means the input dialog was cancelled; an empty name is accepted and
			// stored.
			if (result != null) {
				presetsType.updateConfig(list -> updateConfig(list, result));
				 // Rereads the presets so a newly added name appears in the combo.
				 initSetting();
			}
		}
		
		/**
		 * Saving is by name. If an item already has the name, its value is replaced and its name
		 * kept, which is why null is passed. Otherwise a new item is appended with the name. For
		 * example, saving "CT" twice leaves one "CT" entry holding the second decomposition.
		 */
		void updateConfig(IConfigurationList list, String result) {
			boolean overwritten = false;

			Iterator<IConfigurationProvider> it = list.iterator();
			while(it.hasNext()) {
				IConfigurationProvider element = it.next();
				if(element.getString("name").equals(result)) {
					overwritten = true;
					saveSetting(element, null);
					break;
				}
			}
			if(!overwritten) {
				IConfigurationProvider element = list.appendItem();
				saveSetting(element, result);
			}
		
		}
	}

	@SuppressWarnings("serial")
	private class CancelAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent e) {
			// Clears any result from an earlier OK, so getReturn reports null after Cancel.
			AdvancedManualSplitAndSortDialog.this.returnValue = null;
			setVisible(false);
		}

	}
}
