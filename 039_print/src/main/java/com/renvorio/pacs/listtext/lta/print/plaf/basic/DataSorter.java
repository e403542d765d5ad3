/*
 * Orders image boxes for printing. Boxes are first compared by their objects using the shared
 * export object comparator, and only on a tie by ascending frame number. A stored frame number of
 * zero is replaced, where possible, by the number after the last underscore of the object key.
 */
package com.renvorio.pacs.listtext.lta.print.plaf.basic;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.dicom.exporter.util.ExportDicomObjectComparator;
import com.renvorio.pacs.listtext.lta.print.IImageBoxInfo;
import com.renvorio.pacs.logging.ALogger;

import java.util.Comparator;

public class DataSorter implements Comparator<IImageBoxInfo> {

	private static final ALogger LOGGER = ALogger.getLogger(DataSorter.class);
	private Comparator<IObjectInfo> sorter;

	public DataSorter() {
		this.sorter = ExportDicomObjectComparator.getObjectInfoComparator();
	}

	@Override
	public int compare(IImageBoxInfo o1, IImageBoxInfo o2) {
		int result = sorter.compare(o1.getObjectInfo(), o2.getObjectInfo());
		if (result == 0) {
			result = getFrameNumber(o1) - getFrameNumber(o2);
		}
		return result;
	}

	private int getFrameNumber(IImageBoxInfo data) {
		int frameNumber = data.getFrameNumber();
		if (frameNumber == 0) {
			try {
				String key = data.getObjectInfo().getKey();
				int pos = key.lastIndexOf('_');
				if (pos >= 0) {
					// For a key such as "img_7" this yields 7; a key with no underscore keeps 0,
					// and a non-numeric suffix is logged and also keeps 0.
					frameNumber = Integer.parseInt(key.substring(pos + 1));
				}
			} catch (Exception e) {
				LOGGER.warn("Extracting frame number failed.", e);
			}
		}
		return frameNumber;
	}
}
