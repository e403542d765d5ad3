/*
 * Keeps two FlexiblePanels in step: when one changes behaviour, stateChanged picks a matching
 * behaviour for the other, and when a SeriesPalette among them resizes its dialog, dialogResized
 * copies the bounds to the other. The constructor registers the listener on both panels, so no
 * other setup is needed.
 */
package com.dordarex.gui.util.panel.flexible.util;

import com.dordarex.gui.util.panel.flexible.FlexiblePanel;
import com.dordarex.jvision.seriespalette.SeriesPalette;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ChangeListener to synchronize two dialogs in tiling them if one of the panels docks to the
 * border of the screen.
 *
 */
public class DockingSynchronizeListener extends SeriesPalette.SeriesPaletteDialogResizeListener implements ChangeListener {
	
	private FlexiblePanel panel1;
	private FlexiblePanel panel2;
	
	/**
	 * True only while stateChanged is updating the partner; if the partner's setBehaviour raises a
	 * change event, that event returns at once instead of updating the source back.
	 */
	private boolean changeInProgress;
	
	public DockingSynchronizeListener(FlexiblePanel panel1, FlexiblePanel panel2) {
		this.panel1 = panel1;
		this.panel2 = panel2;
		panel1.addChangeListener(this);
		panel2.addChangeListener(this);
		if (panel1 instanceof SeriesPalette) {
			((SeriesPalette)panel1).addSeriesPaletteDialogResizeListener(this);
		}
		if (panel2 instanceof SeriesPalette) {
			((SeriesPalette)panel2).addSeriesPaletteDialogResizeListener(this);
		}
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		if (changeInProgress) {
			return;
		}
		changeInProgress = true;
		try {
			FlexiblePanel sourcePanel = (FlexiblePanel) e.getSource();

			// Current behaviour is checked before previous: DOCKED docks the partner, DIALOG or
			// INVISIBLE hides it; otherwise leaving DIALOG makes the partner copy the source,
			// leaving DOCKED gives it MOUSE_KNOCK_POPUP, and anything else changes nothing.
			int curBehaviour = sourcePanel.getBehaviour();
			int prevBehaviour = sourcePanel.getPreviousBehaviour();
			if (curBehaviour == FlexiblePanel.DOCKED) {
				if (sourcePanel == panel1) {
					panel2.setBehaviour(FlexiblePanel.DOCKED);
				}
				else {
					panel1.setBehaviour(FlexiblePanel.DOCKED);
				}
			}
			else if (curBehaviour == FlexiblePanel.DIALOG || curBehaviour == FlexiblePanel.INVISIBLE) {
				if (sourcePanel == panel1) {
					panel2.setBehaviour(FlexiblePanel.INVISIBLE);
				}
				else {
					panel1.setBehaviour(FlexiblePanel.INVISIBLE);
				}
			}
			else if (prevBehaviour == FlexiblePanel.DIALOG) {
				if (sourcePanel == panel1) {
					panel2.setBehaviour(panel1.getBehaviour());
				}
				else {
					panel1.setBehaviour(panel2.getBehaviour());
				}
			}
			else if (prevBehaviour == FlexiblePanel.DOCKED) {
				if (sourcePanel == panel1) {
					panel2.setBehaviour(FlexiblePanel.MOUSE_KNOCK_POPUP);
				}
				else {
					panel1.setBehaviour(FlexiblePanel.MOUSE_KNOCK_POPUP);
				}
			}
		}
		finally {
			// Reset in finally, so an exception from setBehaviour does not leave every later event
			// ignored.
			changeInProgress = false;
		}
	}

	@Override
	public void dialogResized(SeriesPalette palette) {
		if (palette == panel1) {
			panel2.setDialogBounds(palette.getDialogBounds(),false);
		}
		else if (palette == panel2) {
			panel1.setDialogBounds(palette.getDialogBounds(),false);
		}
	}

}
