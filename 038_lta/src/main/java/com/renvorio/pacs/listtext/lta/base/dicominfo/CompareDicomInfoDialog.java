/*
 * Shows the compare dialog as a single instance owned by the main window. The instance is built
 * the first time getInstance is called and registers itself with DicomInfoDialogManager.
 * showDialog either builds a CompareTagsTableModel and shows the dialog centred, brings another
 * visible info dialog to the front, or reloads the data of a dialog that is already visible.
 */
package com.renvorio.pacs.listtext.lta.base.dicominfo;

import com.renvorio.pacs.listtext.lta.base.LTAComponentFactory;
import com.renvorio.pacs.listtext.lta.base.LTAUtil;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;

import java.awt.Component;
import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * Dialog displaying a list of DICOM attributes.
 * 
 */
public class CompareDicomInfoDialog extends AbstractDicomInfoDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Holder idiom: the JVM creates the instance when the class first loads it, inside
	 * getInstance.
	 */
	private static class LazyHolder {

		private static final CompareDicomInfoDialog instance = new CompareDicomInfoDialog();
	}

	private CompareDicomInfoDialog() {
		super(LTAUtil.getMainWindow(), LTAComponentFactory.instance);

		DicomInfoDialogManager.getInstance().registerDicomInfoDialog(this);
	}

	public static CompareDicomInfoDialog getInstance() {
		return LazyHolder.instance;
	}

	public void showDialog(List<Attributes> datasets, boolean showDifferences, Component component) {
		if (!isVisible()) {
			// If another registered info dialog is open, that dialog is brought to the front and
			// the new datasets are ignored.
			if (!DicomInfoDialogManager.getInstance().isDialogVisible()) {
				init(datasets, showDifferences);

				setSize(1000, 600);
				SwingUtilities2.showDialogCentered(component, this);

				checkSearch();
			} else {
				DicomInfoDialogManager.getInstance().visibleToFront();
			}
		} else {
			init(datasets, showDifferences);

			toFront();
		}
	}

	public void init(List<Attributes> datasets, boolean showDifferences) {
		CompareTagsTableModel ttm = new CompareTagsTableModel(datasets, showDifferences,
				LTAComponentFactory.instance);
		ttm.show(showDicom, showDicomPrivate);
		tableTags.setModel(ttm);
		setTableColumnModelPrefs(ttm);

		if (showDifferences) {
			// Only in difference mode, columns 3 up to datasets.size() + 1 are rendered by the
			// model; for example, three datasets give columns 3 and 4.
			for (int i = 3; i < datasets.size() + 2; i++) {
				SwingUtilities2.setTableColumnRenderer(tableTags.getColumnModel().getColumn(i), ttm);
			}
		}
	}
}
