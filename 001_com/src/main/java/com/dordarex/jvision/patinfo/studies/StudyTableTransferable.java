package com.dordarex.jvision.patinfo.studies;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.dordarex.base.data.IStudyData;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Implements the functionality to transfer study data.
 */
public class StudyTableTransferable implements Transferable {

	/**
	 * Special <CODE>DataFlavor</CODE> for study data.
	 */
	private static final DataFlavor STUDY_DATA_FLAVOR = new DataFlavor(IStudyData.class, "study.data");

	/**
	 * Special <CODE>DataFlavor</CODE> for key object display set
	 */
	private static final DataFlavor STUDY_KO_DISPLAY_SET_FLAVOR = IDisplaySet.dataFlavor;

	/**
	 * Data of the dragged study.
	 */
	private StudyTableData studyData;

	/**
	 * Creates a new transferable for the given <CODE>StudyTableData</CODE>.
	 *
	 * @param studyData
	 *            To be transferred to the display set.
	 */
	StudyTableTransferable(StudyTableData studyData) {
		this.studyData = studyData;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// The study-data flavor is listed first, which marks it as the preferred flavor for drop
		// targets.
		return new DataFlavor[] { STUDY_DATA_FLAVOR, STUDY_KO_DISPLAY_SET_FLAVOR };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		if (flavor != null) {
			// Both flavors are compared by equals, so a target asking for IDisplaySet.dataFlavor
			// gets the key object display set.
			return flavor.equals(STUDY_DATA_FLAVOR) || flavor.equals(STUDY_KO_DISPLAY_SET_FLAVOR);
		}
		return false;
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (flavor != null) {
			if (flavor.equals(STUDY_DATA_FLAVOR)) {
				return studyData;
			} else if (flavor.equals(STUDY_KO_DISPLAY_SET_FLAVOR)) {
				// This returns whatever getKODisplaySet yields, which may be null, even though the
				// flavor is reported as supported.
				return studyData.getKODisplaySet();
			}
		}
		// Unsupported or null flavors return null rather than throwing UnsupportedFlavorException.
		return null;
	}
}
