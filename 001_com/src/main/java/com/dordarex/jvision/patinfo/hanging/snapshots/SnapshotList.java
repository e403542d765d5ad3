package com.dordarex.jvision.patinfo.hanging.snapshots;

import com.renvorio.pacs.impaxee.gui.mvc.SelectionList;
import com.renvorio.pacs.impaxee.hanging.snapshot.AbstractSnapshotRuntime;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorCellRenderer;

/**
 * Single-selection list of the snapshots of the active hanging, one row per snapshot showing its
 * name (marked with '!' when its screen count does not match).
 */
class SnapshotList extends SelectionList<AbstractSnapshotRuntime> {

	/**
	 * Row text and tooltip both come from the snapshot's toString.
	 */
	SnapshotList() {
		super(new SnapshotCellRenderer());
	}

	private static class SnapshotCellRenderer extends MultiMonitorCellRenderer<AbstractSnapshotRuntime> {

		@Override
		protected String getText(AbstractSnapshotRuntime value) {
			// A null entry would throw a NullPointerException here.
			return value.toString();
		}

		@Override
		protected String getToolTipText(AbstractSnapshotRuntime value, String text) {
			return text;
		}
	}
}
