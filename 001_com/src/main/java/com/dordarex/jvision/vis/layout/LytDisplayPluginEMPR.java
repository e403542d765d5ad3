/*
 * Lays out up to four visuals in one of two modes. In EMPR mode the visuals fill a 2 by 2 grid row
 * by row. In the other mode the last visual is moved to the front and shown large over two thirds
 * of the area, while the rest sit in a strip of thirds beside or below it. When a full-display
 * index is set, or only one visual exists, one visual fills the area and all others get zero size.
 * Orientation is fixed at construction from the configured screen shape.
 */
package com.dordarex.jvision.vis.layout;

import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.dordarex.config.LayoutConfig;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;

import java.awt.Container;

public class LytDisplayPluginEMPR extends LytDisplay {

	private enum LytOrientationVIC{
		HORIZONTAL,
		VERTICAL;
	}

	/**
	 * Index of the visual shown alone, in the order getVis returns; -1 means no full display.
	 */
	private int fullDisplayVisIndex = -1;

	private LytOrientationVIC orientation;

	private boolean emprLayout = true;


	public LytDisplayPluginEMPR() {
		minCols = 1;
		maxCols = 2;
		minRows = 1;
		maxRows = 2;

		setCols(2);
		setRows(2);

		// Screens taller than wide get the HORIZONTAL split, with the big visual on top and small
		// ones in a row below; all others get VERTICAL, with the big one on the left and small
		// ones stacked on the right.
		if (LayoutConfig.getInstance().getScreenHeight() > LayoutConfig.getInstance().getScreenWidth()) {
			orientation = LytOrientationVIC.HORIZONTAL;
		} else {
			orientation = LytOrientationVIC.VERTICAL;
		}
	}

