/*
 * A list view for the snapshots, driven by SnapshotController. It places an SList of SnapshotList
 * with a scaled 36 by 42 diagnostic dimension in the center of the view.
 */
package com.dordarex.jvision.patinfo.hanging.snapshots;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.gui.mvc.SList;
import com.renvorio.pacs.impaxee.gui.mvc.SelectionView;
import com.renvorio.pacs.impaxee.hanging.snapshot.AbstractSnapshotRuntime;
import com.renvorio.pacs.listtext.swingx.borders.CustomLineBorder;

import java.awt.BorderLayout;

import javax.swing.border.Border;

class SnapshotView extends SelectionView<AbstractSnapshotRuntime> {

	SnapshotView(SnapshotController controller) {
		super(controller, new SList(new SnapshotList(),
				GUI.getScaledDiagnosticDimension(36, 42), null), BorderLayout.CENTER);

		setBorder(new CustomLineBorder(false, true, false, false));
	}

	@Override
	public final void setBorder(Border border) {
		if (border != null) {
			super.setBorder(border);
		}
	}

}
