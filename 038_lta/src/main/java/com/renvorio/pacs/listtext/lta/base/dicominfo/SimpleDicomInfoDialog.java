/*
 * Single shared dialog listing the attributes of one dataset. It registers itself with the dialog
 * manager on construction so showDialog can avoid opening over another visible info dialog.
 */
package com.renvorio.pacs.listtext.lta.base.dicominfo;

import com.renvorio.pacs.listtext.lta.base.LTAComponentFactory;
import com.renvorio.pacs.listtext.lta.base.LTAUtil;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;

import java.awt.Component;

import org.dcm4che3.data.Attributes;

/**
 * Dialog to show DICOM Attributes of one DICOM Dataset.
 * 
 *
 */
public class SimpleDicomInfoDialog extends AbstractDicomInfoDialog {

	private static final long serialVersionUID = 1L;

	private static class LazyHolder {
		private static final SimpleDicomInfoDialog instance = new SimpleDicomInfoDialog();
	}
	
	private SimpleDicomInfoDialog() {
		super(LTAUtil.getMainWindow(), LTAComponentFactory.instance);
		DicomInfoDialogManager.getInstance().registerDicomInfoDialog(this);
	}

	public static SimpleDicomInfoDialog getInstance() {
		return LazyHolder.instance;
	}
	
	/**
	 * Rebuilds the table model from the dataset, applies the current standard and private tag
	 * filters, then restores saved column preferences for the new model.
	 */
	public void init(Attributes data) {
		SimpleTagsTableModel ttm = new SimpleTagsTableModel(data, LTAComponentFactory.instance);
		ttm.show(showDicom, showDicomPrivate);
		tableTags.setModel(ttm);

		setTableColumnModelPrefs(ttm);
	}
	
	/**
	 * Three cases: if this dialog is hidden and no registered dialog is visible it loads the
	 * dataset and opens centered at 800 by 600; if hidden while another is visible it only raises
	 * those and ignores the dataset; if already visible it reloads and raises itself.
	 */
	public void showDialog(Attributes dataset, Component component) {
		if (!isVisible()) {
			if(!DicomInfoDialogManager.getInstance().isDialogVisible()) {
				init(dataset);
				setSize(800, 600);
				SwingUtilities2.showDialogCentered(component, this);
				checkSearch();
			} else {
				DicomInfoDialogManager.getInstance().visibleToFront();
			}
		} else {
			init(dataset);
			toFront();
		}
	}
	
}