	@Override
	public void layoutContainer(final Container parent) {
		if (parent == null) {
			return;
		}
		Vis2[] vis = getVis(parent);
		if (vis.length == 0) {
			return;
		}
		int displayInsetX = 1;
		int displayInsetY = 1;
		int smallVisWidth;
		int smallVisHeight;
		// Rotates the last visual to index 0, e.g. [a, b, c] becomes [c, a, b], so the last child
		// becomes the big one.
		if (!emprLayout) {
			Vis2[] tempVis = new Vis2[vis.length];
			tempVis[0] = vis[vis.length - 1];
			System.arraycopy(vis, 0, tempVis, 1, vis.length - 1);
			vis = tempVis;
		}

		int width = parent.getBounds().width;
		int height = parent.getBounds().height;
		int remainingWidth = width - (2 * displayInsetX);
		int remainingHeight = height - (2 * displayInsetY);
		int bigVisWidth;
		int bigVisHeight;

		if (orientation == LytOrientationVIC.HORIZONTAL) {
			bigVisWidth = remainingWidth;
			bigVisHeight = remainingHeight * 2 / 3;
		} else {
			// E.g. a 902 by 602 parent leaves 900 by 600: VERTICAL gives a 600 by 600 big cell and
			// 300 by 200 small ones, while HORIZONTAL gives 900 by 400 and 300 by 200.
			bigVisWidth = remainingWidth * 2 / 3;
			bigVisHeight = remainingHeight;
		}

		if(orientation == LytOrientationVIC.HORIZONTAL){
			smallVisWidth = remainingWidth / 3;
			smallVisHeight = remainingHeight - bigVisHeight;
		}
		else{
			smallVisWidth = remainingWidth - bigVisWidth;
			smallVisHeight = remainingHeight / 3;
		}

		// With insets of 1 this reduces to 1, so the top-left point is (1, 1).
		int diffX = displayInsetX + (width - (2 * displayInsetX)) - remainingWidth;
		int diffY = displayInsetY + (height - (2 * displayInsetY)) - remainingHeight;
		int top_left_point_X = displayInsetX + (diffX/2);
		int top_left_point_Y = displayInsetY + (diffY/2);

		if (vis.length > 1 && !isSwitchedtoFullDisplay()) {
			if (emprLayout) {

				// Grid cells use the clamped cols and rows, e.g. 900 / 2 = 450 by 600 / 2 = 300;
				// visuals beyond the cell count get no new bounds.
				int generalWidth = remainingWidth / cols;
				int generalHeight = remainingHeight / rows;

				int i = 0;
				for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
					for (int columnIndex = 0; columnIndex < cols; columnIndex++) {

						if(i<=(vis.length-1) && vis[i]!=null ){
							vis[i].setBounds((top_left_point_X + columnIndex * generalWidth),
									(top_left_point_Y + rowIndex * generalHeight),
									generalWidth,
									generalHeight);
						}
						i++;
					}
				}

				// Each visual is invalidated, has refreshHRs called and is repainted after the
				// bounds change.
				for (Vis2 vis2 : vis) {
					vis2.invalidate();
					vis2.refreshHRs();
					vis2.repaint();
				}
			} else {

				vis[0].setBounds(top_left_point_X,  top_left_point_Y, bigVisWidth, bigVisHeight);
				for (int i = 1; i < vis.length; i++) {
					if(orientation == LytOrientationVIC.HORIZONTAL) {
						vis[i].setBounds(top_left_point_X + (i - 1) * smallVisWidth,
								top_left_point_Y + bigVisHeight,
								smallVisWidth,
								smallVisHeight);
					} else {
						vis[i].setBounds(top_left_point_X + bigVisWidth,
								top_left_point_Y + (i - 1) * smallVisHeight,
								smallVisWidth,
								smallVisHeight);
					}
				}
			}
		}
		else {
			// Reached with a single visual or with a set index, so fullDisplayVisIndex is at least
			// 0 in the next branch.
			Vis2 lastModifiedVis;
			if (vis.length == 1) {
				lastModifiedVis = vis[0];
			}
			else if (fullDisplayVisIndex < vis.length) {
				int visIndex = fullDisplayVisIndex;
				// Undoes the rotation above: the visual originally at index i now sits at i + 1,
				// e.g. with three visuals index 2 maps to 0.
				if (!emprLayout) {
					visIndex = (visIndex + 1) % vis.length;
				}
				lastModifiedVis = vis[visIndex];
			}
			else {
				log.warn("Using last modified vis as fallback, may be invalid.");
				// When the index is past the end, the visual of VisData's last modified entry is
				// used instead; if that is not a child here, every visual gets zero size.
				lastModifiedVis = VisData.getLastModified().getVisual();
			}

			for ( Vis2 vis2 : vis ){
				if ( vis2 == lastModifiedVis ) {

					vis2.setBounds( top_left_point_X, top_left_point_Y, remainingWidth, remainingHeight);
					vis2.getVisDisplay().resizeVisuals(remainingWidth, remainingHeight);
				}
				else{
					// Zero bounds hide the other visuals without removing them from the parent.
					vis2.setBounds(0, 0, 0, 0);
				}

				vis2.invalidate();
				vis2.refreshHRs();
				vis2.repaint();
			}
		}
	}

	@Override
	public MainLayoutType getMainLayoutType() {
		return null;
	}

	@Override
	public boolean allVisSameSize() {
		return false;
	}

	@Override
	public boolean handleFullDisplaySwitch() {
		return true;
	}

	@Override
	public void switchToFullDisplay(int visIndex) {
		fullDisplayVisIndex = visIndex;
	}

	@Override
	public void unswitchFromFullDisplay() {
		fullDisplayVisIndex = -1;
	}

	public int getFullDisplayVisIndex() {
		return fullDisplayVisIndex;
	}

	public boolean isSwitchedtoFullDisplay() {
		return fullDisplayVisIndex >= 0;
	}

	/**
	 * Only flips the mode; the new arrangement appears on the next layoutContainer pass.
	 */
	public void switchLayoutToVICLayout() {
		emprLayout = false;
	}

	public void switchLayoutToEMPRLayout() {
		emprLayout = true;
	}

	public boolean isEMPRLayout() {
		return emprLayout;
	}

}
