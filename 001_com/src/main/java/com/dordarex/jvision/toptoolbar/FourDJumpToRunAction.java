/*
 * Keyboard-bound actions that move the last modified 4D view to another run, either a fixed run
 * index or one step forward or back from the current run. The ID is the prefix plus the run number
 * or direction, and the same ID forms the message key for both caption and tooltip. Performing
 * returns false only when no view has been modified yet; for views without data or that are not 4D
 * it does nothing and still returns true.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.awt.event.KeyEvent;

public class FourDJumpToRunAction extends AbstractPAction {

	private static final String ID = "4D_RUN_";
	private static final String TOOL_TIP = ".ToolTip";
	/**
	 * The caption prefix is resolved once, when the class loads.
	 */
	private static final String IMAGE_NAVIGATION = Messages.getString("4D_RUN_ImageNavigation");

	private String actionID = ID;

	enum FOUR_D_RUN {
		NEXT, PREVIOUS
	}

	private int targetRun;
	private FOUR_D_RUN fourDRun = null;

	private FourDJumpToRunAction(int targetRun) {
		this.targetRun = targetRun;
		// For example, targetRun 2 gives the ID 4D_RUN_2 and the message key 4D_RUN_2.ToolTip;
		// fixed-run actions get no icon, unlike the direction actions.
		this.actionID = actionID + targetRun;
	}

	private FourDJumpToRunAction(FOUR_D_RUN fourDRun) {
		super("4d_" + fourDRun.name() + "_Run.svg");
		this.fourDRun = fourDRun;
		// Appends the constant name, giving 4D_RUN_NEXT or 4D_RUN_PREVIOUS and icons such as
		// 4d_NEXT_Run.svg.
		this.actionID = actionID + fourDRun;
	}

	static FourDJumpToRunAction getAction(FOUR_D_RUN fourDRun) {
		return new FourDJumpToRunAction(fourDRun);
	}

	static FourDJumpToRunAction getAction(int targetRun) {
		return new FourDJumpToRunAction(targetRun);
	}

	@Override
	public String getID() {
		return actionID;
	}

	@Override
	public String getGroupName() {
		return IMAGE_DISPLAY_GROUP;
	}

	@Override
	public String getCaption() {
		return IMAGE_NAVIGATION + Messages.getString(actionID + TOOL_TIP);
	}

	@Override
	public String getToolTipText() {
		return Messages.getString(actionID + TOOL_TIP);
	}

	@Override
	public KeyShortcut getDefaultShortcut() {
		int keyEvent;
		if (this.fourDRun == null) {
			// Runs 0 to 3 map to keys 1 to 4, so run index 0 is reached by pressing 1; any other
			// index falls back to X.
			switch (targetRun) {
			case 0:
				keyEvent = KeyEvent.VK_1;
				break;
			case 1:
				keyEvent = KeyEvent.VK_2;
				break;
			case 2:
				keyEvent = KeyEvent.VK_3;
				break;
			case 3:
				keyEvent = KeyEvent.VK_4;
				break;
			default:
				keyEvent = KeyEvent.VK_X;
			}
		} else {
			// NEXT uses R and PREVIOUS uses L.
			keyEvent = FOUR_D_RUN.NEXT == fourDRun ? KeyEvent.VK_R : KeyEvent.VK_L;
		}
		return new KeyShortcut(keyEvent, 1);
	}

	@Override
	public boolean perform(Component uiComponent) {
		int nextRunIndex;

		if (VisData.getLastModified() == null)
			return false;

		Vis2 vis = VisData.getLastModified().getVisual();
		if (!vis.hasData() || !vis.is4D())
			return true;

		if (this.fourDRun != null) {
			final int currentRunIndex = vis.getVisDisplay().getData().get4DProperties().getSecondaryIndex();
			// Steps by one from the display data's secondary index, so current run 3 gives 4 for
			// NEXT and 2 for PREVIOUS; the result is passed to perform4DNavigation as it is.
			nextRunIndex = FOUR_D_RUN.NEXT == this.fourDRun ? currentRunIndex + 1 : currentRunIndex - 1;
		} else {
			nextRunIndex = this.targetRun;
		}
		vis.perform4DNavigation(nextRunIndex, true);
		return true;
	}

}
